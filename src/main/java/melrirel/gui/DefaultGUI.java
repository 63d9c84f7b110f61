/*
 * A GUI whose three event handlers all do nothing, for runs that need no display.
 */
package melrirel.gui;

import melrirel.engine.actions.Action;
import melrirel.engine.player.Player;

public class DefaultGUI extends GUI {

	@Override
	public void handleEndOfMatch() {}

	@Override
	public void handleAction(Action a) {}

	@Override
	public void handleNewHand(int handId, Player button, int buttonStack,
			Player bb, int bbStack) {}

}
