package melrirel.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The 52 cards in shuffled order. A seeded deck always deals the same cards.
 */
public class Deck {
    private final List<Card> cards = new ArrayList<Card>();
    private final Random random;
    private int next = 0;

    public Deck() {
        this(new Random());
    }

    public Deck(int seed) {
        this(new Random(seed));
    }

    private Deck(Random random) {
        this.random = random;
        for (Card card : Card.fromStrings("2c3c4c5c6c7c8c9cTcJcQcKcAc", "2d3d4d5d6d7d8d9dTdJdQdKdAd",
                "2h3h4h5h6h7h8h9hThJhQhKhAh", "2s3s4s5s6s7s8s9sTsJsQsKsAs")) {
            cards.add(card);
        }
        shuffle(true);
    }

    /**
     * With all set, every card goes back into the deck; otherwise only the undrawn ones are mixed.
     */
    public void shuffle(boolean all) {
        if (all) {
            next = 0;
        }
        Collections.shuffle(cards.subList(next, cards.size()), random);
    }

    public Card[] drawCards(int n) {
        Card[] drawn = cards.subList(next, next + n).toArray(new Card[n]);
        next += n;
        return drawn;
    }
}
