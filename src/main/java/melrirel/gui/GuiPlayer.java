/*
 * Wraps a PlayerController in the engine's Player type. The controller is built in the
 * constructor, and the process exits if that fails. The game callbacks shown take no action, and
 * getResponse returns null.
 */
package melrirel.gui;

import java.io.IOException;
import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.player.Player;
import melrirel.gui.controller.PlayerController;

public class GuiPlayer extends Player {

	private PlayerController controller;
	
	public GuiPlayer(String playerName, Parameters params) {
		super(playerName, params);
		
		try {
			this.controller = new PlayerController();
		} catch (IOException e) {
			e.printStackTrace();
			// If building the controller fails, the JVM ends with exit status 1.
			System.exit(1);
		}
	}

	/**
	 * An overload taking a single opponent, separate from the overridden two-opponent
	 * handleNewGame below.
	 */
	public void handleNewGame(Player opponent, int bb, int startingStack,
			int numHands) {
		
	}
	
	@Override
	public void handleNewHand(int handId, int seat, HoleCards holeCards, List<Integer> stackSizes,
			String seat0, String seat1, String seat2, List<Boolean> activePlayers) {
		
	}
	
	@Override
	public void getAndStoreKeyValues() {
		//Do nothing
	}
	
	@Override
	public void loadKeyValues() {
		//Do nothing
	}

	@Override
	public Action getResponse(Board board, List<Action> actions, int pot,
			List<Integer> stackSizes, List<Boolean> activePlayers, List<Action> legalActions) {
		
		return null;
	}

	@Override
	public void handleHandOver(Board b, List<Integer> stackSizes, List<Action> actions) {
		
	}

	@Override
	public void handleNewGame(Player other1, Player other2, int startingStack, int bb,
			int numHands) {
		
	}
	
}
