/*
 * Holds four per-player rate maps produced by HandHistory.getAnalysis and serves them by player
 * name. The constructor accepts only exactly two player names. Each getter unboxes a Double, so a
 * name that is not in the map throws NullPointerException.
 */
package melrirel.analysis;

import java.util.HashMap;
import java.util.Set;

public class Stats {
	
	private final int numHands;
	private final HashMap<String, Double> vpip;
	private final HashMap<String, Double> pfr;
	private final HashMap<String, Double> af;
	private final HashMap<String, Double> showdownFreq;
	
	public Stats(HashMap<String, Double> vpip, HashMap<String, Double> pfr, HashMap<String, Double> af, HashMap<String, Double> showdownFreq, int numHands) {
		this.vpip = vpip;
		this.pfr = pfr;
		this.af = af;
		this.showdownFreq = showdownFreq;
		this.numHands = numHands;
		
		// Only the VPIP map's names are counted. The other three maps are not checked.
		Set<String> names = this.vpip.keySet();
		if (names.size() != 2) {
			throw new RuntimeException("not two players");
		}
		
	}
	
	public double getVPIP(String name) {
		return vpip.get(name);
	}
	
	public double getPFR(String name) {
		return pfr.get(name);
	}
	
	public double getAF(String name) {
		return af.get(name);
	}
	
	public double getSDF(String name) {
		return showdownFreq.get(name);
	}
	
}
