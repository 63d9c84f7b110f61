package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes an initial blind payment of the player.
 * 
 *
 */
public class Post extends BettingAction {

    public Post(Player player, int amount) {
        super(player, amount);
    }

    @Override
    public boolean isLegal(Action legal) {
        // Blind posts are not checked; false when assertions are disabled.
        assert(false);
        return false;
    }

}
