/*
 * Chooses uniformly among the legal actions, then turns a LegalBet or LegalRaise range into a
 * concrete Bet or Raise with an amount drawn uniformly inside that range; any other legal action
 * is returned as given.
 */
package melrirel.engine.player;

import java.util.List;
import java.util.Random;

import melrirel.engine.Board;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Raise;

/**
 * Picks a random legal action; a bet or raise gets a random amount inside its legal range.
 */
public class RandomPlayer extends Player {

    /**
     * Unseeded, so its choices differ from run to run.
     */
    private final Random random = new Random();

    public RandomPlayer(String name, Parameters parameters) {
        super(name, parameters);
    }

    @Override
    public Action getResponse(Board board, List<Action> lastActions, int pot,
            List<Integer> stackSizes, List<Boolean> activePlayers, List<Action> legalActions) {
        // An empty legalActions list makes nextInt(0) throw IllegalArgumentException.
        Action chosen = legalActions.get(random.nextInt(legalActions.size()));
        if (chosen instanceof LegalBet) {
            LegalBet bet = (LegalBet) chosen;
            return new Bet(this, amountBetween(bet.getMinBet(), bet.getMaxBet()));
        }
        if (chosen instanceof LegalRaise) {
            LegalRaise raise = (LegalRaise) chosen;
            return new Raise(this, amountBetween(raise.getMinRaise(), raise.getMaxRaise()));
        }
        return chosen;
    }

    private int amountBetween(int min, int max) {
        // Both ends are inclusive: with min 4 and max 12, nextInt(9) gives 0 to 8, so amounts run
        // from 4 to 12; a max below min clamps the bound to 1 and returns min.
        return min + random.nextInt(Math.max(max - min, 0) + 1);
    }
}
