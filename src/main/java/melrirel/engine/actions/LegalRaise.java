/*
 * Carries the minimum and maximum raise a player may make and serves as the reference that
 * Raise.isLegal checks against; it is not a move itself, so its own isLegal always returns false.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes the range of legal raise sizes
 * 
 *
 */
public class LegalRaise extends Action {

    /**
     * Both are inclusive bounds read by Raise.isLegal.
     */
    private int minRaise;
    private int maxRaise;
    
    public LegalRaise(Player player, int minRaise, int maxRaise) {
        super(player);
        this.minRaise = minRaise;
        this.maxRaise = maxRaise;
    }

    /**
     * @return the minRaise
     */
    public int getMinRaise() {
        return minRaise;
    }

    /**
     * @return the maxRaise
     */
    public int getMaxRaise() {
        return maxRaise;
    }   

    @Override
    public boolean isLegal(Action legal) {
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + "[minRaise=" + minRaise + "][maxRaise=" + maxRaise + "]";
    }

}
