package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Base class of all {@code Action}s taken by a player or the dealer.
 *
 */
public abstract class Action {
    
    private Player player;
    
    public Action(Player player) {
        this.player = player;
    }
    
    /**
     * @return the player
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * {@code Action}s must be able to check if an {@code Action} is legal
     * 
     * @param other The {@code Action} to check for legality.
     * @return If the {@code Action} is legal.
     */
    public abstract boolean isLegal(Action other);
    
    @Override
    public String toString() {
        String ret = this.getClass().getSimpleName();
        
        if(player != null) {
            ret += " [player=" + player.getPlayerName() + "]";
        } else {
            ret += " [player=null]";
        }
        
        return ret;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the player feeds the hash, and a null player counts as 0.
        result = prime * result + ((player == null) ? 0 : player.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Actions of different classes are never equal, even for the same player.
        if (getClass() != obj.getClass())
            return false;
        Action other = (Action) obj;
        
        return player.equals(other.player);
    }

    /**
     * Defaults to pairing with an action of the same class only; Bet and Raise override this to
     * pair with LegalBet and LegalRaise.
     */
    public boolean supportsCheckLegal(Action action) {
        if(this.getClass() == action.getClass()) {
            return true;
        }
        
        return false;
    }

    
}
