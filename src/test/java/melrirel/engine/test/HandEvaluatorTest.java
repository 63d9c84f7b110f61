/*
 * Checks HandEvaluator.value on five to seven cards given as strings. Hands are checked two ways:
 * by the category that rank reads from a value, and by comparing values as ints. Hands that differ
 * only in unused cards or suits must get equal values.
 */
package melrirel.engine.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import melrirel.engine.Card;
import melrirel.engine.HandEvaluator;

public class HandEvaluatorTest {

	private static int value(String... cards) {
		return HandEvaluator.value(Card.fromStrings(cards));
	}

	@Test
	public void mainsHandsRankInFallingValue() {
		int straightFlush = value("As", "Ks", "Qs", "Js", "Ts");
		int fourOfAKind = value("Qc", "Qs", "Qd", "Qh", "5s", "3d", "2c");
		int pair = value("As", "6s", "2s", "5h", "2c", "3d");
		int highCard = value("Kc", "Js", "Td", "8h", "5s", "3d", "2c");
		assertEquals(HandEvaluator.STRAIGHT_FLUSH, HandEvaluator.rank(straightFlush));
		assertEquals(HandEvaluator.FOUR_OF_A_KIND, HandEvaluator.rank(fourOfAKind));
		assertEquals(HandEvaluator.PAIR, HandEvaluator.rank(pair));
		assertEquals(HandEvaluator.HIGH_CARD, HandEvaluator.rank(highCard));
		assertTrue(straightFlush > fourOfAKind && fourOfAKind > pair && pair > highCard);
	}

	@Test
	public void bestFiveCardsDecideAndSuitsTie() {
		// the ace-low straight is the lowest straight, but beats three aces
		int wheel = value("Ah", "2c", "3d", "4s", "5h", "Kd", "Kc");
		assertEquals(HandEvaluator.STRAIGHT, HandEvaluator.rank(wheel));
		// The wheel loses to the six-high straight that uses the same other cards.
		assertTrue(wheel < value("2c", "3d", "4s", "5h", "6h", "Kd", "Kc"));
		assertTrue(wheel > value("Ah", "Ac", "Ad", "4s", "9h", "Kd", "Qc"));
		// two pair on a paired board: the best kicker counts, the sixth and seventh cards do not
		assertTrue(value("Qh", "Qd", "9c", "9s", "2d", "Ac", "3h") > value("Qh", "Qd", "9c", "9s", "2d", "Kc", "Jh"));
		assertEquals(value("Qh", "Qd", "9c", "9s", "2d", "Ac", "3h"), value("Qh", "Qd", "9c", "9s", "2d", "As", "4h"));
		// A low flush beats an ace-high straight, and below that a full house beats a flush.
		assertTrue(value("2h", "7h", "9h", "Jh", "Kh") > value("Ac", "Kd", "Qs", "Jh", "Tc"));
		assertTrue(value("3h", "3d", "3c", "2s", "2d") > value("Ah", "Kh", "9h", "7h", "5h"));
	}
}
