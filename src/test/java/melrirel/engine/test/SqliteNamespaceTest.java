/*
 * Checks that two SqliteStores opened under different names keep separate data for the same key
 * through put, delete and overwrite.
 */
package melrirel.engine.test;

import org.junit.Assert;
import org.junit.Test;

import melrirel.engine.db.SqliteStore;

public class SqliteNamespaceTest {

	private static final String TESTKEY = "TESTKEY";

	@Test
	public void testConflictingKeys() {
		
		SqliteStore pbStore = new SqliteStore("test-pb");
		pbStore.connect();
		// Reset clears data left by earlier runs, so the null reads below hold.
		pbStore.reset();
		
		SqliteStore joshStore = new SqliteStore("test-alice");
		joshStore.connect();
		joshStore.reset();
		
		try {
			// pb connects, inserts
			pbStore.put(TESTKEY, "hello");
			Assert.assertEquals("hello", pbStore.get(TESTKEY));
			Assert.assertEquals(null, joshStore.get(TESTKEY));
		
			// second store connects, inserts
			joshStore.put(TESTKEY, "bye");
			Assert.assertEquals("hello", pbStore.get(TESTKEY));
			Assert.assertEquals("bye", joshStore.get(TESTKEY));
		
			// pb deletes
			pbStore.delete(TESTKEY);
			Assert.assertEquals(null, pbStore.get(TESTKEY));
			Assert.assertEquals("bye", joshStore.get(TESTKEY));
		
			// second store updates
			joshStore.put(TESTKEY, "newbye");
			Assert.assertEquals(null, pbStore.get(TESTKEY));
			Assert.assertEquals("newbye", joshStore.get(TESTKEY));
		} finally {
			// Runs even when an assertion fails, so both connections are closed.
			pbStore.disconnect();
			joshStore.disconnect();
		}
	} 
}
