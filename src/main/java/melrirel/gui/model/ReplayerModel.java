package melrirel.gui.model;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Set;

import melrirel.engine.actions.Action;

// This class holds the entire match history in terms of Hands and Actions (events per hand)
public class ReplayerModel {
	//======================================================/
	// data maps hand number -> first loaded log of that hand,
	// data2 maps hand number -> second loaded log of that hand
	//======================================================/
	private final HashMap<Integer, HandEventLog> data;
	/**
	 * The first load of a hand number goes to data and the second to data2. A third load prints a
	 * warning and replaces the data2 entry.
	 */
	private final HashMap<Integer, HandEventLog> data2;
	
	private HandEventLog currentLoadingHand;
	
	public ReplayerModel() {
		this.data = Maps.newHashMap();
		this.data2 = Maps.newHashMap();

		this.currentLoadingHand = null;
	}
	
	// loads new hand
	public void loadNewHand(int handID, String playerSB, String playerBB, int bb, int startingstack) {
		// Every following loadAction goes into this log until the next loadNewHand.
		currentLoadingHand = new HandEventLog(handID, playerSB, playerBB, bb, startingstack);
		
		if(!data.containsKey(handID)) {
			data.put(handID, currentLoadingHand);
		} else {
			if(data2.containsKey(handID)) {
				System.out.println("duplicate hand is already loaded. code should not reach here");
			}
			data2.put(handID, currentLoadingHand);
		}
	}
	
	// loads action into current hand
	public void loadAction(Action action) {
		// loadNewHand must have been called first. Otherwise currentLoadingHand is null and this
		// throws NullPointerException.
		currentLoadingHand.addAction(action);
	}
	
	//===========================================================/
	// Returns HandEventLog[] for specified hand, where:
	//     hands[0] is the hand for left panel in the GUI
	//     hands[1] is the hand for right panel in the GUI
	//===========================================================/
	public HandEventLog[] getHandEvents(int handID) {
		HandEventLog[] hands = new HandEventLog[2];
		hands[0] = null;
		hands[1] = null;
		
		if(data.containsKey(handID)) {
			// Returns clones, so callers that add actions to the returned logs leave the stored
			// ones unchanged.
			hands[0] = data.get(handID).getClone();
		}
		
		if(data2.containsKey(handID)) {
			hands[1] = data2.get(handID).getClone();
		}
		
		return hands;
	}
	
	//=====================================================/
	// This gets called by Controller, which goes into View.
	// 
	// Note hand label is e.g. Hand #30 | (200, 40)
	//
	// (200, 40) are the pot sizes of the first and second
	// log of that hand
	//=====================================================/
	public String[] getHandLabels() {
		// get largest
		int nHands = 0;
		// The label count is the larger map size, and hands are assumed to be numbered 1..n. For
		// example, with hands 1, 2 and 4 in data there are three labels: Hand #3 shows (0, 0) and
		// hand 4 gets no label.
		if(data.size() > nHands) {
			nHands = data.size();
		}
		if(data2.size() > nHands) {
			nHands = data2.size();
		}
		
		String[] labels = new String[nHands];
		
		String label = "Hand #";
		
		for(int i = 1; i <  nHands +  1; i++) {
			int pot1 = 0;
			if(data.containsKey(i)) {
				pot1 = data.get(i).getPotSize();
			}
			int pot2 = 0;
			if(data2.containsKey(i)) {
				pot2 = data2.get(i).getPotSize();
			}
			// For example, "Hand #30 | (200, 40)". A pot is 0 when that log is missing.
			labels[i - 1] = label + Integer.toString(i) + " | (" + Integer.toString(pot1) + ", " + Integer.toString(pot2) + ")";
		}
		return labels;
	}
	
	public int getLastHandNumber() {
		// Only data is searched. The result is 0 when no hand is loaded.
		Set<Integer> numbers = data.keySet();
		int max = 0;
		for(int n : numbers) {
			if(n > max) {
				max = n;
			}
		}
		return max;
	}
	
}
