package melrirel.engine.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import melrirel.engine.Main;
import melrirel.engine.Parameters;

/**
 * The KeyValueStore tests on the SQLite store that Main gives each player by default.
 */
public class SqliteStoreTest extends StoreTest {

	@Before
	public void connect() {
		store = Main.getKeyValueStore("sqlite-store-test", new Parameters());
		store.connect();
		store.reset();
	}

	@After
	public void disconnect() {
		store.disconnect();
	}

	/**
	 * A get leaves no statement open that keeps another connection, such as another engine's in
	 * the same folder, from writing to sqlite.db.
	 */
	@Test
	public void testWriteAfterGet() throws Exception {
		store.put("key", "value");
		store.get("key");
		try (Connection other = DriverManager.getConnection("jdbc:sqlite:sqlite.db");
				PreparedStatement delete = other.prepareStatement("DELETE FROM melrirel WHERE namespace=?")) {
			delete.setString(1, "sqlite-store-test");
			delete.executeUpdate();
		}
	}
}
