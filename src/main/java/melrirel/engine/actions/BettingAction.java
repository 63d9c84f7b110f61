package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Base class of the actions that put chips in the pot: a bet, call, raise or blind post of some
 * amount.
 *
 */
public abstract class BettingAction extends Action {

    protected int amount;

    public BettingAction(Player player, int amount) {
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
    public String toString() {
        return super.toString() + "[amount=" + amount + "]";
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + amount;
    }

    /**
     * Equal when player and amount match.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && amount == ((BettingAction) obj).amount;
    }
}
