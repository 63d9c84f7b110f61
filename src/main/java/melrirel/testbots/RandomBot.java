package melrirel.testbots;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Raise;
import melrirel.engine.player.socketplayer.Parser;

/**
 * Bot that makes random moves.
 */
public class RandomBot extends ClientJavaPlayer {

  public RandomBot(String playerName) {
    super(playerName);
  }

  @Override
  public String getResponse(String input) {
    // Tokens: split[2] is the board card count, then come the board cards, the three stacks, the
    // active count and three flags, then the count of previous actions and those actions, then
    // the legal action count, the legal actions and the time bank. E.g. 3 board cards and 2
    // previous actions put the legal count at index 16 and the actions from 17.
    assert input.contains("GETACTION");
    String[] split = input.split(" ");

    // Get the list of actions possible
    int boardCards = Integer.parseInt(split[2]);
    int previousActions = Integer.parseInt(split[10 + boardCards]);
    int legalActionsIndex = 11 + boardCards + previousActions;
    int legalActions = Integer.parseInt(split[legalActionsIndex]);
    List<String> strings = Lists.newArrayList(
        Arrays.copyOfRange(split, legalActionsIndex + 1, legalActionsIndex + 1 + legalActions));
    List<Action> actions = parseActions(strings);

    // Choose a Random Action
    int i = (int) (Math.random() * actions.size());
    Action chosen = actions.get(i);

    // Adjust the bet size
    if (! (chosen instanceof Call || chosen instanceof Fold || chosen instanceof Check)) {
      if (chosen instanceof LegalBet) {
        int maxBet = ((LegalBet) chosen).getMaxBet();
        int minBet = ((LegalBet) chosen).getMinBet();
        // The result runs from minBet up to maxBet - 1, or is exactly minBet when the two are
        // equal.
        int bet = (int) (Math.random() * (maxBet - minBet)) + minBet;
        chosen = new Bet(null, bet);
      }
      if (chosen instanceof LegalRaise) {
        int maxBet = ((LegalRaise) chosen).getMaxRaise();
        int minBet = ((LegalRaise) chosen).getMinRaise();
        int bet = (int) (Math.random() * (maxBet - minBet)) + minBet;
        chosen = new Raise(null, bet);
      }
    }
    return Parser.actionToString(chosen, false);
  }

  public List<Action> parseActions(List<String> strings) {
    List<Action> actions = Lists.newArrayList();
    for (String string : strings) {
      actions.add(Parser.stringToAction(string, null, null));
    }
    return actions;
  }

  @Override
  public List<String> getKeyValueChanges(int bytesLeft) {
    return Lists.newArrayList();
  }

  @Override
  public void loadKeyValue(String key, String value) {
    // nothing to do
  }

  @Override
  public void shutdown() {
    // nothing to do
  }

}
