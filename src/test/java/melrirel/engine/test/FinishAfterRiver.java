/*
 * Plays three-seat hands on stacked decks, so every showdown has a known result. With cardSet1's
 * hole cards on the Qh Qd Jc Js Jh board, two's queens make four of a kind, three's aces make
 * jacks full of aces and one's kings make jacks full of kings. So two beats three, and three beats
 * one, wherever they meet. Each test queues every seat's responses on its client, builds a Table
 * directly or through afterFirstHand, and calls play. It then compares viewActions with a
 * hand-written log and, in some tests, the bankrolls. The static parameters are shared by all
 * tests, so resetParameters runs before each one.
 */
package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.util.List;

import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.Test;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.Deal.Round;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;

/**
 * Each test plays one hand for three seats from a stacked deck and compares the whole action log.
 * Tests that need uneven stacks play a first hand to set them up (see BasicTest.afterFirstHand).
 * Once betting can no longer go on, the remaining streets are dealt with no actions and the hand
 * goes straight to showdown.
 */
public class FinishAfterRiver extends BasicTest {
	
	/**
	 * Deck for the first hand of every afterFirstHand call except AllIn4's, and for the hand under
	 * test everywhere except sidePot, sidePot1 and tieForPot.
	 */
	private static final Card[] cardSet1;
	/**
	 * Built once from cardSet1 and handed to the Tables that tests build without a first hand;
	 * tieForPot shadows it with its own local list.
	 */
	private static final List<Card[]> decks;
	/**
	 * Shared by every test and changed by everyAllIn, which sets startingStack, so resetParameters
	 * must restore it before each test.
	 */
	private static final Parameters parameters;
	static {
		// In the hand under test the cards are dealt in order with no burn cards, as the expected
		// logs show. Positions 0 to 2 give one, two and three their first hole card, 3 to 5 their
		// second, 6 to 8 the flop, 9 the turn and 10 the river.
		cardSet1 = Card.fromStrings("Kc", "Qc", "Ac", "Ks", "Qs", "As", "Qh", "Qd", "Jc", "Js", "Jh");
		decks = cardsToDeckList(cardSet1);
		parameters = new Parameters();
		// Only one hand is played, unless a test plays a first hand with afterFirstHand, so
		// viewActions() holds the log of the hand under test.
		parameters.numHands = 1;
	}
	
	/**
	 * Tests that change the shared parameters get them back at their defaults before the next
	 * test.
	 */
	@Before public void resetParameters() {
		// The static block runs once per class, so a value one test changed would otherwise carry
		// into the next test.
		parameters.numHands = 1;
		// Reads the default from a fresh Parameters instead of repeating its number, undoing
		// everyAllIn's startingStack of 6.
		parameters.startingStack = new Parameters().startingStack;
	}
	
	/**
	 * Nobody folds or runs short, so all four streets get their turns and the river raises are
	 * settled at showdown, where two's four queens take the single pot.
	 */
	@Test public void simpleRaises() {
		// Equal deep stacks, so the river raises to 4 * BB stay plain raises and calls, with no
		// Refund or side pot in the log.
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);
		
