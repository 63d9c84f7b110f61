/*
 * Abstract base for outgoing text messages, where each subclass's toString is the message itself.
 * The static helpers render shared fields as space-separated segments, and most of them put the
 * element count first.
 */
package melrirel.engine.player.socketplayer.comm;

import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.actions.Action;
import melrirel.engine.player.socketplayer.Parser;

public abstract class Packet {

	@Override
	public abstract String toString();

	/**
	 * The count always comes first and the board text is added only when the count is non-zero, so
	 * an empty board is "0".
	 */
	public static String getBoardString(Board board) {
		String ret = board.getNumCards() + "";
		if (board.getNumCards() > 0) {
			ret += " " + board.toString();
		}

		return ret;
	}

	/**
	 * Two actions give "2 a b" and an empty list gives "0"; each action is rendered by Parser with
	 * the flag true.
	 */
	public static String getLastActionsString(List<Action> lastActions) {
		String ret = lastActions.size() + "";
		if (lastActions.size() > 0) {
			ret += " " + Parser.actionToString(lastActions.get(0), true);

			for (int i = 1; i < lastActions.size(); ++i) {
				ret += " " + Parser.actionToString(lastActions.get(i), true);
			}
		}

		return ret;
	}

	/**
	 * Exactly three seats are assumed: indices 0 to 2 are read and any extras are ignored. For
	 * example, [200,150,250] becomes "200 150 250", and a shorter list throws
	 * IndexOutOfBoundsException.
	 */
	public static String getStackString(List<Integer> stackSizes) {
		String ret = stackSizes.get(0) + "";

		for (int i = 1; i < 3; ++i) {
			ret += " " + stackSizes.get(i);
		}

		return ret;
	}

	/**
	 * Counts the true flags, then lists all three. For example, [true,false,true] becomes "2 true
	 * false true", and a null element throws when unboxed.
	 */
	public static String getActiveString(List<Boolean> activePlayers) {
		int num = 0;
		for (int i = 0; i < 3; ++i) {
			if (activePlayers.get(i) == true)
				++num;
		}

		String ret = num + "";

		for (int i = 0; i < 3; ++i) {
			ret += " " + activePlayers.get(i);
		}

		return ret;
	}

	/**
	 * Same layout as the last actions, but each action is rendered with the flag false.
	 */
	public static String getLegalActionsString(List<Action> legalActions) {
		String ret = legalActions.size() + "";
		if (legalActions.size() > 0) {
			ret += " " + Parser.actionToString(legalActions.get(0), false);

			for (int i = 1; i < legalActions.size(); ++i) {
				ret += " " + Parser.actionToString(legalActions.get(i), false);
			}
		}

		return ret;
	}
}
