/*
 * Represents a fold, which is legal whenever offered: isLegal accepts any reference of the Fold
 * class, as the inherited supportsCheckLegal requires.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * 
 * Describes the action of folding.
 * 
 *
 */
public class Fold extends Action {

    public Fold(Player player) {
        super(player);
    }

    /* (non-Javadoc)
     * @see melrirel.engine.actions.Action#isLegal(melrirel.engine.actions.Action)
     */
    @Override
    public boolean isLegal(Action legal) {
        assert(legal.getClass() == this.getClass());
        
        return true;
    }
    

}
