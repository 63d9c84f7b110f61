/*
 * Collects parsed hands, keyed by hand ID, plus each player's latest bankroll, and turns them into
 * per-player rate statistics. handleNewHand must come before any handleAction, because actions are
 * appended to whichever hand was started last. The players that getAnalysis reports on are the
 * keys of the bankroll map, so setRunningBankroll decides which names appear in Stats. getAnalysis
 * reads hands by the IDs 1 to getSize(), so the stored IDs must be exactly that run.
 */
package melrirel.analysis;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Set;

import melrirel.engine.actions.Action;
import melrirel.gui.model.HandEventLog;

public class HandHistory {
	
	private final HashMap<Integer, HandEventLog> data = Maps.newHashMap();
	/**
	 * The hand that handleAction appends to. It stays null until the first handleNewHand call.
	 */
	private HandEventLog currentLoadingHand = null;
	/**
	 * Each call to setRunningBankroll overwrites these values. Only the key set is read, as the
	 * list of player names.
	 */
	private final HashMap<String, Integer> bankroll = Maps.newHashMap();
	
	public HandHistory() {}
	
	public void handleNewHand(int handID, String playerSB, String playerBB, int bb, int startingStack) {
		currentLoadingHand = new HandEventLog(handID, playerSB, playerBB, bb, startingStack);
		data.put(handID, currentLoadingHand);
	}
	
	public void handleAction(Action action) {
		currentLoadingHand.addAction(action);
	}
	
	public int getSize() {
		return data.size();
	}
	
	public void setRunningBankroll(String player1, int bankroll1, String player2, int bankroll2) {
		bankroll.put(player1, bankroll1);
		bankroll.put(player2, bankroll2);
	}
	
	public Stats getAnalysis() {
		int numHands = data.size();
		Set<String> playerNames = bankroll.keySet();
		HashMap<String, Double> vpip = Maps.newHashMap();
		HashMap<String, Double> pfr = Maps.newHashMap();
		HashMap<String, Double> af = Maps.newHashMap();
		HashMap<String, Double> showdownFreq = Maps.newHashMap();
		for (String name : playerNames) {
			int vpipSample = 0, vpipCount = 0;
			int pfrSample = 0, pfrCount = 0;
			int betRaiseCount = 0, callCount = 0;
			int showdownSample = 0, showdownCount = 0;
			// Each ID from 1 through numHands must have a stored hand. A missing ID makes data.get
			// return null here.
			for (int i = 1; i < numHands + 1; i++) {
				HandEventLog h = data.get(i);
				StatsType vpipType = h.getVPIP(name);
				switch (vpipType) {
				case POSITIVE:vpipSample++; vpipCount++; break;
				case NEGATIVE:vpipSample++; break;
				case NEUTRAL: break;
				}
				StatsType pfrType = h.getPFR(name);
				switch (pfrType) {
				case POSITIVE:pfrSample++; pfrCount++; break;
				case NEGATIVE:pfrSample++; break;
				case NEUTRAL: break;
				}
				betRaiseCount += h.getBetRaiseCount(name);
				callCount += h.getCallCount(name);
				// The showdown result belongs to the hand, not to the player, so both players get
				// the same counts.
				StatsType showdownType = h.isShowdownAfterSeeingFlop();
				switch (showdownType) {
				case POSITIVE:showdownSample++; showdownCount++; break;
				case NEGATIVE:showdownSample++; break;
				case NEUTRAL: break;
				}
				
			}
			// NEUTRAL hands count in neither the numerator nor the denominator. Example: 3
			// POSITIVE, 1 NEGATIVE and 2 NEUTRAL give 3/4 = 0.75. A zero sample gives 0/0 in
			// double arithmetic, which is NaN.
			double vpipDouble = (double) vpipCount/vpipSample;
			double pfrDouble = (double) pfrCount/pfrSample;
			double afDouble = 0;
			if (callCount != 0) {
				// Aggression factor is bets and raises per call. Example: 6 bets or raises against
				// 3 calls gives 2.0.
				afDouble = (double) betRaiseCount/callCount;
			} else {
				afDouble = -1; // Denotes that player never called
			}
			double sdDouble = (double) showdownCount/showdownSample;
			
			vpip.put(name, vpipDouble);
			pfr.put(name, pfrDouble);
			af.put(name, afDouble);
			showdownFreq.put(name, sdDouble);
		}
		return new Stats(vpip, pfr, af, showdownFreq, numHands);
		
	}

	public static enum StatsType {
		POSITIVE, NEUTRAL, NEGATIVE;
	}
	
}
