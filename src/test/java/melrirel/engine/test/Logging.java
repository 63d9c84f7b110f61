/*
 * Checks that FileHandLogger turns each kind of action into a string and parses it back unchanged:
 * every action in the list below is written with actionToString, read with stringToAction, and
 * must equal the original.
 */
package melrirel.engine.test;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import melrirel.engine.HoleCards;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.player.Player;

public class Logging extends BasicTest {

	/**
	 * The list holds at least one action of each imported action type; the amounts and cards need
	 * not form a legal hand, since only each action's string form is tested.
	 */
	List<Action> actions = Lists.newArrayList(
			new Action[] { new Bet(one, 5), new Call(two, BB),
					new Check(one), new Check(three),
					new Deal(Deal.Round.FLOP, getCards("Ah", "2d", "Ts"), 10),
					new Deal(Deal.Round.TURN, getCards("Ah", "2d", "Ts", "5s"), 20),
					new Deal(Deal.Round.RIVER, getCards("Ah", "2d", "Ts", "5s", "3c"), 100),
					new DealHoleCards(one, new HoleCards(getCards("Kd", "Qs", "Jc"))),
					new Fold(one), new Post(two, 5), new Raise(three, 100), new Refund(two, 3),
					new Show(one, new HoleCards(getCards("4h", "5h"))), new Tie(two, 40), new Win(one, 100)
				});
	
	@Test
	public void testLogging() {
		// Keyed by player name so stringToAction can look up the player named in each string.
		Map<String, Player> map = Maps.newHashMap();
		map.put(one.getPlayerName(), one);
		map.put(two.getPlayerName(), two);
		map.put(three.getPlayerName(), three);
		for (Action action : actions) {
			String string = FileHandLogger.actionToString(action);
			Action newAction = FileHandLogger.stringToAction(string, map);
			// Fails at the first action that does not parse back equal.
			Assert.assertEquals(action, newAction);
		}
	}
}
