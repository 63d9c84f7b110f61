/*
 * Represents a player's bet of some amount, checked against a LegalBet range rather than another
 * Bet; callers ask supportsCheckLegal first so that isLegal only receives a LegalBet.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes a bet by a player of some amount.
 * 
 *
 */
public class Bet extends BettingAction {

    public Bet(Player player, int amount) {
        super(player, amount);
    }

    @Override
    public boolean supportsCheckLegal(Action action) {
        return action instanceof LegalBet;
    }

    @Override
    public boolean isLegal(Action legal) {
        assert(legal instanceof LegalBet);
        LegalBet action = (LegalBet) legal;
        
        // Both bounds are inclusive: with minBet 10 and maxBet 50, amounts 10 and 50 pass while 9
        // and 51 fail.
        if (action.getMinBet() <= amount && amount <= action.getMaxBet()) {
            return true;
        }
        
        return false;
    }

}
