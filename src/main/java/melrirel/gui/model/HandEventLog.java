package melrirel.gui.model;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;

import melrirel.analysis.HandHistory;
import melrirel.engine.HoleCards;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;

/**
 * Log of one hand between an SB and a BB player. The action list holds neither posts nor hole card
 * deals, and hole cards are kept in their own fields.
 */
public class HandEventLog {
	private final int handNumber;
	private final int sb;
	private final int bb;
	private final int startingstack;
	private final String playerSB;
	private final String playerBB;
	private final ArrayList<Action> actions; // excludes posts and hole card deals
	
	private HoleCards sbCards; 
	private HoleCards bbCards;
	
	public HandEventLog(int handNumber, String playerSB, String playerBB, int bb, int startingStack) {
		this.handNumber = handNumber;
		this.bb = bb;
		// Integer division, so a bb of 5 gives an sb of 2.
		this.sb = bb/2;
		this.startingstack = startingStack;
		this.playerSB = playerSB;
		this.playerBB = playerBB;
		this.actions = Lists.newArrayList();
		
		this.sbCards = null;
		this.bbCards = null;
	}

	/**
	 * Records an action. Posts are skipped and hole card deals are stored
	 * as the hole cards of the matching player.
	 * @param action
	 */
	public void addAction(Action action) {
		// Posts are dropped, so actions.get(0) in the stats methods is the first action after the
		// blinds.
		if(action instanceof Post) {
			return;
		} else if(action instanceof DealHoleCards) {
			String name = ((DealHoleCards)action).getPlayer().getPlayerName();
			HoleCards hc = ((DealHoleCards)action).getCards();
			
			// Matched by name. If both players share a name, the SB gets the cards. A name
			// matching neither is printed and the cards are discarded.
			if(name.equals(playerSB)) {
				this.sbCards = hc;
			} else if(name.equals(playerBB)) {
				this.bbCards = hc;
			} else {
				System.out.println("player not found. code should not reach here (HandEventlog.addAction())");
			}
			return;
		}
		
		this.actions.add(action);
	}
	
	public int getHandID() {
		return this.handNumber;
	}
	
	public int getSB() {
		return this.sb;
	}
	
	public int getBB() {
		return this.bb;
	}
	
	public int getStartingStack() {
		return this.startingstack;
	}

	public String getPlayerSB() {
		return this.playerSB;
	}
	
	public String getPlayerBB() {
		return this.playerBB;
	}
	
	public HoleCards getHoleCardsSB() {
		return this.sbCards;
	}
	
	public HoleCards getHoleCardsBB() {
		return this.bbCards;
	}
	
	public Action[] getActions() {
		if(this.actions == null) {
			return new Action[0];
		} else {
			// Builds a new array on each call, so a caller's array does not grow when more actions
			// are added. The Action objects themselves are shared.
			Action[] actions = new Action[this.actions.size()];
			for(int i = 0; i < this.actions.size(); i++) {
				actions[i] = this.actions.get(i);
			}
			return actions;
		}
	}
	
	//========================================================================/
	// returns a copy of this handEventLog.
	//========================================================================/
	public HandEventLog getClone() {
		// The constructor derives sb from bb again. Re-adding the stored actions drops nothing,
		// because the list never holds a Post or DealHoleCards. The hole cards are therefore set
		// separately below, and the clone shares the same Action and HoleCards objects.
		HandEventLog clone = new HandEventLog(this.handNumber, this.playerSB, this.playerBB, this.bb, this.startingstack); 
		for(Action action : this.getActions()) {
			clone.addAction(action);
		}
		
		clone.sbCards = this.sbCards;
		clone.bbCards = this.bbCards;

		return clone;
	}
	
