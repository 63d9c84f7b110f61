/*
 * Formats the "NEWGAME" line with this player's name, two other names, starting stack, bb, number
 * of hands and time bank.
 */
package melrirel.engine.player.socketplayer.comm;

public class NewGame extends Packet {
	private String myName;
	private String otherName1;
	private String otherName2;
	private int startingStack;
	private int bb;
	private int numHands;
	private double timeBank;

	public NewGame(String myName, String otherName1, String otherName2,
			int startingStack, int bb, int numHands, double timeBank) {
		this.myName = myName;
		this.otherName1 = otherName1;
		this.otherName2 = otherName2;
		this.startingStack = startingStack;
		this.bb = bb;
		this.numHands = numHands;
		this.timeBank = timeBank;
	}

	@Override
	public String toString() {
		// %f prints six decimals, so 20.0 becomes "20.000000", and String.format uses the default
		// locale for the decimal separator.
		return String.format("NEWGAME %s %s %s %d %d %d %f", myName,
				otherName1, otherName2, startingStack, bb, numHands, timeBank);
	}

}
