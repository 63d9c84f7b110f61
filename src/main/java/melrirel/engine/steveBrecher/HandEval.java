package melrirel.engine.steveBrecher;

/**
 * Values poker hands of five to seven cards. A hand is a long with one bit per card, bit
 * (suit-1)*16 + (rank-2) for suit 1 to 4 and rank 2 to 14 (ace), as HandEvaluator builds it.
 * The value is that of the best five cards: the category (0 high card up to 8 straight flush) in
 * bits 24-27 and below it the ranks that break ties, four bits each, most important first. A
 * stronger hand has a larger value and hands of equal strength have equal values.
 */
public final class HandEval {
	
	private HandEval(){ }
	
	private final static int HIGH_CARD = 0;
	private final static int PAIR = 1;
	private final static int TWO_PAIR = 2;
	private final static int THREE_OF_A_KIND = 3;
	private final static int STRAIGHT = 4;
	private final static int FLUSH = 5;
	private final static int FULL_HOUSE = 6;
	private final static int FOUR_OF_A_KIND = 7;
	private final static int STRAIGHT_FLUSH = 8;
	
	/** One bit for each of the four suits at the same rank. */
	private final static long ONE_RANK = 0x0001000100010001L;
	
	public static int hand5Eval(long hand){
		return eval(hand);
	}
	
	public static int hand6Eval(long hand){
		return eval(hand);
	}
	
	public static int hand7Eval(long hand){
		return eval(hand);
	}
	
	private static int eval(long hand){
		// Ranks below are 0 (deuce) to 12 (ace), one bit each in a 13-bit rank mask.
		int ranks = 0;
		int straightFlush = -1;
		int flush = -1;
		for(int suit = 0; suit < 4; suit++){
			int suited = (int)(hand >>> (16*suit)) & 0x1FFF;
			ranks |= suited;
			if(Integer.bitCount(suited) >= 5){
				straightFlush = Math.max(straightFlush, straightTop(suited));
				flush = Math.max(flush, top(suited, 5));
			}
		}
		if(straightFlush >= 0){
			return value(STRAIGHT_FLUSH, straightFlush);
		}
		
		// byCount[n] marks the ranks held exactly n times.
		int[] byCount = new int[5];
		for(int rank = 0; rank < 13; rank++){
			byCount[Long.bitCount(hand & (ONE_RANK << rank))] |= 1 << rank;
		}
		int pairs = byCount[2];
		int trips = byCount[3];
		
		if(byCount[4] != 0){
			int quad = highest(byCount[4]);
			return value(FOUR_OF_A_KIND, quad << 4 | top(without(ranks, quad), 1));
		}
		if(trips != 0){
			int trip = highest(trips);
			int rest = without(trips | pairs, trip);
			if(rest != 0){
				return value(FULL_HOUSE, trip << 4 | highest(rest));
			}
		}
		if(flush >= 0){
			return value(FLUSH, flush);
		}
		int straight = straightTop(ranks);
		if(straight >= 0){
			return value(STRAIGHT, straight);
		}
		if(trips != 0){
			int trip = highest(trips);
			return value(THREE_OF_A_KIND, trip << 8 | top(without(ranks, trip), 2));
		}
		if(Integer.bitCount(pairs) >= 2){
			int high = highest(pairs);
			int low = highest(without(pairs, high));
			return value(TWO_PAIR, high << 8 | low << 4 | top(without(without(ranks, high), low), 1));
		}
		if(pairs != 0){
			int pair = highest(pairs);
			return value(PAIR, pair << 12 | top(without(ranks, pair), 3));
		}
		return value(HIGH_CARD, top(ranks, 5));
	}
	
	private static int value(int category, int tieBreak){
		return category << 24 | tieBreak;
	}
	
	/** The rank of the top card of the best straight in a rank mask (3 for five-high), or -1. */
	private static int straightTop(int ranks){
		// Shift up one and copy the ace into bit 0 so that it also counts as the lowest card.
		int withLowAce = ranks << 1 | (ranks >> 12 & 1);
		for(int low = 9; low >= 0; low--){
			if((withLowAce >> low & 0x1F) == 0x1F){
				return low + 3;
			}
		}
		return -1;
	}
	
	/** The n highest ranks in a mask, four bits each, highest first (a missing rank gives 0). */
	private static int top(int ranks, int n){
		int packed = 0;
		for(int i = 0; i < n; i++){
			packed <<= 4;
			if(ranks != 0){
				int rank = highest(ranks);
				packed |= rank;
				ranks = without(ranks, rank);
			}
		}
		return packed;
	}
	
	private static int highest(int ranks){
		return 31 - Integer.numberOfLeadingZeros(ranks);
	}
	
	private static int without(int ranks, int rank){
		return ranks & ~(1 << rank);
	}
	
}
