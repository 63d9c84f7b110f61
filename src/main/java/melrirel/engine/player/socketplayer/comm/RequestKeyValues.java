/*
 * Formats "REQUESTKEYVALUES" followed by the number of bytes left.
 */
package melrirel.engine.player.socketplayer.comm;

public class RequestKeyValues extends Packet {

	private int bytesLeft;

	public RequestKeyValues(int bytesLeft) {
		this.bytesLeft = bytesLeft;
	}

	@Override
	public String toString() {

		return "REQUESTKEYVALUES " + bytesLeft;
	}

}
