package melrirel.engine.actions;

import melrirel.engine.HoleCards;
import melrirel.engine.player.Player;

/**
 * Describes the showing of cards by a player at the end of the round.
 * 
 *
 */
public class Show extends Action {

    private HoleCards cards;
    
    public Show(Player player, HoleCards cards) {
        super(player);
        // A shown hand must hold exactly two cards, which is checked only when assertions are
        // enabled.
        assert(cards.getCards().size() == HoleCards.MAX_HOLE_CARDS);
        this.cards = cards;
    }

    /**
     * @return the cards
     */
    public HoleCards getCards() {
        return cards;
    }   
    
    /* (non-Javadoc)
     * @see melrirel.engine.actions.Action#isLegal(melrirel.engine.actions.Action)
     */
    @Override
    public boolean isLegal(Action legal) {
        assert(false); //shouldn't get encountered
        return false;
    }
    
    @Override
    public String toString() {
        return super.toString() + "[cards=" + cards + "]";
    }

    /**
     * Equal when player and shown cards match. The inherited hash uses only the player, which
     * equal shows share.
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        Show other = (Show) obj;
        
        return cards.equals(other.cards);
    }
}
