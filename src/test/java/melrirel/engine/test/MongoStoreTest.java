package melrirel.engine.test;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import melrirel.engine.Main;
import melrirel.engine.Parameters;
import melrirel.engine.db.KeyValueStore;

/**
 * The KeyValueStore tests on the Mongo store that Main gives each player when db.conf says
 * USE_MONGO=true; the shipped db.conf points at the MongoDB stand-in of stubs/.
 */
public class MongoStoreTest extends StoreTest {

	private Parameters parameters;

	@Before
	public void connect() throws Exception {
		parameters = new Parameters("config.txt", "db.conf");
		parameters.useMongo = true;
		store = Main.getKeyValueStore("mongo-store-test", parameters);
		store.connect();
		store.reset();
	}

	@After
	public void disconnect() {
		store.disconnect();
	}

	@Test
	public void wrongPasswordIsRefused() {
		parameters.mongoPassword = "wrong";
		KeyValueStore wrong = Main.getKeyValueStore("mongo-store-test", parameters);
		try {
			wrong.connect();
			Assert.fail();
		} catch (RuntimeException e) {
			Assert.assertEquals("Invalid MongoDB username/password.", e.getMessage());
		}
	}
}
