package melrirel.engine.player;

import com.google.common.collect.Lists;

import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;

/**
 * Plays the actions given with addActions, in order, and ignores the game callbacks. It also
 * stands for the named players of a hand log.
 */
public class TestPlayer extends Player {

    private final List<Action> actions = Lists.newArrayList();

    public TestPlayer(String name, Parameters parameters) {
        super(name, parameters);
    }

    public void addActions(List<Action> newActions) {
        actions.addAll(newActions);
    }

    @Override
    public Action getResponse(Board board, List<Action> lastActions, int pot,
            List<Integer> stackSizes, List<Boolean> activePlayers, List<Action> legalActions) {
        return actions.remove(0);
    }
}
