/*
 * Holds a player's private cards as a list, built either from existing Card objects or from card
 * strings, and compares two holdings by that list.
 */
package melrirel.engine;

import com.google.common.collect.Lists;

import java.util.List;

public class HoleCards {
    public static final int MAX_HOLE_CARDS = 2;
    private List<Card> cards;

    public HoleCards(List<Card> cards) {
        // Keeps the caller's list itself, so later changes to that list show through here.
        this.cards = cards;
    }

    public HoleCards(String... strings) {
        this.cards = Lists.newArrayList(Card.fromStrings(strings));
    }

    public List<Card> getCards() {
        return cards;
    }

    public int numCards() {
        return cards.size();
    }

    public String toString() {
        return cards.toString();
    }

    public boolean containsCard(Card card) {
        return cards.contains(card);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cards == null) ? 0 : cards.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        HoleCards other = (HoleCards) obj;
        // List equality is order-sensitive, so the same two cards in swapped order are not equal;
        // hashCode uses the same list, keeping the two consistent.
        return cards.equals(other.cards);
    }
	
}
