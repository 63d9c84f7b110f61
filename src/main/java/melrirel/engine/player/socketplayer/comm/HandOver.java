/*
 * Formats the end-of-hand message. It sends "HANDOVER", the three stacks, the board with its card
 * count, the counted last actions and the time bank.
 */
package melrirel.engine.player.socketplayer.comm;

import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.actions.Action;

public class HandOver extends Packet {
	private List<Action> lastActions;
	private List<Integer> stackSizes;
	private Board board;
	private double timeBank;

	public HandOver(Board board, List<Integer> stackSizes, List<Action> lastActions, double timeBank) {
		this.stackSizes = stackSizes;
		this.lastActions = lastActions;
		this.board = board;
		this.timeBank = timeBank;
	}

	@Override
	public String toString() {
		// Stacks come first here, whereas GETACTION puts the board before the stacks.
		String ret = String.format("HANDOVER %s", getStackString(stackSizes));
		ret += " " + getBoardString(board);
		ret += " " + getLastActionsString(lastActions);
		ret += " " + timeBank;

		return ret;
	}

}
