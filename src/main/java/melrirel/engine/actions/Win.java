package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes a pot won by a player.
 *
 */
public class Win extends Action {

    private int amount;

    public Win(Player player, int amount) {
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
        assert(false); // shouldn't get encountered
        return false;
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
        return super.equals(obj) && amount == ((Win) obj).amount;
    }
}
