package melrirel.engine.logging;

import melrirel.engine.actions.Action;
import melrirel.engine.player.Player;

/**
 * A HandLogger that keeps nothing, for tests that only look at the table's actions.
 */
public class TestHandLogger implements HandLogger {

    @Override
    public void handleStartGame(Player player1, Player player2, Player player3, int startingStack, int bb) {
    }

    @Override
    public void handleNewHand(int handId, Player seat0, Player seat1, Player seat2) {
    }

    @Override
    public void logAction(Action action) {
    }

    @Override
    public void logComment(String comment) {
    }

    @Override
    public void handleHandOver() {
    }
}