		// Preflop one acts first, then two in the small blind, then three in the big blind, whose
		// check closes the round. From the flop on, two acts first. Each client's responses are
		// queued in the order that seat will be asked.
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Check(three));
		
		// Flop
		clientTwo.addActionResponses(new Check(two));
		clientThree.addActionResponses(new Check(three));
		clientOne.addActionResponses(new Check(one));
		
		// Turn
		clientTwo.addActionResponses(new Check(two));
		clientThree.addActionResponses(new Check(three));
		clientOne.addActionResponses(new Check(one));
		
		// River
		clientTwo.addActionResponses(new Bet(two, BB));
		// Amounts are the seat's total for the street, not the step added. Two bets BB, three
		// raises to 2 * BB, one to 3 * BB and two to 4 * BB, and both calls bring the others to 4
		// * BB. The pot is 3 * BB preflop plus 3 × 4 * BB = 15 * BB, the Win below.
		clientThree.addActionResponses(new Raise(three, 2 * BB));
		clientOne.addActionResponses(new Raise(one, 3 * BB));
		clientTwo.addActionResponses(new Raise(two, 4 * BB));
		clientThree.addActionResponses(new Call(three, 4*BB));
		clientOne.addActionResponses(new Call(one, 4*BB));
		
		// Every seat still in shows, in seat order one, two, three; one Win follows, since all
		// three put in the same amount.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB),
				new Call(two, BB),
				new Check(three),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Check(two),
				new Check(three),
				new Check(one),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Check(two),
				new Check(three),
				new Check(one),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Bet(two, BB),
				new Raise(three, 2 * BB),
				new Raise(one, 3 * BB),
				new Raise(two, 4 * BB),
				new Call(three, 4 * BB),
				new Call(one, 4 * BB),
				new Show(one, new HoleCards("Kc", "Ks")),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, 15 * BB));
		
		// No first hand here, so the single hand played is the one under test.
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		
		// The three asserted bankrolls sum to zero, as they do in every test here that checks
		// them.
		assertEquals(-50, one.getBankroll());
		assertEquals(100, two.getBankroll());
		assertEquals(-50, three.getBankroll());
		
		// List equality, so the order of every logged action matters, not only which actions
		// appear.
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Checks that a raise nobody can match is handed back. Three can only call short, one folds,
	 * and two's unmatched BB returns as a Refund before the flop.
	 */
	@Test public void refundMechanic() {
		// First hand (see afterFirstHand): two folds, three raises to 3 * BB and then to 17 * BB,
		// and folds to one's all-in, leaving one 74, two 40 and three 6.
		clientTwo.addActionResponses(new Fold(two));
		clientThree.addActionResponses(new Raise(three, 3 * BB));
		clientOne.addActionResponses(new Raise(one, 9 * BB));
		clientThree.addActionResponses(new Raise(three, 17 * BB));
		clientOne.addActionResponses(new Raise(one, 20 * BB));
		clientThree.addActionResponses(new Fold(three));
		
		// The hand under test: one calls, two raises to 4 * BB, three calls only to 3 * BB and is
		// all in, and one folds.
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Raise(two, 4 * BB));
		clientThree.addActionResponses(new Call(three, 3 * BB));
		clientOne.addActionResponses(new Fold(one));
		
		// The Refund follows one's fold, once preflop betting is closed. With one out and three
		// all in, nobody can bet again, so the board runs out bare. The pot is one's BB plus 3 *
		// BB each from two and three = 7 * BB, won by two's four queens over three's aces full.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB), 
				new Raise(two, 4 * BB),
				new Call(three, 3 * BB),
				new Fold(one),
				new Refund(two, BB),				
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),								
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, 7 * BB));
		
		// Arguments are the parameters, the stack each seat starts the first hand with, the deck
		// for the first hand and the deck for the hand under test. The hole cards in AllIn4 and
		// sidePot show which deck is which.
		Table table = afterFirstHand(parameters, 40, cardSet1, cardSet1);
		table.play();
		
		assertEquals(100, one.getBankroll());
		assertEquals(-20, two.getBankroll());
		assertEquals(-80, three.getBankroll());
		
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Three's big blind puts it all in, so no response is queued for three in this hand. Once one
	 * calls and two folds, no betting is left.
	 */
	@Test public void PostAllIn() {
		// First hand (see afterFirstHand): two folds, three raises to 3 * BB and folds to one's
		// all-in, leaving one 14, two 8 and three 2.
		clientTwo.addActionResponses(new Fold(two));
		clientThree.addActionResponses(new Raise(three, 3 * BB));
		clientOne.addActionResponses(new Raise(one, 4 * BB));
		clientThree.addActionResponses(new Fold(three));
		
		// The only responses for the hand under test; the first four above are consumed by the
		// first hand.
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Fold(two));
		
		// The pot is two's dead BB/2 plus BB each from one and three = 2 * BB + BB/2. Three's aces
		// full beat one's kings full, and two, having folded, does not show.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB), 
				new Fold(two),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),								
				new Show(one, new HoleCards("Kc", "Ks")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(three, 2 * BB + BB/2));
		
		Table table = afterFirstHand(parameters, 8, cardSet1, cardSet1);
		table.play();
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Three has too little for the big blind and posts only BB/2. One's call to BB is therefore
	 * half unmatched, and that half comes back as a Refund.
	 */
	@Test public void PostAllIn2() {
		// First hand (see afterFirstHand): two folds, three raises to 3 * BB and folds to one's
		// all-in, leaving one 13, two 7 and three 1.
		clientTwo.addActionResponses(new Fold(two));
		clientThree.addActionResponses(new Raise(three, 3 * BB));
		// One's raise to 7 is its whole starting stack, the 7 passed to afterFirstHand below.
		clientOne.addActionResponses(new Raise(one, 7));
		clientThree.addActionResponses(new Fold(three));
		
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Fold(two));
		
		// Post(three, BB/2) is the short big blind. After one's extra BB/2 is refunded, the pot is
		// BB/2 from each seat = BB + BB/2, and three's aces full take it.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB/2),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB), 
				new Fold(two),
				new Refund(one, BB/2),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),								
				new Show(one, new HoleCards("Kc", "Ks")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(three, BB + BB/2));
		
		Table table = afterFirstHand(parameters, 7, cardSet1, cardSet1);
		table.play();
		assertEquals(expected, table.viewActions());
	}
	
	
	/**
	 * Two is all in on its BB/2 small blind. A main pot of BB/2 from each seat is split off while
	 * one and three keep betting for a side pot.
	 */
	@Test public void PostAllIn3() {
		// First hand (see afterFirstHand): two opens to 7, three folds, and two folds to one's
		// all-in, leaving one 16, two 1 and three 7.
		clientTwo.addActionResponses(new Raise(two, 7));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Raise(one, 4 * BB));
		clientTwo.addActionResponses(new Fold(two));
		
		// No response is queued for two in this hand. After the flop three acts first, because
		// two, being all in, is skipped.
		clientOne.addActionResponses(new Call(one, BB));
		clientThree.addActionResponses(new Check(three));	
		clientThree.addActionResponses(new Check(three));	
		clientOne.addActionResponses(new Check(one));
		clientThree.addActionResponses(new Check(three));	
		clientOne.addActionResponses(new Check(one));
		// The river bet and call feed only the side pot, which two cannot win.
		clientThree.addActionResponses(new Bet(three, BB));	
		clientOne.addActionResponses(new Call(one, BB));
		
		// The main pot is BB/2 × 3 = BB + BB/2, won by two's four queens. The side pot is one's
		// and three's other BB/2 preflop plus BB each on the river = 3 * BB, won by three's aces
		// full. The main-pot Win is logged first.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB), 
				new Check(three),				
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Check(three),
				new Check(one),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Check(three),
				new Check(one),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),	
				new Bet(three, BB),
				new Call(one, BB),
				new Show(one, new HoleCards("Kc", "Ks")),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),				
				new Win(two, BB + BB/2),
				new Win(three, 3 * BB));
		
		Table table = afterFirstHand(parameters, 8, cardSet1, cardSet1);
		table.play();
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Same short small blind as PostAllIn3, but one folds at once. Three's big blind is matched
	 * only to BB/2, so its other BB/2 is refunded and the hand goes straight to showdown.
	 */
	@Test public void PostAllIn4() {
		// First hand (see afterFirstHand): two opens to 7, three folds, and two folds to one's
		// all-in, leaving one 16, two 1 and three 7.
		clientTwo.addActionResponses(new Raise(two, 7));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Raise(one, 4 * BB));
		clientTwo.addActionResponses(new Fold(two));
		
		clientOne.addActionResponses(new Fold(one));
		
		// The pot is BB/2 from two plus the BB/2 three keeps in = BB, won by two.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Fold(one),
				new Refund(three, BB/2),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, BB));
		
		Table table = afterFirstHand(parameters, 8, cardSet1, cardSet1);
		table.play();
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Two runs out of chips calling on the flop for less than three's raise. Three's excess 2 * BB
	 * returns, and the turn and river are dealt without betting.
	 */
	@Test public void allIn1() {
		// First hand (see afterFirstHand): two opens, one re-raises, two raises to 15 * BB and
		// folds to one's all-in, leaving one 71, two 10 and three 39.
		clientTwo.addActionResponses(new Raise(two, 7));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Raise(one, 6 * BB));
		clientTwo.addActionResponses(new Raise(two, 15 * BB));
		clientOne.addActionResponses(new Raise(one, 20 * BB));
		clientTwo.addActionResponses(new Fold(two));
		
		// Preflop one and two call to BB and three checks, leaving 3 * BB in the pot.
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Check(three));
		
		// Flop
		clientTwo.addActionResponses(new Bet(two, 3 * BB));
		clientThree.addActionResponses(new Raise(three, 6 * BB));
		clientOne.addActionResponses(new Fold(one));
		// Two's call reaches only 4 * BB against three's 6 * BB. Two is all in, and the 2 * BB
		// difference is the Refund in the log.
		clientTwo.addActionResponses(new Call(two, 4 * BB));
				
		// The pot is 3 * BB plus 4 * BB each from two and three = 11 * BB. With one folded and two
		// all in, three has nobody to bet against, so the last streets carry no actions.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB),
				new Call(two, BB),
				new Check(three),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Bet(two, 3 * BB),
				new Raise(three, 6 * BB),
				new Fold(one),
				new Call(two, 4 * BB),
				new Refund(three, 2 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, 11 * BB));
		
		Table table = afterFirstHand(parameters, 40, cardSet1, cardSet1);
		table.play();
		
		assertEquals(100, one.getBankroll());
		assertEquals(-80, two.getBankroll());
		assertEquals(-20, three.getBankroll());
		
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Same first hand as allIn1, but two's chips run out over two streets: up to 3 * BB + BB/2 on
	 * the flop, then BB/2 on the turn. Only the river is dealt without action.
	 */
	@Test public void allIn3() {
		// First hand (see afterFirstHand): two opens, one re-raises, two raises to 15 * BB and
		// folds to one's all-in, leaving one 71, two 10 and three 39.
		clientTwo.addActionResponses(new Raise(two, 7));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Raise(one, 6 * BB));
		clientTwo.addActionResponses(new Raise(two, 15 * BB));
		clientOne.addActionResponses(new Raise(one, 20 * BB));
		clientTwo.addActionResponses(new Fold(two));
		
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Check(three));
		
		// Flop
		clientTwo.addActionResponses(new Bet(two, BB));
		clientThree.addActionResponses(new Raise(three, 3 * BB + BB/2));
		clientOne.addActionResponses(new Fold(one));
		clientTwo.addActionResponses(new Call(two, 3 * BB + BB/2));
		
		// Turn
		clientTwo.addActionResponses(new Bet(two, BB/2));
		// Three calls exactly BB/2, so nothing is left over to refund.
		clientThree.addActionResponses(new Call(three, BB/2));
				
		// The pot is 3 * BB + 2 × (3 * BB + BB/2) + 2 × BB/2 = 11 * BB, the same total allIn1
		// reaches in one street.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB),
				new Call(two, BB),
				new Check(three),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Bet(two, BB),
				new Raise(three, 3 * BB + BB/2),
				new Fold(one),
				new Call(two, 3 * BB + BB/2),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Bet(two, BB/2),
				new Call(three, BB/2),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, 11 * BB));
		
		Table table = afterFirstHand(parameters, 40, cardSet1, cardSet1);
		table.play();
		
		assertEquals(100, one.getBankroll());
		assertEquals(-80, two.getBankroll());
		assertEquals(-20, three.getBankroll());
		
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Here two raises all in to 4 * BB over three's 3 * BB bet, and three calls that exactly.
	 * Unlike allIn1, no Refund appears.
	 */
	@Test public void allIn2() {
		// First hand (see afterFirstHand): two opens, one re-raises, two raises to 15 * BB and
		// folds to one's all-in, leaving one 71, two 10 and three 39.
		clientTwo.addActionResponses(new Raise(two, 7));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Raise(one, 6 * BB));
		clientTwo.addActionResponses(new Raise(two, 15 * BB));
		clientOne.addActionResponses(new Raise(one, 20 * BB));
		clientTwo.addActionResponses(new Fold(two));
		
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Check(three));
		
		// Flop
		clientTwo.addActionResponses(new Check(two));
		clientThree.addActionResponses(new Bet(three, 3 * BB));
		clientOne.addActionResponses(new Fold(one));
		clientTwo.addActionResponses(new Raise(two, 4 * BB));
		clientThree.addActionResponses(new Call(three, 4 * BB));		
				
		// The pot is 3 * BB + 2 × 4 * BB = 11 * BB, won by two.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB),
				new Call(two, BB),
				new Check(three),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Check(two),
				new Bet(three, 3 * BB),
				new Fold(one),
				new Raise(two, 4 * BB),
				new Call(three, 4 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, 11 * BB));
		
		Table table = afterFirstHand(parameters, 40, cardSet1, cardSet1);
		table.play();
		
		assertEquals(100, one.getBankroll());
		assertEquals(-80, two.getBankroll());
		assertEquals(-20, three.getBankroll());
		
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * All three seats go all in preflop with one raise and two calls. The flop, turn and river
	 * follow with no actions at all.
	 */
	@Test public void everyAllIn() {
		// Applies to this test only; resetParameters restores the default before the next one.
		parameters.startingStack = 6;
		
		// No later response is queued for any seat, so these three actions end the betting for the
		// hand.
		clientOne.addActionResponses(new Raise(one, 3 * BB));
		clientTwo.addActionResponses(new Call(two, 3 * BB));
		clientThree.addActionResponses(new Call(three, 3 * BB));
		
		
		// The pot is 3 × 3 * BB = 9 * BB. With equal stacks there is only one pot, and two's four
		// queens take it.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Raise(one, 3 * BB),
				new Call(two, 3 * BB),
				new Call(three, 3 * BB),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Show(one, new HoleCards("Kc", "Ks")),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, 9 * BB));
		
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Three goes all in short preflop, which makes a main pot of 2 * BB from each seat. One and
	 * two keep betting for a side pot until one runs out on the turn, and two wins both pots.
	 */
	@Test public void twoAllIn (){
	 // First hand (see afterFirstHand): two opens, three re-raises to 4 * BB, one folds, and
	 // three folds to two's all-in, leaving one 10, two 22 and three 4.
	 clientTwo.addActionResponses(new Raise(two, 2 * BB));
	 clientThree.addActionResponses(new Raise(three, 4 * BB));
	 clientOne.addActionResponses(new Fold(one));
	 clientTwo.addActionResponses(new Raise(two, 6 * BB));
	 clientThree.addActionResponses(new Fold(three));
	 
	 // Two matches one's 3 * BB, so their extra BB over three's 2 * BB is not refunded; it starts
	 // a side pot instead.
	 clientOne.addActionResponses(new Raise(one, 3 * BB));
	 clientTwo.addActionResponses(new Call(two, 3 * BB));
	 clientThree.addActionResponses(new Call(three, 2 * BB));
	 
	 clientTwo.addActionResponses(new Check(two));
	 clientOne.addActionResponses(new Check(one));
	 // One's call uses its last chips, so the river is dealt with no actions.
	 clientTwo.addActionResponses(new Bet(two, 2 * BB));
	 clientOne.addActionResponses(new Call(one, 2 * BB));
	 
	 // The main pot is 2 * BB × 3 = 6 * BB. The side pot is one's and two's extra BB preflop plus
	 // 2 * BB each on the turn = 6 * BB. Two wins both, the main pot first.
	 List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Raise(one, 3 * BB),
				new Call(two, 3 * BB),
				new Call(three, 2 * BB),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),				
				new Check(two),
				new Check(one),				
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Bet(two, 2 * BB),
				new Call(one, 2 * BB),				
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Show(one, new HoleCards("Kc", "Ks")),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, 6 * BB),
				new Win(two, 6 * BB));
		
		Table table = afterFirstHand(parameters, 12, cardSet1, cardSet1);
		table.play();
		
		assertEquals(-20, one.getBankroll());
		assertEquals(100, two.getBankroll());
		assertEquals(-80, three.getBankroll());
		
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Three has nothing left after the first hand. The blinds fall to one and two, and three is
	 * still dealt cards but neither posts nor shows.
	 */
	@Test public void AllIn4() {
		// First hand (see afterFirstHand), dealt so that two holds the queens: two and three are
		// all in and one folds. Two's four queens beat three's kings, leaving one 2, two 10 and
		// three 0.
		Card[] firstHand = Card.fromStrings("Qc", "Kc", "Ac", "Qs", "Ks", "As", "Qh", "Qd", "Jc", "Js", "Jh");
		clientTwo.addActionResponses(new Raise(two, 2 * BB));
		clientThree.addActionResponses(new Call(three, 2 * BB));
		clientOne.addActionResponses(new Fold(one));
		
		// One's only response in this hand. After its call, two, the only other seat in the hand,
		// gets no turn.
		clientOne.addActionResponses(new Call(one, BB));		
		
		// The pot is BB from each of one and two = 2 * BB, won by two's four queens over one's
		// kings full.
		List<Action> expected = Lists.newArrayList(
				new Post(one, BB/2),
				new Post(two, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB),								
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),								
				new Show(one, new HoleCards("Kc", "Ks")),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Win(two, 2 * BB));
		
		// firstHand deals only the first hand; the hand under test comes from cardSet1, which
		// gives one Kc Ks.
		Table table = afterFirstHand(parameters, 4, firstHand, cardSet1);
		table.play();
		
		assertEquals(-20, one.getBankroll());
		assertEquals(100, two.getBankroll());
		assertEquals(-80, three.getBankroll());
		
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Neither blind has a response queued for this hand, so one's call to BB ends the betting, and
	 * the chips split into a main pot and a side pot.
	 */
	@Test public void AllIn5() {
		// First hand (see afterFirstHand): two calls, three folds, and two folds to one's all-in
		// raise, leaving one 6, two 1 and three 2.
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Raise(one, 3));
		clientTwo.addActionResponses(new Fold(two));
		
		clientOne.addActionResponses(new Call(one, BB));		
		
		// The main pot is BB/2 × 3 = BB + BB/2, to two. The side pot is one's and three's other
		// BB/2 = BB, to three's aces full over one's kings full.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB),								
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),								
				new Show(one, new HoleCards("Kc", "Ks")),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, BB + BB/2),
				new Win(three, BB));
		
		// Starting stack 3, so one's first-hand raise to 3 is its whole stack.
		Table table = afterFirstHand(parameters, 3, cardSet1, cardSet1);
		table.play();
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * As AllIn5, but one folds, leaving only two and three, and two's BB/2 sets how much of
	 * three's big blind stays in.
	 */
	@Test public void AllIn6() {
		// First hand (see afterFirstHand): two calls, three folds, and two folds to one's all-in
		// raise, leaving one 6, two 1 and three 2.
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Raise(one, 3));
		clientTwo.addActionResponses(new Fold(two));
		
		clientOne.addActionResponses(new Fold(one));		
		
		// Three gets back the BB/2 two could not match. Two's BB/2 and three's remaining BB/2 make
		// the pot of BB that two wins.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Fold(one),
				new Refund(three, BB/2),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Show(two, new HoleCards("Qc", "Qs")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(two, BB));
		
		Table table = afterFirstHand(parameters, 3, cardSet1, cardSet1);
		table.play();
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Two's raise to 4 * BB on the flop is all it has, which caps the main pot at 15 * BB. One and
	 * three keep betting for a side pot, and one holds the best hand, so it takes both.
	 */
	@Test public void sidePot() {
		// Same card swap as in AllIn4, used here for the hand under test, so one gets the queens
		// and two the kings.
		Card[] cardSet = Card.fromStrings("Qc", "Kc", "Ac", "Qs", "Ks", "As", "Qh", "Qd", "Jc", "Js", "Jh");
		// First hand (see afterFirstHand): two opens, one re-raises, two raises to 15 * BB and
		// folds to one's all-in, leaving one 71, two 10 and three 39.
		clientTwo.addActionResponses(new Raise(two, 7));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Raise(one, 6 * BB));
		clientTwo.addActionResponses(new Raise(two, 15 * BB));
		clientOne.addActionResponses(new Raise(one, 20 * BB));
		clientTwo.addActionResponses(new Fold(two));
		
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Check(three));
		
		// Flop
		clientTwo.addActionResponses(new Check(two));
		clientThree.addActionResponses(new Bet(three, 3 * BB));
		clientOne.addActionResponses(new Call(one, 3 * BB));
		// Two raises with its last chips. After three and one call, two takes no part in the turn
		// and river betting.
		clientTwo.addActionResponses(new Raise(two, 4 * BB));
		clientThree.addActionResponses(new Call(three, 4 * BB));		
		clientOne.addActionResponses(new Call(one, 4 * BB));
		
		// Turn
		clientThree.addActionResponses(new Check(three));
		clientOne.addActionResponses(new Check(one));
		
		// River
		clientThree.addActionResponses(new Bet(three, BB));
		clientOne.addActionResponses(new Call(one, BB));		
				
		// The main pot is 3 * BB + 3 × 4 * BB = 15 * BB among all three. The side pot is BB each
		// from three and one on the river = 2 * BB, which only they contest.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Qc", "Qs")),
				new DealHoleCards(two, new HoleCards("Kc", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB),
				new Call(two, BB),
				new Check(three),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Check(two),
				new Bet(three, 3 * BB),
				new Call(one, 3 * BB),
				new Raise(two, 4 * BB),
				new Call(three, 4 * BB),
				new Call(one, 4 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Check(three),
				new Check(one),				
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Bet(three, BB),
				new Call(one, BB),				
				new Show(one, new HoleCards("Qc", "Qs")),
				new Show(two, new HoleCards("Kc", "Ks")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(one, 15 * BB),
				new Win(one, 2 * BB)); // side pot
		
		// cardSet1 deals the first hand and cardSet the hand under test.
		Table table = afterFirstHand(parameters, 40, cardSet1, cardSet);
		table.play();
		
		assertEquals(100, one.getBankroll());
		assertEquals(-80, two.getBankroll());
		assertEquals(-20, three.getBankroll());
		
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Same first hand and flop as sidePot, but one folds on the river. Three wins the main pot
	 * over two's kings full and takes the side pot uncontested.
	 */
	@Test public void sidePot1() {
		Card[] cardSet = Card.fromStrings("Qc", "Kc", "Ac", "Qs", "Ks", "As", "Qh", "Qd", "Jc", "Js", "Jh");
		// First hand (see afterFirstHand): two opens, one re-raises, two raises to 15 * BB and
		// folds to one's all-in, leaving one 71, two 10 and three 39.
		clientTwo.addActionResponses(new Raise(two, 7));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Raise(one, 6 * BB));
		clientTwo.addActionResponses(new Raise(two, 15 * BB));
		clientOne.addActionResponses(new Raise(one, 20 * BB));
		clientTwo.addActionResponses(new Fold(two));
		
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Check(three));
		
		// Flop
		clientTwo.addActionResponses(new Check(two));
		clientThree.addActionResponses(new Bet(three, 3 * BB));
		clientOne.addActionResponses(new Call(one, 3 * BB));
		clientTwo.addActionResponses(new Raise(two, 4 * BB));
		clientThree.addActionResponses(new Call(three, 4 * BB));		
		clientOne.addActionResponses(new Call(one, 4 * BB));
		
		// Turn
		clientThree.addActionResponses(new Bet(three, BB));
		clientOne.addActionResponses(new Call(one, BB));	
		
		// River
		clientThree.addActionResponses(new Bet(three, BB));
		// One's fold leaves three alone in the side pot, so one has no Show below.
		clientOne.addActionResponses(new Fold(one));		
				
		// The side pot of 3 * BB is BB each from three and one on the turn plus three's river bet
		// of BB that one folded to. The main pot of 15 * BB goes to three's aces full over two's
		// kings full.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Qc", "Qs")),
				new DealHoleCards(two, new HoleCards("Kc", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB),
				new Call(two, BB),
				new Check(three),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Check(two),
				new Bet(three, 3 * BB),
				new Call(one, 3 * BB),
				new Raise(two, 4 * BB),
				new Call(three, 4 * BB),
				new Call(one, 4 * BB),
				new Deal(Round.TURN, getCards("Js"), 3 * BB),
				new Bet(three, BB),
				new Call(one, BB),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Bet(three, BB),
				new Fold(one),
				new Show(two, new HoleCards("Kc", "Ks")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(three, 15 * BB),
				new Win(three, 3 * BB));
		
		Table table = afterFirstHand(parameters, 40, cardSet1, cardSet);
		table.play();
		
		assertEquals(expected, table.viewActions());
	}
		
	/**
	 * Two folds its small blind preflop. Its BB/2 stays in the pot, and it has no part in later
	 * streets or the showdown.
	 */
	@Test public void earlyFold() {
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);
		
		clientOne.addActionResponses(new Call(one, BB));		
		// With two gone, three, the big blind, acts first on every later street, as the log shows.
		clientTwo.addActionResponses(new Fold(two));
		clientThree.addActionResponses(new Check(three));
		
		// Flop
		clientThree.addActionResponses(new Check(three));
		clientOne.addActionResponses(new Check(one));
		
		// Turn
		clientThree.addActionResponses(new Check(three));
		clientOne.addActionResponses(new Check(one));
		
		// River
		clientThree.addActionResponses(new Bet(three, 2*BB));
		// One raises three's 2 * BB to 4 * BB, and three calls to the same total.
		clientOne.addActionResponses(new Raise(one, 4 * BB));
		clientThree.addActionResponses(new Call(three, 4*BB));
				
		// The pot is two's BB/2 plus BB each from one and three preflop, plus 4 * BB each on the
		// river = 10 * BB + BB/2. Three's aces full beat one's kings full.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "Ks")),
				new DealHoleCards(two, new HoleCards("Qc", "Qs")),
				new DealHoleCards(three, new HoleCards("Ac", "As")),
				new Call(one, BB),
				new Fold(two),
				new Check(three),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB + BB/2),
				new Check(three),
				new Check(one),				
				new Deal(Round.TURN, getCards("Js"), 3 * BB + BB/2),
				new Check(three),
				new Check(one),				
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB + BB/2),
				new Bet(three, 2 * BB),
				new Raise(one, 4 * BB),
				new Call(three, 4 * BB),				
				new Show(one, new HoleCards("Kc", "Ks")),
				new Show(three, new HoleCards("Ac", "As")),
				new Win(three, 10 * BB + BB/2));
		
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		
		assertEquals(-80, one.getBankroll());
		assertEquals(-20, two.getBankroll());
		assertEquals(100, three.getBankroll());
		
		assertEquals(expected, table.viewActions());
	}
	
	/**
	 * Every street is checked through and all three seats make the same hand, so the pot is split
	 * with Tie actions instead of a Win.
	 */
	@Test public void tieForPot() {
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);
		
		// Deals one Kc As, two Ad Ks and three Ac Kd, then a board of four queens and Jh. Every
		// seat plays the four queens with an ace kicker, so no hand is better.
		Card[] cardSet = Card.fromStrings("Kc", "Ad", "Ac", "As", "Ks", "Kd", "Qh", "Qd", "Qc", "Qs", "Jh");
		// A local list that shadows the static decks, so only this test uses these cards.
		List<Card[]> decks = cardsToDeckList(cardSet);
		
		clientOne.addActionResponses(new Call(one, BB));		
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Check(three));
		
		// Flop
		clientTwo.addActionResponses(new Check(two));
		clientThree.addActionResponses(new Check(three));
		clientOne.addActionResponses(new Check(one));
		
		// Turn
		clientTwo.addActionResponses(new Check(two));
		clientThree.addActionResponses(new Check(three));
		clientOne.addActionResponses(new Check(one));
		
		// River
		clientTwo.addActionResponses(new Check(two));
		clientThree.addActionResponses(new Check(three));
		clientOne.addActionResponses(new Check(one));
				
		// The pot of 3 * BB splits evenly into one Tie of BB per seat, with no remainder.
		List<Action> expected = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Call(one, BB),
				new Call(two, BB),
				new Check(three),
				new Deal(Round.FLOP, getCards("Qh", "Qd", "Qc"), 3 * BB),
				new Check(two),
				new Check(three),
				new Check(one),				
				new Deal(Round.TURN, getCards("Qs"), 3 * BB),
				new Check(two),
				new Check(three),
				new Check(one),
				new Deal(Round.RIVER, getCards("Jh"), 3 * BB),
				new Check(two),
				new Check(three),
				new Check(one),
				new Show(one, new HoleCards("Kc", "As")), 
				new Show(two, new HoleCards("Ad", "Ks")), 
				new Show(three, new HoleCards("Ac", "Kd")), 
				new Tie(one, BB),
				new Tie(two, BB),
				new Tie(three, BB));
		
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		
		// Each seat paid BB in and got BB back, so every bankroll stays at 0.
		assertEquals(0, one.getBankroll());
		assertEquals(0, two.getBankroll());
		assertEquals(0, three.getBankroll());
		
		assertEquals(expected, table.viewActions());
	}
}
