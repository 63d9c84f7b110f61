/*
 * Checks that a player's key-value database outlasts a single table. A scripted client sends PUT,
 * DELETE and RESET lines during one table's hand, and at the next table the client of a new player
 * with the same name reports what it loaded. Each name has three SocketPlayer objects, one per
 * table, all backed by a SqliteStore of that name, so that store is the only state carried from
 * table to table. Before each test every store is wiped. Each test queues Fold replies for clients
 * one and two, then builds and plays its tables in hand order. Used space is checked as key length
 * plus value length, measured against parameters.maxDatabaseBytes.
 */
package melrirel.engine.test;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import melrirel.engine.Card;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.actions.Fold;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.SqliteStore;
import melrirel.engine.logging.HandLogger;
import melrirel.engine.logging.TestHandLogger;
import melrirel.engine.player.Player;
import melrirel.engine.player.socketplayer.SocketPlayer;
import melrirel.testbots.TestSocketPlayer;

public class PlayerDatabaseStore {

	private static final HandLogger handLogger = new TestHandLogger();

	// hand 1
	final TestSocketPlayer hand1client1 = new TestSocketPlayer();
	/**
	 * A test queues fold and key-value replies on these clients before their table plays, then
	 * reads back from them what their player loaded and how many bytes were free.
	 */
	final TestSocketPlayer hand1client2 = new TestSocketPlayer();
	final TestSocketPlayer hand1client3 = new TestSocketPlayer();

	// hand 2
	final TestSocketPlayer hand2client1 = new TestSocketPlayer();
	final TestSocketPlayer hand2client2 = new TestSocketPlayer();
	final TestSocketPlayer hand2client3 = new TestSocketPlayer();

	// hand 3
	final TestSocketPlayer hand3client1 = new TestSocketPlayer();
	final TestSocketPlayer hand3client2 = new TestSocketPlayer();
	final TestSocketPlayer hand3client3 = new TestSocketPlayer();

	// hand 1
	final SocketPlayer hand1player1 = new SocketPlayer("one", parameters, hand1client1, new SqliteStore("one"));
	/**
	 * Each player gets its own client and a SqliteStore named after the player, so hand1player2,
	 * hand2player2 and hand3player2 all use the store "two". The static parameters field below is
	 * set up before any instance is built, so using it here is fine.
	 */
	final SocketPlayer hand1player2 = new SocketPlayer("two", parameters, hand1client2, new SqliteStore("two"));
	final SocketPlayer hand1player3 = new SocketPlayer("three", parameters, hand1client3, new SqliteStore("three"));

	// hand 2
	final SocketPlayer hand2player1 = new SocketPlayer("one", parameters, hand2client1, new SqliteStore("one"));
	final SocketPlayer hand2player2 = new SocketPlayer("two", parameters, hand2client2, new SqliteStore("two"));
	final SocketPlayer hand2player3 = new SocketPlayer("three", parameters, hand2client3, new SqliteStore("three"));

	// hand 3
	final SocketPlayer hand3player1 = new SocketPlayer("one", parameters, hand3client1, new SqliteStore("one"));
	final SocketPlayer hand3player2 = new SocketPlayer("two", parameters, hand3client2, new SqliteStore("two"));
	final SocketPlayer hand3player3 = new SocketPlayer("three", parameters, hand3client3, new SqliteStore("three"));

	/**
	 * Eleven cards: two hole cards for each of three players plus five for the board; every hand
	 * here ends in folds, and no assertion depends on which cards fall where.
	 */
	private static final Card[] cardSet1 = Card.fromStrings("Ah",  "Kh",  "Ac",  "Kc",  "Ad",  "Kd",  "As",  "Ks",  "Qh",  "Qd",  "Qc");

	/**
	 * Every table in every test is handed this same one-deck list.
	 */
	private static final List<Card[]> decks = Lists.newArrayList();
	static {
		decks.add(cardSet1);
	}

	/**
	 * Static, so shared by all tests and tables; numHands = 1 makes each table play exactly one
	 * hand.
	 */
	private static final Parameters parameters = new Parameters();
	static {
		parameters.numHands = 1;
	}

	@Before
	public void initalize() {
		// A separate store is opened for each name only to wipe it, so data from an earlier test
		// cannot leak into loaded values or byte counts; each name comes up three times, once per
		// table.
		for (Player player : new Player[] {hand1player1, hand1player2, hand1player3, hand2player1, hand2player2, hand2player3,
				hand3player1, hand3player2, hand3player3})
		{
			KeyValueStore kvs = new SqliteStore(player.getPlayerName());
			// connect has to come before reset, and disconnect closes this extra handle once the
			// wipe is done.
			kvs.connect();
			kvs.reset();
			kvs.disconnect();
		}
	}

