/*
 * Checks MatchTableStore round trips against the live database; each test starts and ends with all
 * matches cleared. Records are MatchTableValue objects keyed by four ints. They are read back with
 * getMatchValue, and getMatchesWithStatus filters keys by their fourth number and a status. The
 * equality assertions depend on MatchTableValue and Match comparing by value through equals.
 */
package melrirel.ec2.test;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import melrirel.ec2.Match;
import melrirel.ec2.MatchTableStore;
import melrirel.ec2.MatchTableValue;

public class MatchTableStoreTest extends BasicEC2Test {

    private MatchTableStore matchTable;
    /**
     * One fixed timestamp is used for every value, so the equality checks never depend on the
     * current clock.
     */
    private Timestamp DATE;

    @Before
    public void initialize() throws SQLException {
        DATE = new Timestamp(5000000);
        matchTable = new MatchTableStore(SQLINFO);
        // Cleared at the start so rows left by other tests cannot appear in the status queries.
        matchTable.clearAllMatches();
    }

    @After
    public void cleanup() throws SQLException {
        // Cleared again afterward, so no match rows from this class stay in the shared database.
        matchTable.clearAllMatches();
    }

    @Test
    public void testClear() throws SQLException {
        matchTable.clearAllMatches();
        MatchTableValue one = new MatchTableValue(5, -5, 0, 
                MatchTableStore.Status.FINISHED, "url", "errorurl", 
                "dump1", "dump2", "dump3", DATE, "id1");
        matchTable.insertMatch(1111, 2222, 3333, 1, one);

        // Reading back the same four-int key returns a value equal to the one inserted.
        assertEquals(one, matchTable.getMatchValue(1111, 2222, 3333, 1));

        matchTable.clearAllMatches();

        // Once the table is cleared, a lookup of that key returns null rather than throwing.
        assertEquals(null, matchTable.getMatchValue(1111, 2222, 3333, 1));
    }

    @Test
    public void insertMatches() throws SQLException {
        MatchTableValue one = new MatchTableValue(5, -5, 0, 
                MatchTableStore.Status.FINISHED, "url", "errorurl", 
                "dump1", "dump2", "dump3", DATE, "id1");
        MatchTableValue two = new MatchTableValue(2, -2, 0, 
                MatchTableStore.Status.NOT_STARTED, "url", "errorurl", 
                "dump1", "dump2", "dump3", DATE, "id2");
        MatchTableValue three = new MatchTableValue(-3, 3, 0, 
                MatchTableStore.Status.FINISHED, "url2", "errorurl", 
                "dump1", "dump2", "dump3", DATE, "id3");
        MatchTableValue four = new MatchTableValue(2, -2, 0, 
                MatchTableStore.Status.FINISHED, "url5", "errorurl", 
                "dump1", "dump2", "dump3", DATE, "id4");

        matchTable.insertMatch(1111, 2222, 5555, 1, one);
        matchTable.insertMatch(2222, 3333, 5555, 1, two);
        matchTable.insertMatch(1111, 3333, 5555, 1, three);
        // This key differs from the others in its first team and its fourth number, 2, so it is a
        // separate row.
        matchTable.insertMatch(4444, 3333, 5555, 2, four);

        assertEquals(one, matchTable.getMatchValue(1111, 2222, 5555, 1));
        assertEquals(two, matchTable.getMatchValue(2222, 3333, 5555, 1));
        assertEquals(three, matchTable.getMatchValue(1111, 3333, 5555, 1));
        assertEquals(four, matchTable.getMatchValue(4444, 3333, 5555, 2));

        Set<Match> expected = Sets.newHashSet(
                new Match(1111, 2222, 5555, 1),
                new Match(1111, 3333, 5555, 1));
        // Filtering on fourth number 1 and FINISHED excludes two, which is NOT_STARTED, and four,
        // whose key ends in 2, leaving only the keys of one and three.
        assertEquals(expected, matchTable.getMatchesWithStatus(1, MatchTableStore.Status.FINISHED));
    }

    @Test
    public void updateMatches() throws SQLException {
        MatchTableValue one = new MatchTableValue(7, -7, 0, 
                MatchTableStore.Status.FINISHED, "url2", "errorurl2", 
                "dump1", "dump2", "dump3", DATE, "id1");
        MatchTableValue two = new MatchTableValue(7, -7, 0, 
                MatchTableStore.Status.FINISHED, "url2", "errorurl2", 
                "dump1", "dump2", "dump3", DATE, "id2");
        MatchTableValue three = new MatchTableValue(10, -10, 0, 
                MatchTableStore.Status.FINISHED, "url3", "errorurl", 
                "dump1", "dump2", "dump3", DATE, "id3");
        MatchTableValue four = new MatchTableValue(6, -6, 0, 
                MatchTableStore.Status.FINISHED, "url4", "errorurl", 
                "dump1", "dump2", "dump3", DATE, "id2");

        matchTable.insertMatch(1111, 2222, 5555, 1, one);
        // An update on an existing key replaces its whole value, so the read below returns two,
        // not one.
        matchTable.updateMatch(1111, 2222, 5555, 1, two);
        matchTable.insertMatch(1111, 2222, 5555, 2, three);
        // Keys ending in 2 are separate rows from the key ending in 1 above, so these inserts do
        // not disturb it.
        matchTable.insertMatch(1111, 3333, 5555, 2, four);

        assertEquals(two, matchTable.getMatchValue(1111, 2222, 5555, 1));
        assertEquals(three, matchTable.getMatchValue(1111, 2222, 5555, 2));
        assertEquals(four, matchTable.getMatchValue(1111, 3333, 5555, 2));

        Set<Match> expected = Sets.newHashSet(
                new Match(1111, 2222, 5555, 1));
        // Only the updated 1111/2222/5555/1 row matches: three and four are FINISHED, but their
        // keys end in 2.
        assertEquals(expected, matchTable.getMatchesWithStatus(1, MatchTableStore.Status.FINISHED));
    }

    @Test
    public void updateStatus() throws SQLException {
        MatchTableValue one = new MatchTableValue(7, -7, 0, 
                MatchTableStore.Status.FINISHED, "url2", "errorurl2", 
                "dump1", "dump2", "dump3", DATE, "id1");
        matchTable.insertMatch(1111, 2222, 5555, 1, one);
        // This overload changes only the status and the trailing id string on an existing row; the
        // test checks just the status.
        matchTable.updateMatch(1111, 2222, 5555, 1, MatchTableStore.Status.NOT_STARTED, "id4");

        assertEquals(MatchTableStore.Status.NOT_STARTED, matchTable.getMatchValue(1111, 2222, 5555, 1).status);

        Set<Match> expected = Sets.newHashSet(
                new Match(1111, 2222, 5555, 1));
        // After the update, the row appears under NOT_STARTED for fourth number 1.
        assertEquals(expected, matchTable.getMatchesWithStatus(1, MatchTableStore.Status.NOT_STARTED));

        Set<Match> expected2 = Sets.newHashSet();
        // It no longer appears under FINISHED, so the query returns an empty set, compared here
        // with an empty HashSet.
        assertEquals(expected2, matchTable.getMatchesWithStatus(1, MatchTableStore.Status.FINISHED));

    }
}
