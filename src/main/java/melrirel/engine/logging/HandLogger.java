package melrirel.engine.logging;

import melrirel.engine.actions.Action;
import melrirel.engine.player.Player;

/**
 * Receives a match's events from Table, in the order they happen.
 */
public interface HandLogger {

    public void handleStartGame(Player player1, Player player2, Player player3, int startingStack, int bb);

    public void handleNewHand(int handId, Player seat0, Player seat1, Player seat2);

    public void logAction(Action action);

    public void logComment(String comment);

    public void handleHandOver();
}