	/**
	 * Shuts down every player after each test, including those a test never seated, and puts back
	 * the connection timeout that testNoFinishStatement shortens.
	 */
	@After
	public void shutdown() {
		parameters.connectionTimeout = new Parameters().connectionTimeout;
		for (Player player : new Player[] {hand1player1, hand1player2, hand1player3, hand2player1, hand2player2, hand2player3,
				hand3player1, hand3player2, hand3player3})
		{
			player.shutdown();
		}
	}

	@Test
	public void testInitialDatabaseEmpty() {
		// Clients one and two each fold; three is given no reply, since the hand is over once two
		// players have folded.
		hand1client1.addActionResponses(new Fold(hand1player1));
		hand1client2.addActionResponses(new Fold(hand1player2));
		Table table = null;
		table = new Table(decks, hand1player1, hand1player2, hand1player3, parameters, handLogger);
		table.play();
		// A freshly wiped store leaves all of maxDatabaseBytes free.
		Assert.assertEquals(parameters.maxDatabaseBytes, hand1client1.getDatabaseBytesLeft());
	}

	@Test
	public void testSimpleKeys() {
		hand1client1.addActionResponses(new Fold(hand1player1));
		hand1client2.addActionResponses(new Fold(hand1player2));
		hand1client1.addKeyValueResponses(Lists.newArrayList("PUT key1 value1", "PUT key2 value2"));

		Table table = null;
		table = new Table(decks, hand1player1, hand1player2, hand1player3, parameters, handLogger);
		table.play();
		// getDatabaseBytesLeft gives the space free when the database was handed to the client,
		// before its own PUTs, so it is still the maximum here.
		Assert.assertEquals(parameters.maxDatabaseBytes, hand1client1.getDatabaseBytesLeft());

		// A new table with new players under the same names; hand2client1 reports what the store
		// "one" held after the first table.
		hand2client1.addActionResponses(new Fold(hand2player1));
		hand2client2.addActionResponses(new Fold(hand2player2));
		table = new Table(decks, hand2player1, hand2player2, hand2player3, parameters, handLogger);
		table.play();

		Map<String, String> expectedKeyValues = Maps.newHashMap();
		expectedKeyValues.put("key1", "value1");
		expectedKeyValues.put("key2", "value2");
		Assert.assertEquals(expectedKeyValues, hand2client1.getLoadedKeyValues());
		// Usage counts key and value characters with no separator: key1 + value1 + key2 + value2 =
		// 4+6+4+6 = 20 bytes.
		Assert.assertEquals("key1value1key2value2".length(), parameters.maxDatabaseBytes - hand2client1.getDatabaseBytesLeft());
	}

	@Test
	public void testWithWhiteSpace() {
		hand1client1.addActionResponses(new Fold(hand1player1));
		hand1client2.addActionResponses(new Fold(hand1player2));

		hand1client1.addKeyValueResponses(Lists.newArrayList("PUT key1 value1", "PUT key2 value2"));
		// Everything after the key is taken as the value, spaces included, as the expected value
		// for key4 shows.
		hand1client2.addKeyValueResponses(Lists.newArrayList("PUT key3 value3", "PUT key4 value4 with space"));

		Table table = null;
		table = new Table(decks, hand1player1, hand1player2, hand1player3, parameters, handLogger);
		table.play();
		Assert.assertEquals(parameters.maxDatabaseBytes, hand1client1.getDatabaseBytesLeft());
		Assert.assertEquals(parameters.maxDatabaseBytes, hand1client2.getDatabaseBytesLeft());

		hand2client1.addActionResponses(new Fold(hand2player1));
		hand2client2.addActionResponses(new Fold(hand2player2));
		table = new Table(decks, hand2player1, hand2player2, hand2player3, parameters, handLogger);
		table.play();

		Map<String, String> expectedKeyValues1 = Maps.newHashMap();
		Map<String, String> expectedKeyValues2 = Maps.newHashMap();
		expectedKeyValues1.put("key1", "value1");
		expectedKeyValues1.put("key2", "value2");
		expectedKeyValues2.put("key3", "value3");
		expectedKeyValues2.put("key4", "value4 with space");
		Assert.assertEquals(expectedKeyValues1, hand2client1.getLoadedKeyValues());
		Assert.assertEquals(expectedKeyValues2, hand2client2.getLoadedKeyValues());
		Assert.assertEquals("key1value1key2value2".length(), parameters.maxDatabaseBytes - hand2client1.getDatabaseBytesLeft());
		// key3 (4) + value3 (6) + key4 (4) + "value4 with space" (17) = 31 bytes, the two inner
		// spaces included.
		Assert.assertEquals("key3value3key4value4 with space".length(), parameters.maxDatabaseBytes - hand2client2.getDatabaseBytesLeft());
	}

