/*
 * Formats the "NEWHAND" line. It sends the hand id, the seat, the hole cards, three stacks, three
 * seat names, the active flags with their count, and the time bank.
 */
package melrirel.engine.player.socketplayer.comm;

import java.util.List;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;

public class NewHand extends Packet {
	private int handID;
	private int seat;
	private HoleCards holecards;
	private double timeBank;
	private List<Integer> stackSizes;
	private List<Boolean> activePlayers;
	private String seat0;
	private String seat1;
	private String seat2;

	public NewHand(int handID, int seat, HoleCards holecards,
			List<Integer> stackSizes, String seat0, String seat1, String seat2,
			List<Boolean> activePlayers, double timeBank) {

		this.handID = handID;
		// The seat is stored one higher than given, so index 0 goes out as 1.
		this.seat = seat+1;
		this.stackSizes = stackSizes;
		this.activePlayers = activePlayers;
		this.holecards = holecards;
		this.timeBank = timeBank;
		this.seat0 = seat0;
		this.seat1 = seat1;
		this.seat2 = seat2;
	}

	@Override
	public String toString() {

		// The hole cards are rendered by Card.toString on holecards.getCards(), so holecards must
		// be non-null by the time the message is formatted.
		return String.format("NEWHAND %d %d %s %s %s %s %s %s %f", handID,
				seat, Card.toString(holecards.getCards()),
				getStackString(stackSizes), seat0, seat1, seat2,
				getActiveString(activePlayers), timeBank);
	}

}
