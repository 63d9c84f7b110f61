/*
 * Plays the most passive legal move it can: it checks whenever a Check is among the legal actions
 * and folds otherwise, ignoring the board, pot and stacks.
 */
package melrirel.engine.player;

import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Fold;

/**
 * Checks when it may, else folds.
 */
public class CheckFoldPlayer extends Player {

    public CheckFoldPlayer(String name, Parameters parameters) {
        super(name, parameters);
    }

    @Override
    public Action getResponse(Board board, List<Action> lastActions, int pot,
            List<Integer> stackSizes, List<Boolean> activePlayers, List<Action> legalActions) {
        // Returns a new Check for this player rather than the legal entry itself.
        for (Action legal : legalActions) {
            if (legal instanceof Check) {
                return new Check(this);
            }
        }
        // Also reached when legalActions is empty.
        return new Fold(this);
    }
}
