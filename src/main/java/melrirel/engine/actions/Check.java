/*
 * Represents a check, which is legal whenever offered: isLegal accepts any reference of the Check
 * class, the same class the inherited supportsCheckLegal requires.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes the action of checking.
 * 
 *
 */
public class Check extends Action {

    public Check(Player player) {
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
