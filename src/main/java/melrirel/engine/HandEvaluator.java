/*
 * Scores poker hands of five to seven cards by packing them into one 64-bit mask for the HandEval
 * routine matching the count, and maps a score back to one of nine category names; main prints
 * scores for four sample hands.
 */
package melrirel.engine;

import melrirel.engine.steveBrecher.HandEval;

public final class HandEvaluator {
	
	private HandEvaluator(){ }
	
	public final static String HIGH_CARD = "High Card";
	public final static String PAIR = "Pair";
	public final static String TWO_PAIR = "Two Pair";
	public final static String THREE_OF_A_KIND = "Three of a Kind";
	public final static String STRAIGHT = "Straight";
	public final static String FLUSH = "Flush";
	public final static String FULL_HOUSE = "Full House";
	public final static String FOUR_OF_A_KIND = "Four of a Kind";
	public final static String STRAIGHT_FLUSH = "Straight Flush";
	
	final static String[] handRanks = {HIGH_CARD, PAIR, TWO_PAIR, THREE_OF_A_KIND, STRAIGHT, FLUSH, FULL_HOUSE, FOUR_OF_A_KIND, STRAIGHT_FLUSH};
	
	public static int value(Card[] cards){
		long hand = 0L;
		for(Card card : cards){	
			// Suit picks a 16-bit block and rank an offset within it: suit 2, rank 5 lands on bit
			// 16+3 = 19. A repeated card sets the same bit again, so it counts once.
			hand |= 1L << ((card.getSuit()-1)*16 + card.getRank()-2);
		}
		switch(cards.length){
			case 5: return HandEval.hand5Eval(hand);
			case 6: return HandEval.hand6Eval(hand);
			case 7: return HandEval.hand7Eval(hand);
			// Any other card count returns -1 without evaluating.
			default: return -1;
		}

	}
	
	public static String rank(int value){
		// Bits 24 to 27 of the score index handRanks, which runs from High Card to Straight Flush.
		return handRanks[(value>>24) & 15];
	}
	
	public static void main(String[] args){
		Card[] royalFlush = {new Card("As"), new Card("Ks"), new Card("Qs"), new Card("Js"), new Card("Ts")};
		Card[] fourKind = {new Card("Qc"), new Card("Qs"), new Card("Qd"), new Card("Qh"), new Card("5s"), new Card("3d"), new Card("2c") };
		Card[] onePair = {new Card("As"), new Card("6s"), new Card("2s"), new Card("5h"), new Card("2c"), new Card("3d") };
		Card[] nothing = {new Card("Kc"), new Card("Js"), new Card("Td"), new Card("8h"), new Card("5s"), new Card("3d"), new Card("2c") };
		System.out.println(value(royalFlush));
		System.out.println(value(fourKind));
		System.out.println(value(onePair));
		System.out.println(value(nothing));
	}

}
