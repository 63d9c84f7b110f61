/*
 * Forwards replay events to a LiveReplayerController, adding the big blind that the controller
 * needs with each new hand.
 */
package melrirel.gui;

import java.io.IOException;

import melrirel.engine.actions.Action;
import melrirel.engine.player.Player;
import melrirel.gui.controller.LiveReplayerController;

public class TableGUI extends GUI {

	private int bb;
	private LiveReplayerController controller;
	
	public TableGUI(int bb) {
		this.bb = bb;
		
		try {
			this.controller = new LiveReplayerController(null);
		} catch (IOException e) {
			e.printStackTrace();
			// On a controller I/O failure the JVM exits with status 0 after printing the trace.
			System.exit(0);
		}
	}
	
	/**
	 * Like the one-argument constructor, but passes heroPlayer to the controller instead of null.
	 */
	public TableGUI(int bb, String heroPlayer) {
		this.bb = bb;
		
		try {
			this.controller = new LiveReplayerController(heroPlayer);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(0);
		}
	}

	@Override
	public void handleEndOfMatch() {
		controller.handleEndOfMatch();
	}

	@Override
	public void handleAction(Action a) {
		controller.loadNewAction(a);
	}

	@Override
	public void handleNewHand(int handId, Player button, int buttonStack,
			Player bb, int bbStack) {
		// this.bb is needed because the parameter bb is the big-blind Player; bbStack is not
		// forwarded.
		controller.loadNewHand(handId, button.getPlayerName(), bb.getPlayerName(), this.bb, buttonStack);
	}
	
	public static void main(String[] args) {
	}
}
