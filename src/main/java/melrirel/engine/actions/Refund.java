package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes a refund of a certain amount to the player.
 * 
 *
 */
public class Refund extends Action {

    /**
     * Equality is inherited, so two Refunds to the same player are equal whatever the amount.
     */
    private int amount;
    
    public Refund(Player player, int amount) {
        super(player);
        this.amount = amount;
    }

    /**
     * @return the amount
     */
    public int getAmount() {
        return amount;
    }
    
    @Override
    public boolean isLegal(Action legal) {
        // With assertions disabled this returns false.
        assert(false); // shouldn't get encountered
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + "[amount=" + amount + "]";
    }
}