	//========================================================/
	// this is only for display. The model will call 
	// this method to display hand label and pot in the 
	// list of played hands.
	//========================================================/
	public int getPotSize() {
		// The pot comes from the first Tie or Win: a Tie amount is doubled and a Win amount is
		// used as it is. For example, a Tie of 150 gives 300. A hand with neither gives 0.
		int pot = 0;
		for(Action action : actions) {
			if(action instanceof Tie) {
				pot = ((Tie)action).getAmount()*2;
				break;
			} else if(action instanceof Win) {
				pot = ((Win)action).getAmount();
				break;
			}
		}
		return pot;
	}
	
	//=================================================================/
	// _VPIP methods:
	//
	// VPIP = Voluntarily Put money In Pot
	//
	// Each _VPIP method returns a StatsType (NEUTRAL, NEGATIVE, POSITIVE)
	//=================================================================/
	public HandHistory.StatsType getVPIP(String name) {
		// name must be one of the two players, or a RuntimeException is thrown. The same holds for
		// the other get methods below.
		if(name.equals(this.playerSB)) {
			return this.sb_VPIP();
		} else if(name.equals(this.playerBB)) {
			return this.bb_VPIP();
		} else {
			throw new RuntimeException("playername " + name + " not found.");
		}
	}
	
	//=================================================================/
	// _PFR methods:
	//
	// PFR = Pre-Flop Raising
	//
	// Each _PFR method returns a StatsType (NEUTRAL, NEGATIVE, POSITIVE)
	//=================================================================/
	public HandHistory.StatsType getPFR(String name) {
		if(name.equals(this.playerSB)) {
			return this.sb_PFR();
		} else if(name.equals(this.playerBB)) {
			return this.bb_PFR();
		} else {
			throw new RuntimeException("playername " + name + " not found.");
		}
	}
	
	//=================================================================/
	// _BetRaiseCount methods
	//
	// Sums up the number of times the named player performed Bet or Raise
	// after the first Deal.
	//
	// returns: number of bets/raises performed by player specified by "name" after the first Deal.
	//=================================================================/
	public int getBetRaiseCount(String name) {
		if(name.equals(this.playerSB)) {
			return this.sb_BetRaiseCount();
		} else if(name.equals(this.playerBB)) {
			return this.bb_BetRaiseCount();
		} else {
			throw new RuntimeException("playername " + name + " not found.");
		}
	}
	
	//=================================================================/
	// _CallCount methods
	//
	// Sums up the number of times the named player performed Call
	// after the first Deal.
	//
	// returns: number of calls performed by player specified by "name" after the first Deal.
	//=================================================================/
	public int getCallCount(String name) {
		if(name.equals(this.playerSB)) {
			return this.sb_CallCount();
		} else if(name.equals(this.playerBB)) {
			return this.bb_CallCount();
		} else {
			throw new RuntimeException("playername " + name + " not found.");
		}
	}

	//==================================================================/
	// BELOW: SUB METHODS (CALLED BY ABOVE)
	//==================================================================/
	private HandHistory.StatsType sb_VPIP() {
		// Needs at least one action after the posts, and that action must be the SB's. An empty
		// list throws IndexOutOfBoundsException.
		Action first = this.actions.get(0);
		if(!first.getPlayer().getPlayerName().equals(this.playerSB)) {
			throw new RuntimeException("First action should be SB, code should not reach here");
		} else {
			// Only a fold as the first action counts as not putting money in voluntarily. A check,
			// call or raise counts as VPIP.
			if(first instanceof melrirel.engine.actions.Fold) {
				return HandHistory.StatsType.NEGATIVE;
			} else {
				return HandHistory.StatsType.POSITIVE;
			}
		}
	}
	
	private HandHistory.StatsType bb_VPIP() {
		Action first = this.actions.get(0);
		
		// If the SB folded first, the BB never acted, so the result is NEUTRAL. Otherwise the hand
		// needs a second action, and a Call or a Raise there counts as POSITIVE.
		if(first instanceof melrirel.engine.actions.Fold) {
			return HandHistory.StatsType.NEUTRAL;
		} else {
			Action second = this.actions.get(1);
			if(second instanceof melrirel.engine.actions.Raise || second instanceof melrirel.engine.actions.Call) {
				return HandHistory.StatsType.POSITIVE;
			} else {
				return HandHistory.StatsType.NEGATIVE;
			}
		}
	}
	
