/*
 * Represents a raise of some amount, checked against a LegalRaise range rather than another Raise;
 * supportsCheckLegal tells callers which reference type isLegal expects.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes a raise by a player of some amount.
 * 
 *
 */
public class Raise extends BettingAction {

    public Raise(Player player, int amount) {
        super(player, amount);
    }

    @Override
    public boolean supportsCheckLegal(Action action) {
        return action instanceof LegalRaise;
    }

    @Override
    public boolean isLegal(Action legal) {
        assert(legal instanceof LegalRaise);
        LegalRaise action = (LegalRaise) legal;
        
        // Both bounds are inclusive: with minRaise 20 and maxRaise 100, amounts 20 and 100 pass
        // while 19 and 101 fail.
        if (action.getMinRaise() <= amount && amount <= action.getMaxRaise()) {
            return true;
        }
        
        return false;
    }

}
