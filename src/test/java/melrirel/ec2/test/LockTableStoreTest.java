/*
 * Runs LockTableStore against the live database. Each test starts from a cleared lock table with
 * five teams inserted for ROUND and closes its connection afterward. The tests check clearing,
 * that looking up a missing row does not block another connection's insert, which sets of three
 * team and number pairs can be grabbed together, and that concurrent grabs from 100 threads let
 * exactly one succeed.
 */
package melrirel.ec2.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import melrirel.ec2.LockTableStore;

public class LockTableStoreTest extends BasicEC2Test {

    private LockTableStore lockTable;
    /**
     * Every insert, grab and lookup passes this round, so all tests work on the same rows.
     */
    private int ROUND = 5000;

    @Before
    public void initialize() throws SQLException {
        lockTable = new LockTableStore(SQLINFO);
        // Cleared before inserting so that lock owners left by an earlier test cannot make grabs
        // here fail.
        lockTable.clearAllLocks();
        for (int team : new int[] {1111, 2222, 3333, 4444, 5555}) {
            lockTable.insertTeam(team, ROUND);
        }
    }

    @After
    public void cleanup() throws SQLException {
        // @Before opens a fresh store for each test, so each test closes its own connection here.
        lockTable.getConnection().close();
    }

    @Test
    public void testClear() throws SQLException {
        lockTable.clearAllLocks();

        // The arguments are the round, three team and number pairs, and the instance id that will
        // own the locks.
        boolean grabbed = lockTable.grabLocksFor(
                ROUND,
                1111, 1, 2222, 1, 3333, 1, "blah");
        assert(grabbed);
        assertEquals("blah", lockTable.getInstanceId(ROUND, 1111, 1));

        lockTable.clearAllLocks();

        // After clearing, a previously owned lock reads back as null, and the same grab succeeds
        // again below.
        assertEquals(null, lockTable.getInstanceId(ROUND, 1111, 1));

        grabbed = lockTable.grabLocksFor(
                ROUND,
                1111, 1, 2222, 1, 3333, 1, "blah");
        assert(grabbed);
    }

    @Test
    public void lookupOfMissingRowEndsItsTransaction() throws SQLException {
        // afterwards another store can add the row without waiting for this connection
        int team = 10000 + (int) (Math.random() * 1000000);
        // The random team, 10000 plus a value below 1000000, lies above the fixture teams 1111 to
        // 5555, so this lookup normally finds no row.
        assertEquals(null, lockTable.getInstanceId(ROUND, team, 1));
        LockTableStore other = new LockTableStore(SQLINFO);
        // The two-second lock wait timeout makes the insert below fail quickly with SQLException,
        // rather than hang, if the first connection still holds locks from its lookup.
        other.getConnection().createStatement().execute("SET innodb_lock_wait_timeout=2");
        other.insertTeam(team, ROUND);
        other.getConnection().close();
    }

    @Test
    public void simpleGrabAndRelease() throws SQLException {
        boolean grabbed = lockTable.grabLocksFor(
                ROUND,
                1111, 1, 2222, 1, 3333, 1, "instance1");
        assert(grabbed);
        assertEquals("instance1", lockTable.getInstanceId(ROUND, 1111, 1));
        assertEquals("instance1", lockTable.getInstanceId(ROUND, 2222, 1));
        assertEquals("instance1", lockTable.getInstanceId(ROUND, 3333, 1));

        boolean grabAgain = lockTable.grabLocksFor(
                ROUND,
                1111, 1, 2222, 1, 3333, 1, "diff");
        // The same three locks with a different instance id are refused, because all three are
        // already held.
        assert(!grabAgain);

        grabAgain = lockTable.grabLocksFor(
                ROUND,
                1111, 1, 2222, 1, 3333, 2, "blah");
        // Refused even though 3333/2 is free, because 1111/1 and 2222/1 are held; a grab succeeds
        // only when all three locks are free.
        assert(!grabAgain);

        grabAgain = lockTable.grabLocksFor(
                ROUND,
                1111, 1, 2222, 1, 4444, 2, "blah2");
        // Again refused: 4444/2 is free, but the first two locks are still held.
        assert(!grabAgain);

        grabAgain = lockTable.grabLocksFor(
                ROUND,
                1111, 2, 2222, 1, 3333, 1, "blah");
        // 1111/2 is free, but 2222/1 and 3333/1 are held, so the grab fails.
        assert(!grabAgain);

        grabAgain = lockTable.grabLocksFor(
                ROUND,
                1111, 2, 2222, 2, 3333, 2, "blah");
        // All three number-2 locks are unowned, so this grab succeeds and each one records "blah".
        assert(grabAgain);
        assertEquals("blah", lockTable.getInstanceId(ROUND, 1111, 2));
        assertEquals("blah", lockTable.getInstanceId(ROUND, 2222, 2));
        assertEquals("blah", lockTable.getInstanceId(ROUND, 3333, 2));

        grabAgain = lockTable.grabLocksFor(
                ROUND, 
                1111, 2, 2222, 1, 3333, 2, "blah");
        // Only 2222/1 is held here, yet that alone is enough to refuse the grab.
        assert(!grabAgain);

        // Only 1111/2 is released; 2222/2 and 3333/2 still belong to "blah".
        boolean release = lockTable.releaseLocksFor(ROUND, 1111, 2);
        assertEquals(null, lockTable.getInstanceId(ROUND, 1111, 2));
        assert(release);

        grabAgain = lockTable.grabLocksFor(
                ROUND, 1111, 2, 5555, 2, 4444, 2, "instanceid");
        assert(grabAgain);
    }

    @Test
    public void testSerialization() throws InterruptedException {
        // Shared by all worker threads; an AtomicInteger keeps concurrent increments from being
        // lost.
        final AtomicInteger count = new AtomicInteger(0);
        List<Thread> threads = Lists.newArrayList();
        for (int i = 0; i < 100; i++) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    LockTableStore table;
                    try {
                        table = new LockTableStore(SQLINFO);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        fail();
                        return;
                    }
                    // Every thread competes for 1111/2 and 2222/2 on its own connection, with a
                    // random third team below 10000, and the test expects the store to let exactly
                    // one of them win.
                    boolean gotLock = table.grabLocksFor(
                            ROUND, 
                            1111, 2, 2222, 2, (int) (10000 * Math.random()), 2, "blah");
                    if (gotLock) {
                        count.incrementAndGet();
                    }
                    try {
                        table.getConnection().close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
            threads.add(thread);
        }
        for (int i =0; i< threads.size(); i++) {
            // All threads are started before any join so that their grabs overlap in time.
            threads.get(i).start();
        }
        for (int i =0; i< threads.size(); i++) {
            // Joining every thread before the assertion means the count is final when it is
            // checked.
            threads.get(i).join();
        }
        assertEquals(1, count.get());       
    }


}
