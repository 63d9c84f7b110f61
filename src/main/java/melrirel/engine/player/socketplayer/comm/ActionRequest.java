/*
 * Builds the text message that asks a socket player for an action. It writes "GETACTION", the pot,
 * the board, stacks, active-player flags, last actions, legal actions and the time bank, separated
 * by spaces. The list segments come from Packet's static helpers, which put a count before each
 * list so the fields can be split.
 */
package melrirel.engine.player.socketplayer.comm;

import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.actions.Action;

public class ActionRequest extends Packet {
	private Board board;
	private int potSize;
	private List<Action> legalActions;
	private List<Action> lastActions;
	private List<Integer> stackSizes;
	private List<Boolean> activePlayers;
	private double timeBank;

	/**
	 * The parameter order differs from both the field order and the output order: pot is the third
	 * argument but the first value sent.
	 */
	public ActionRequest(Board board, List<Action> lastActions, int pot, List<Integer> stackSizes, List<Boolean> activePlayers,
			List<Action> legalActions, double timeBank) {
		this.board = board;
		this.potSize = pot;
		this.lastActions = lastActions;
		this.legalActions = legalActions;
		this.timeBank = timeBank;
		this.stackSizes = stackSizes;
		this.activePlayers = activePlayers;
	}

	public String toString() {
		// The order of these segments is the wire format, so reordering them changes what the
		// receiving side reads.
		String ret = "GETACTION " + this.potSize + " ";
		ret += getBoardString(board) + " ";
		ret += getStackString(stackSizes) + " ";
		ret += getActiveString(activePlayers) + " ";
		ret += getLastActionsString(lastActions) + " ";
		ret += getLegalActionsString(legalActions) + " ";
		// Plain concatenation of a double prints, for example, 5.0 as "5.0", not the six-decimal
		// form NewGame produces.
		ret += this.timeBank;

		return ret;
	}
}