	@Test
	public void testDeletesAndOverwrites() {
		hand1client1.addActionResponses(new Fold(hand1player1));
		hand1client2.addActionResponses(new Fold(hand1player2));

		hand1client1.addKeyValueResponses(Lists.newArrayList("PUT key1 value1", "PUT key2 value2", "PUT key3 value3"));

		Table table = null;
		table = new Table(decks, hand1player1, hand1player2, hand1player3, parameters, handLogger);
		table.play();
		Assert.assertEquals(parameters.maxDatabaseBytes, hand1client1.getDatabaseBytesLeft());

		hand2client1.addActionResponses(new Fold(hand2player1));
		hand2client2.addActionResponses(new Fold(hand2player2));

		// These commands run during the second table, so they show up only in what the third table
		// loads.
		hand2client1.addKeyValueResponses(Lists.newArrayList("DELETE key1", "PUT key3 valueee3"));
		table = new Table(decks, hand2player1, hand2player2, hand2player3, parameters, handLogger);
		table.play();

		hand3client1.addActionResponses(new Fold(hand3player1));
		hand3client2.addActionResponses(new Fold(hand3player2));
		table = new Table(decks, hand3player1, hand3player2, hand3player3, parameters, handLogger);
		table.play();

		Map<String, String> expectedKeyValues1 = Maps.newHashMap();
		Map<String, String> expectedKeyValues2 = Maps.newHashMap();
		expectedKeyValues1.put("key1", "value1");
		expectedKeyValues1.put("key2", "value2");
		expectedKeyValues1.put("key3", "value3");
		expectedKeyValues2.put("key2", "value2");
		expectedKeyValues2.put("key3", "valueee3");
		// hand2client1 sees the store as the first table left it, before its own DELETE and PUT;
		// hand3client1 sees both applied.
		Assert.assertEquals(expectedKeyValues1, hand2client1.getLoadedKeyValues());
		Assert.assertEquals(expectedKeyValues2, hand3client1.getLoadedKeyValues());
		Assert.assertEquals("key1value1key2value2key3value3".length(), parameters.maxDatabaseBytes - hand2client1.getDatabaseBytesLeft());
		// key2value2 (10) plus key3valueee3 (12) gives 22: key1's 10 bytes are gone and key3's
		// value grew by two characters.
		Assert.assertEquals("key2value2key3valueee3".length(), parameters.maxDatabaseBytes - hand3client1.getDatabaseBytesLeft());

	}

	@Test
	public void testReset() {
		hand1client1.addActionResponses(new Fold(hand1player1));
		hand1client2.addActionResponses(new Fold(hand1player2));
		hand1client1.addKeyValueResponses(Lists.newArrayList("PUT key1 value1", "PUT key2 value2", "PUT key3 value3"));

		Table table = null;
		table = new Table(decks, hand1player1, hand1player2, hand1player3, parameters, handLogger);
		table.play();
		Assert.assertEquals(parameters.maxDatabaseBytes, hand1client1.getDatabaseBytesLeft());

		hand2client1.addActionResponses(new Fold(hand2player1));
		hand2client2.addActionResponses(new Fold(hand2player2));
		// RESET empties the store before the PUT that follows it, so only key1, with its new
		// value, reaches the third table.
		hand2client1.addKeyValueResponses(Lists.newArrayList("RESET", "PUT key1 valueee1"));
		table = new Table(decks, hand2player1, hand2player2, hand2player3, parameters, handLogger);
		table.play();

		hand3client1.addActionResponses(new Fold(hand3player1));
		hand3client2.addActionResponses(new Fold(hand3player2));
		table = new Table(decks, hand3player1, hand3player2, hand3player3, parameters, handLogger);
		table.play();

		Map<String, String> expectedKeyValues1 = Maps.newHashMap();
		Map<String, String> expectedKeyValues2 = Maps.newHashMap();
		expectedKeyValues1.put("key1", "value1");
		expectedKeyValues1.put("key2", "value2");
		expectedKeyValues1.put("key3", "value3");
		expectedKeyValues2.put("key1", "valueee1");
		Assert.assertEquals(expectedKeyValues1, hand2client1.getLoadedKeyValues());
		Assert.assertEquals(expectedKeyValues2, hand3client1.getLoadedKeyValues());
		Assert.assertEquals("key1value1key2value2key3value3".length(), parameters.maxDatabaseBytes - hand2client1.getDatabaseBytesLeft());
		// key1valueee1 is 4 + 8 = 12 bytes.
		Assert.assertEquals("key1valueee1".length(), parameters.maxDatabaseBytes - hand3client1.getDatabaseBytesLeft());

	}