	private HandHistory.StatsType sb_PFR() {
		Action first = this.actions.get(0);
		if(!first.getPlayer().getPlayerName().equals(this.playerSB)) {
			throw new RuntimeException("First action should be SB, code should not reach here");
		} else {
			// Only a Raise as the SB's first action counts as a preflop raise.
			if(first instanceof melrirel.engine.actions.Raise) {
				return HandHistory.StatsType.POSITIVE;
			} else {
				return HandHistory.StatsType.NEGATIVE;
			}
		}
	}
	
	private HandHistory.StatsType bb_PFR() {
		Action first = this.actions.get(0);
		
		if(first instanceof melrirel.engine.actions.Fold) {
			return HandHistory.StatsType.NEUTRAL;
		} else {
			Action second = this.actions.get(1);
			if(second instanceof melrirel.engine.actions.Raise) {
				return HandHistory.StatsType.POSITIVE;
			} else {
				return HandHistory.StatsType.NEGATIVE;
			}
		}
	}

	private int sb_BetRaiseCount() {
		int count = 0;
		boolean isPostFlop = false;
		// The flag turns on at the first Deal and never turns off, so every later action is
		// counted, whatever street it is on.
		for(Action action : this.actions) {
			if(action instanceof Deal) {
				isPostFlop = true;
			}
			
			if(!isPostFlop) {
				continue;
			} else if(!action.getPlayer().getPlayerName().equals(this.playerSB)) {
				continue;
			} else {
				if(action instanceof Bet || action instanceof Raise) {
					count++;
				}
			}
		}
		return count;
	}
	
	private int sb_CallCount() {
		int count = 0;
		boolean isPostFlop = false;
		for(Action action : this.actions) {
			if(action instanceof Deal) {
				isPostFlop = true;
			}
			
			if(!isPostFlop) {
				continue;
			} else if(!action.getPlayer().getPlayerName().equals(this.playerSB)) {
				continue;
			} else {
				if(action instanceof Call) {
					count++;
				}
			}
		}
		return count;
	}

	private int bb_BetRaiseCount() {
		int count = 0;
		boolean isPostFlop = false;
		for(Action action : this.actions) {
			if(action instanceof Deal) {
				isPostFlop = true;
			}
			
			if(!isPostFlop) {
				continue;
			} else if(!action.getPlayer().getPlayerName().equals(this.playerBB)) {
				continue;
			} else {
				if(action instanceof Bet || action instanceof Raise) {
					count++;
				}
			}
		}
		return count;
	}
	
	private int bb_CallCount() {
		int count = 0;
		boolean isPostFlop = false;
		for(Action action : this.actions) {
			if(action instanceof Deal) {
				isPostFlop = true;
			}
			
			if(!isPostFlop) {
				continue;
			} else if(!action.getPlayer().getPlayerName().equals(this.playerBB)) {
				continue;
			} else {
				if(action instanceof Call) {
					count++;
				}
			}
		}
		return count;
	}

	//========================================================/
	// Show after a Deal => StatsType.POSITIVE
	// Deal seen but no Show after it => StatsType.NEGATIVE
	// No Deal at all => StatsType.NEUTRAL
	//========================================================/
	public HandHistory.StatsType isShowdownAfterSeeingFlop() {
		boolean isPostFlop = false;
		for(Action action : this.actions) {
			// A Show that comes before the first Deal is ignored.
			if(action instanceof Deal) {
				isPostFlop = true;
			}
			
			if(isPostFlop) {
				if(action instanceof Show) {
					return HandHistory.StatsType.POSITIVE;
				}
			}
		}
		
		if(isPostFlop) {
			return HandHistory.StatsType.NEGATIVE;
		} else {
			return HandHistory.StatsType.NEUTRAL;
		}
	}
}
