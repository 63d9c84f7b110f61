/*
 * Bridges a GUI player view and the engine's blocking decision loop. The engine thread calls
 * waitForUserInput, which polls until a button handler run from the view stores an Action built
 * for the player that call recorded. Before each wait, setLegalActions enables only the permitted
 * buttons and bounds the amount slider, and setHoleCards paints the player's cards. userInput and
 * player are volatile, so writes from the handler thread are visible to the polling thread.
 */
package melrirel.gui.controller;

import java.io.IOException;

import melrirel.engine.HoleCards;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Raise;
import melrirel.gui.GuiPlayer;
import melrirel.gui.view.PlayerView;

public class PlayerController {
	private final PlayerView view;
	
	/**
	 * Single-slot handoff where null means no decision yet; a button handler sets it and
	 * waitForUserInput clears it once taken.
	 */
	private volatile Action userInput;
	private volatile GuiPlayer player;
	
	private static final int DELAY_TIME = 100; // millisec
	
	public PlayerController() throws IOException {
		view = new PlayerView(this);

		view.enableButtons(false, false, false, false, false);
		userInput = null;
	}
	
	public void setHoleCards(HoleCards cards) {
		view.paintHoleCards(cards);
	}
	
	public void setLegalActions(boolean isCheckLegal, boolean isCallLegal, boolean isFoldLegal, boolean isBetLegal, boolean isRaiseLegal, int sliderMin, int sliderMax) {
		view.enableButtons(isCheckLegal, isCallLegal, isFoldLegal, isBetLegal, isRaiseLegal);
		view.setSlider(sliderMin, sliderMax);
	}
	
	/**
	 * Records the player so the handlers can build actions for it, then polls every DELAY_TIME ms;
	 * an interrupt is printed and the loop keeps waiting, so the call returns only after a button
	 * press.
	 */
	public Action waitForUserInput(GuiPlayer player) {
		this.player = player;
		
		// blocking wait here
		while(userInput == null) {
			try {
				Thread.sleep(DELAY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// reset userInput
		Action returnAction = userInput;
		// Clearing the slot makes the next call wait for a fresh press instead of returning this
		// action again.
		userInput = null;
		
		return returnAction;
	}

	//==============================================================================================/
	// button handlers
	//==============================================================================================/
	// these methods set userInput, which is then picked up and returned by waitForUserInput().
	// userInput is only modified once per function, dependent on which button was pressed.
	//==============================================================================================/
	public void atCheckPressed() {
		System.out.println("CHECK PRESSED");
		userInput = new Check(player);
	}

	public void atCallPressed() {
		System.out.println("CALL PRESSED");
		userInput = new Call(player, player.getPip());
	}

	public void atBetPressed(int amount) {
		System.out.println("BET PRESSED, amount: " + amount);
		userInput = new Bet(player, amount);
	}
	
	public void atRaisePressed(int amount) {
		System.out.println("RAISE PRESSED, amount: " + amount);
		userInput = new Raise(player, amount);
	}

	public void atFoldPressed() {
		System.out.println("FOLD PRESSED");
		userInput = new Fold(player);
	}
	
	public static void main(String[] args) {
		// this is purely for run testing
		try {
			new PlayerController();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
