/*
 * Represents calling a fixed amount, legal only when it equals the amount of a reference Call,
 * which the inherited supportsCheckLegal accepts because both share the class.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes the action of calling someone.
 * 
 *
 */
public class Call extends BettingAction {

    public Call(Player player, int amount) {
        super(player, amount);
    }

    @Override
    public boolean isLegal(Action legal) {
        int callAmount = ((Call) legal).getAmount();
        
        assert(legal.getClass() == this.getClass());
        
        // Exact match only: against a reference Call of 20, amounts 15 and 25 are both rejected.
        if(callAmount == amount) {
            return true;
        }
        
        return false;
    }

}
