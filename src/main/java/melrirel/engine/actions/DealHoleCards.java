/*
 * Records the private cards dealt to one player; like other dealer events it is not checked for
 * legality, and two instances are equal only with the same player and equal hole cards.
 */
package melrirel.engine.actions;

import melrirel.engine.HoleCards;
import melrirel.engine.player.Player;

/**
 * Describes the dealing of the hole cards for a player.
 * 
 *
 */
public class DealHoleCards extends Action {

    private HoleCards cards;

    public DealHoleCards(Player player, HoleCards cards) {
        super(player);
        this.cards = cards;
    }

    /**
     * @return the cards
     */
    public HoleCards getCards() {
        return cards;
    }

    @Override
    public boolean isLegal(Action legal) {
        assert(false); //shouldn't get encountered
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + "[holecards=" + cards + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        // Reached only after the base equals has matched both class and player.
        DealHoleCards other = (DealHoleCards) obj;
        
        return cards.equals(other.cards);
    }

}
