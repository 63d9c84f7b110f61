/*
 * Drives a two-panel hand replayer: the model receives hands and actions as they are loaded, and
 * the view's list is refreshed from the model's labels at construction and at match end. Choosing
 * a hand through goToHand or either reset runs beginHand, which fills both panels from the model's
 * first and second logs of that hand and rewinds both action cursors to zero. Each forward call
 * then draws its panel's next action until the array runs out.
 */
package melrirel.gui.controller;

import java.io.IOException;

import melrirel.engine.actions.Action;
import melrirel.gui.model.HandEventLog;
import melrirel.gui.model.ReplayerModel;
import melrirel.gui.view.ReplayerView;

public class ReplayerController {
	protected final ReplayerView view;
	protected final ReplayerModel model;
	
	protected int currentHandID;
	/**
	 * Actions of the displayed hand for the left and right panels; null when that log does not
	 * exist, which turns the matching forward method into a no-op.
	 */
	protected Action[] currentHandAction;
	protected Action[] currentHandAction2;
	protected int currentActionIndex;
	protected int currentActionIndex2;
	
	protected final boolean isReplayMode;
	protected String heroName;
	
	public ReplayerController(boolean isReplayMode) throws IOException {
		this.view = new ReplayerView(this, isReplayMode);
		this.currentHandID = 0;
		this.model = new ReplayerModel();
		this.isReplayMode = isReplayMode;
		
		populateList();
		
		this.heroName = null;
	}
	
	public void loadNewAction(Action action) {
		model.loadAction(action);
	}
	
	public void handleEndOfMatch() {
		populateList();
	}
	
	public void loadNewHand(int handID, String playerSB, String playerBB, int bb, int startingStack) {
		model.loadNewHand(handID, playerSB, playerBB, bb, startingStack);
	}
	
	//============================================================/
	// panel navigation
	//============================================================/
	public void resetLeftPanel() {
		// Rebuilding the current hand rewinds both panels, not just this one.
		this.beginHand(currentHandID);
	}
	
	public void resetRightPanel() {
		this.beginHand(currentHandID);
	}
	
	public void forwardLeftPanel() {
		if(currentHandAction == null) {
			return;
		}
		// Stops once the cursor is past the last action; for example, with 3 actions indexes 0 to
		// 2 are drawn and the index 3 returns.
		if(this.currentActionIndex > this.currentHandAction.length - 1) {
			return;
		}
		
		view.drawActionLeftPanel(this.currentHandAction[this.currentActionIndex]);
		this.currentActionIndex++;
	}
	
	public void forwardRightPanel() {
		if(currentHandAction2 == null) {
			return;
		}
		if(this.currentActionIndex2 > this.currentHandAction2.length - 1) {
			return;
		}

		view.drawActionRightPanel(this.currentHandAction2[this.currentActionIndex2]);
		this.currentActionIndex2++;
	}
	
	public void goToHand(int handID) {
		beginHand(handID);
	}
	//============================================================/
	// helper methods
	//============================================================/
	protected void populateList() {
		view.populateListLabels(model.getHandLabels());
	}
	
	protected void beginHand(int handID) {
		this.currentHandID = handID;
		
		// Index 0 is the hand's first loaded log and index 1 its second; either may be null when
		// that log was never loaded.
		HandEventLog handEventLog = model.getHandEvents(handID)[0];
		HandEventLog handEventLog2 = model.getHandEvents(handID)[1];

		// left panel initialize
		if(handEventLog != null) {
			this.currentHandAction = handEventLog.getActions();
			
			// when a hero is set, only the hero's hole cards are shown
			boolean showSB = true;
			boolean showBB = true;
			// If heroName matches the SB name, showBB becomes false and only the SB's hole cards
			// are shown. A name matching neither player leaves both visible.
			if(heroName != null) {
				if(heroName.equals(handEventLog.getPlayerSB())) {
					showBB = false;
				} else if(heroName.equals(handEventLog.getPlayerBB())) {
					showSB = false;
				}
			}
			
			view.setNewHandLeftPanel(handEventLog.getPlayerSB(), handEventLog.getPlayerBB(), handEventLog.getStartingStack(), handEventLog.getStartingStack(), handEventLog.getSB(), handEventLog.getBB(), handEventLog.getHoleCardsSB(), handEventLog.getHoleCardsBB(), showSB, showBB);
		} else {
			this.currentHandAction = null;
			view.emptyLeftPanel();
		}
		
		// right panel initialize
		if(handEventLog2 != null) {
			this.currentHandAction2 = handEventLog2.getActions();
			
			view.setNewHandRightPanel(handEventLog2.getPlayerSB(), handEventLog2.getPlayerBB(), handEventLog2.getStartingStack(), handEventLog2.getStartingStack(), handEventLog2.getSB(), handEventLog2.getBB(), handEventLog2.getHoleCardsSB(), handEventLog2.getHoleCardsBB());
		} else {
			this.currentHandAction2 = null;
			view.emptyRightPanel();
		}
		
		// Both cursors restart at the first action whichever panels were filled.
		this.currentActionIndex = 0;
		this.currentActionIndex2 = 0;

	}
}
