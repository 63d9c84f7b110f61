package melrirel.engine;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * The community cards dealt so far in a hand.
 */
public class Board {
    private final List<Card> cards = Lists.newArrayList();

    public void addCards(List<Card> newCards) {
        cards.addAll(newCards);
    }

    public List<Card> getCards() {
        return cards;
    }

    public int size() {
        return cards.size();
    }

    public int getNumCards() {
        return cards.size();
    }

    /**
     * The cards separated by spaces, such as "Ah 2d Ts".
     */
    @Override
    public String toString() {
        return Joiner.on(" ").join(cards);
    }
}
