/*
 * Records the dealer revealing board cards for one betting round, together with the pot size at
 * that moment; it is an event rather than a player choice, so isLegal is not meant to be called.
 */
package melrirel.engine.actions;

import com.google.common.collect.Lists;

import java.util.List;

import melrirel.engine.Card;
import melrirel.engine.player.Player;

/**
 * Describes a deal of cards from the dealer to the board.
 * 
 *
 */
public class Deal extends Action {

    /**
     * Fixes how many board cards each round deals: three on the flop and one each on the turn and
     * river, five in all.
     */
    public enum Round {
       FLOP (3), TURN (1), RIVER (1);
       
       private int numCards;
       
       private Round(int numCards) {
           this.numCards = numCards;
       }

	/**
	 * @return the numCards
	 */
	public int getNumCards() {
		return numCards;
	}
       
    }

    private Round round;
    private List<Card> cards;
    private int potSize;
    
    public Deal(Round round, List<Card> cards, int potSize) {
        super(Player.DEALER);
        this.round = round;
        // Copies the caller's list, so later changes to that list do not alter this deal.
        this.cards = Lists.newArrayList(cards);
        this.potSize = potSize;
    }

    @Override
    public boolean isLegal(Action legal) {
        assert(false); //shouldn't be encountered
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + "[round=" + round + "]";
    }

    /**
     * @return the round
     */
    public Round getRound() {
        return round;
    }

    /**
     * @return the cards
     */
    public List<Card> getCards() {
        // Returns the internal copy itself, so changes made through it do alter this deal.
        return cards;
    }

    /**
     * @return the potSize
     */
    public int getPotSize() {
        return potSize;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Builds on the player hash and adds the round, matching equals, which compares exactly
        // those two.
        int result = super.hashCode();
        result = prime * result + ((round == null) ? 0 : round.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The base equals has already matched classes and players, so this cast cannot meet
        // another class.
        if (!super.equals(obj))
            return false;
        Deal other = (Deal) obj;
        
        // Cards and pot size are ignored, so two deals of the same round for the dealer are equal
        // even with different cards.
        if (round == other.round) {
            return true;
        }
        
        return false;
    }
    
}
