package melrirel.engine;

import java.util.List;

/**
 * A playing card written as rank then suit, such as "As", "Td" or "2c". Ranks run 2 to 14 (ace)
 * and suits 1 to 4, the layout HandEvaluator packs into its bit mask.
 */
public class Card {
    private static final String RANKS = "23456789TJQKA";
    private static final String SUITS = "cdhs";

    private final int rank;
    private final int suit;

    public Card(String card) {
        this.rank = RANKS.indexOf(card.charAt(0)) + 2;
        this.suit = SUITS.indexOf(card.charAt(1)) + 1;
        if (card.length() != 2 || rank < 2 || suit < 1) {
            throw new IllegalArgumentException("Unexpected card: " + card);
        }
    }

    public int getRank() {
        return rank;
    }

    public int getSuit() {
        return suit;
    }

    /**
     * Each string holds one card or several run together, as Card.toString(List) writes them, so
     * "AsKd" gives two cards.
     */
    public static Card[] fromStrings(String... strings) {
        StringBuilder all = new StringBuilder();
        for (String string : strings) {
            all.append(string);
        }
        Card[] cards = new Card[all.length() / 2];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new Card(all.substring(2 * i, 2 * i + 2));
        }
        return cards;
    }

    /**
     * One token for several cards, such as "AsKd", so a packet field never holds a space.
     */
    public static String toString(List<Card> cards) {
        StringBuilder ret = new StringBuilder();
        for (Card card : cards) {
            ret.append(card);
        }
        return ret.toString();
    }

    @Override
    public String toString() {
        return "" + RANKS.charAt(rank - 2) + SUITS.charAt(suit - 1);
    }

    @Override
    public int hashCode() {
        return rank * 5 + suit;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Card))
            return false;
        Card other = (Card) obj;
        return rank == other.rank && suit == other.suit;
    }
}
