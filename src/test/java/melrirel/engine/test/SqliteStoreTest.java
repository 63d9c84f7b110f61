package melrirel.engine.test;

import org.junit.After;
import org.junit.Before;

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
}
