/*
 * Carries the minimum and maximum bet a player may make and serves as the reference that
 * Bet.isLegal checks against; it is not a move itself, so its own isLegal always returns false.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes the range of legal bet sizes
 * 
 *
 */
public class LegalBet extends Action {

    /**
     * Both are inclusive bounds read by Bet.isLegal.
     */
    private int minBet;
    private int maxBet;
    
    public LegalBet(Player player, int minBet, int maxBet) {
        super(player);
        this.minBet = minBet;
        this.maxBet = maxBet;
    }

    /**
     * @return the minBet
     */
    public int getMinBet() {
        return minBet;
    }

    /**
     * @return the maxBet
     */
    public int getMaxBet() {
        return maxBet;
    }

    @Override
    public boolean isLegal(Action legal) {
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + "[minBet=" + minBet + "][maxBet=" + maxBet + "]";
    }

}
