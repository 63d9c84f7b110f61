/*
 * Checks two rules of the socket protocol: that legal-action tokens written by Parser parse back
 * with their ranges, and that a player's key-value puts are refused once they would pass the byte
 * budget. The first test goes through actionToString and back through stringToAction, then parses
 * raw replies against a legal list. The second plays one hand at a Table of three SocketPlayers
 * fed scripted replies, then reads the player's store back.
 */
package melrirel.engine.test;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import melrirel.engine.Card;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Raise;
import melrirel.engine.db.SqliteStore;
import melrirel.engine.logging.TestHandLogger;
import melrirel.engine.player.Player;
import melrirel.engine.player.TestPlayer;
import melrirel.engine.player.socketplayer.Parser;
import melrirel.engine.player.socketplayer.SocketPlayer;
import melrirel.testbots.TestSocketPlayer;

/**
 * The protocol rules the socket players rest on: the tokens of legal actions and the key budget.
 */
public class SocketPlayerTest {

	@Test
	public void legalActionsParseBackWithTheirRanges() {
		Player player = new TestPlayer("player", null);
		// The range 4 to 12 has to survive the round trip through the token, so both bounds are
		// asserted after parsing.
		LegalRaise raise = (LegalRaise) Parser.stringToAction(Parser.actionToString(new LegalRaise(null, 4, 12), false), null, null);
		Assert.assertEquals(4, raise.getMinRaise());
		Assert.assertEquals(12, raise.getMaxRaise());
		LegalBet bet = (LegalBet) Parser.stringToAction(Parser.actionToString(new LegalBet(null, 2, 9), false), null, null);
		Assert.assertEquals(9, bet.getMaxBet());
		Assert.assertEquals(new Raise(player, 4), Parser.stringToAction("RAISE:4", player, null));
		List<Action> legal = Lists.newArrayList(new Fold(player), new Call(player, 6));
		// A bare CALL carries no amount; the expected result takes 6 from the matching Call in the
		// legal list.
		Assert.assertEquals(new Call(player, 6), Parser.stringToAction("CALL", player, legal));
		// Only the first line of a multi-line reply counts here, and CHECK is expected even though
		// the legal list holds only Fold and Call.
		Assert.assertEquals(new Check(player), Parser.stringToAction("CHECK\nFOLD", player, legal));
		// Mixed-case "Check" is not recognized, and the expected result falls back to Fold.
		Assert.assertEquals(new Fold(player), Parser.stringToAction("Check", player, legal));
	}

	@Test
	public void putPastTheBudgetIsRefused() {
		Parameters parameters = new Parameters();
		parameters.numHands = 1;
		// With key and value lengths summed, key1/value1 uses 10 of the 12 bytes, key2/value2
		// would reach 20 and is refused, and k/v brings the total to exactly 12, matching the map
		// asserted below.
		parameters.maxDatabaseBytes = 12;
		// Eleven cards serve one hand: two hole cards for each of three players plus five on the
		// board.
		List<Card[]> decks = Lists.<Card[]>newArrayList(Card.fromStrings("AhKhAcKcAdKdAsKsQhQdQc"));
		TestSocketPlayer client = new TestSocketPlayer();
		client.addResponse("FOLD");
		client.addKeyValueResponses(Lists.newArrayList("PUT key1 value1", "PUT key2 value2", "PUT k v"));
		// The namespace is reset first so keys left by earlier runs don't count against the
		// budget; the store is handed over disconnected and reconnected after play to read it.
		SqliteStore store = new SqliteStore("budget");
		store.connect();
		store.reset();
		store.disconnect();
		SocketPlayer one = new SocketPlayer("budget", parameters, client, store);
		TestSocketPlayer folder = new TestSocketPlayer();
		folder.addResponse("FOLD");
		SocketPlayer two = new SocketPlayer("two", parameters, folder, new SqliteStore("two"));
		SocketPlayer three = new SocketPlayer("three", parameters, new TestSocketPlayer(), new SqliteStore("three"));
		new Table(decks, one, two, three, parameters, new TestHandLogger()).play();
		store.connect();
		Assert.assertEquals(ImmutableMap.of("key1", "value1", "k", "v"), store.getAll());
		store.disconnect();
		// Each player is shut down after the assertions.
		for (SocketPlayer player : new SocketPlayer[] {one, two, three}) {
			player.shutdown();
		}
	}
}