	@Test
	public void testInvalidResponses() {
		hand1client1.addActionResponses(new Fold(hand1player1));
		hand1client2.addActionResponses(new Fold(hand1player2));
		// PUTT is not a command, yet key3 is still stored after it, so a bad line is skipped
		// without ending the rest of the list.
		hand1client1.addKeyValueResponses(Lists.newArrayList("PUT key1 value1", "PUTT key2 value2", "PUT key3 value3"));

		Table table = null;
		table = new Table(decks, hand1player1, hand1player2, hand1player3, parameters, handLogger);
		table.play();
		Assert.assertEquals(parameters.maxDatabaseBytes, hand1client1.getDatabaseBytesLeft());

		hand2client1.addActionResponses(new Fold(hand2player1));
		hand2client2.addActionResponses(new Fold(hand2player2));
		// The first three lines are malformed, either with an extra argument or an unknown word,
		// and change nothing; only DELETE key3 takes effect, so key1 survives into the third
		// table.
		hand2client1.addKeyValueResponses(Lists.newArrayList("RESET blah", "DELETE key1 value1", "DELETEE key1", "DELETE key3"));
		table = new Table(decks, hand2player1, hand2player2, hand2player3, parameters, handLogger);
		table.play();

		hand3client1.addActionResponses(new Fold(hand3player1));
		hand3client2.addActionResponses(new Fold(hand3player2));
		table = new Table(decks, hand3player1, hand3player2, hand3player3, parameters, handLogger);
		table.play();

		Map<String, String> expectedKeyValues1 = Maps.newHashMap();
		Map<String, String> expectedKeyValues2 = Maps.newHashMap();
		expectedKeyValues1.put("key1", "value1");
		expectedKeyValues1.put("key3", "value3");
		expectedKeyValues2.put("key1", "value1");
		Assert.assertEquals(expectedKeyValues1, hand2client1.getLoadedKeyValues());
		Assert.assertEquals(expectedKeyValues2, hand3client1.getLoadedKeyValues());
		Assert.assertEquals("key1value1key3value3".length(), parameters.maxDatabaseBytes - hand2client1.getDatabaseBytesLeft());
		// key1value1 is 10 bytes, half of the 20 the second table started with.
		Assert.assertEquals("key1value1".length(), parameters.maxDatabaseBytes - hand3client1.getDatabaseBytesLeft());
	}

	@Test
	public void testNoFinishStatement() {
		// Client one sends its PUT but no finish, so the short connectionTimeout caps how long the
		// first table waits on it.
		parameters.connectionTimeout = 1;
		hand1client1.setRespondWithFinish(false);

		hand1client1.addActionResponses(new Fold(hand1player1));
		hand1client2.addActionResponses(new Fold(hand1player2));
		hand1client1.addKeyValueResponses(Lists.newArrayList("PUT key1 value1"));

		Table table = null;
		table = new Table(decks, hand1player1, hand1player2, hand1player3, parameters, handLogger);
		table.play();
		Assert.assertEquals(parameters.maxDatabaseBytes, hand1client1.getDatabaseBytesLeft());

		hand2client1.addActionResponses(new Fold(hand2player1));
		hand2client2.addActionResponses(new Fold(hand2player2));
		table = new Table(decks, hand2player1, hand2player2, hand2player3, parameters, handLogger);
		table.play();

		Map<String, String> expectedKeyValues = Maps.newHashMap();
		expectedKeyValues.put("key1", "value1");
		// The PUT sent before the missing finish still reaches the second table.
		Assert.assertEquals(expectedKeyValues, hand2client1.getLoadedKeyValues());
		Assert.assertEquals("key1value1".length(), parameters.maxDatabaseBytes - hand2client1.getDatabaseBytesLeft());
	}

}
