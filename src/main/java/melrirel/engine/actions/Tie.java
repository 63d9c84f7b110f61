package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Describes a share of a tied pot paid to a player.
 *
 */
public class Tie extends Action {

    private int amount;

    public Tie(Player player, int amount) {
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
        return super.equals(obj) && amount == ((Tie) obj).amount;
    }
}
