package melrirel.testbots;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import melrirel.engine.actions.Action;
import melrirel.engine.player.socketplayer.Parser;

public class TestSocketPlayer extends ClientJavaPlayer {

	/**
	 * Zero until the first key-value request arrives, then holds that request's count.
	 */
	private int databaseBytesLeft;
	private Map<String, String> loadedKeyValues = Maps.newHashMap();
	private List<String> keyValueResponses = Lists.newArrayList();
	private List<String> actions = Lists.newArrayList();
	/**
	 * When false, request handling sends the response lines without the closing FINISH line.
	 */
	private boolean respondWithFinish = true;

	public TestSocketPlayer() {
		super("test");
	}
	
	public void setRespondWithFinish(boolean respondWithFinish) {
		this.respondWithFinish = respondWithFinish;
	}

	/**
	 * Not a representative response for the whole interaction
	 * does nothing but respond to get action
	 */
	public void addResponse(String response) {
		actions.add(response);
	}

	public void addResponses(List<String> responses) {
		actions.addAll(responses);
	}
	
	/**
	 * Actions are stored as their Parser string form, so they join the same queue as raw
	 * responses.
	 */
	public void addActionResponses(List<Action> newActions) {
		for (Action action : newActions) {
			actions.add(Parser.actionToString(action, false));
		}
	}

	public void addActionResponses(Action ... newActions) {
		for (Action action : newActions) {
			actions.add(Parser.actionToString(action, false));
		}
	}
	
	public int getDatabaseBytesLeft() {
		return databaseBytesLeft;
	}
	
	public Map<String, String> getLoadedKeyValues() {
		return loadedKeyValues;
	}
	
	public void clearActions(){
		actions.clear();
	}

	public void addKeyValueResponse(String response) {
		keyValueResponses.add(response);
	}

	public void addKeyValueResponses(List<String> responses) {
		keyValueResponses.addAll(responses);
	}

	@Override
	public String getResponse(String input) {
		// Ignores the input and pops the oldest queued response; an empty queue throws
		// IndexOutOfBoundsException.
		return actions.remove(0);
	}

	@Override
	public void shutdown() {
		//do nothing
	}

	@Override
	public List<String> getKeyValueChanges(int bytesLeft) {
		databaseBytesLeft = bytesLeft;
		// Returns the live list, which is never drained, so every request resends the same lines.
		return keyValueResponses;
	}

	@Override
	public void loadKeyValue(String key, String value) {
		loadedKeyValues.put(key, value);
	}
	
	@Override
	public void handleRequestKeyValues(String input) {
		// Reads the second space-separated token as the count, e.g. "X 512" gives 512; a missing
		// token or non-number throws.
		int bytesLeft = Integer.parseInt(input.split(" ")[1]);
		List<String> responses = this.getKeyValueChanges(bytesLeft);
		for (String response : responses) {
			out.println(response);
	    }
		// Sent only after all response lines, so it closes the batch.
		if (respondWithFinish) {
			out.println("FINISH");
		}
	}
	
	
}
