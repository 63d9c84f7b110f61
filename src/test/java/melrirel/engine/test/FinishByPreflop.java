package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Assert;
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
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;

/**
 * Plays one hand with three seats and compares the full action log. Two posts the small blind,
 * three the big blind, and one acts first. AllIn and AllIn2 first play a hand that leaves one
 * out, so in the hand they check three posts the small blind and two the big blind.
 */
public class FinishByPreflop extends BasicTest {

	/**
	 * Dealt round-robin: one gets Kc and As, two Ad and Ks, three Ac and Kd. The board is then Qh
	 * Qd Qc, Qs, Jh. Two and three hold the same ace-king, so any showdown between them ties.
	 */
	private static final Card[] cardSet1 = Card.fromStrings("Kc", "Ad", "Ac",
			"As", "Ks", "Kd", "Qh", "Qd", "Qc", "Qs", "Jh");

	private static final Parameters parameters = new Parameters();

	static {
		// One hand per table, so each log holds exactly one hand and a single deck suffices. This
		// static instance is shared by every test.
		parameters.numHands = 1;
	}

	/**
	 * Table.play sets every stack to parameters.startingStack, so the tests that need short
	 * stacks set it themselves, or play a first hand with afterFirstHand; the parameters are
	 * restored before each test.
	 */
	@Before
	public void resetParameters() {
		parameters.numHands = 1;
		parameters.startingStack = new Parameters().startingStack;
	}

	/**
	 * Small blind folds
	 */
	@Test
	public void smallBlindFold() {
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		// Each client answers from its own queue in order. Three gets nothing queued because the
		// hand ends before it must act.
		clientOne.addActionResponses(new Fold(one));

		clientTwo.addActionResponses(new Fold(two));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Fold(one), new Fold(two), new Win(three, BB + BB / 2) });
		// One deck per hand, matching numHands.
		List<Card[]> decks = cardsToDeckList(new Card[][] { cardSet1 });
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		// The whole ordered log must match, including posts and deals, not just the winner.
		Assert.assertEquals(table.viewActions(), expected);
	}

	/***
	 * Big blind folds
	 */
	@Test
	public void bigBlindFold() {
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		// Raise amounts are totals, not increments: the pot is BB / 2 + BB + 2 * BB = 3 * BB + BB
		// / 2.
		clientOne.addActionResponses(new Raise(one, 2 * BB));

		clientTwo.addActionResponses(new Fold(two));
		clientThree.addActionResponses(new Fold(three));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2 * BB), new Fold(two), new Fold(three),
				new Win(one, 3 * BB + BB / 2) });
		List<Card[]> decks = cardsToDeckList(new Card[][] { cardSet1 });
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}
	
	/**
	 * Small blind re-raises, big blind folds
	 */
	@Test
	public void bigBlindReRaise() {
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		clientOne.addActionResponses(new Raise(one, 2 * BB));
		clientTwo.addActionResponses(new Raise(two, 3 * BB));
		clientThree.addActionResponses(new Fold(three));
		// One's second response is used only after two's re-raise reopens the action. Pot: 3 * BB
		// + BB + 2 * BB = 6 * BB.
		clientOne.addActionResponses(new Fold(one));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2 * BB), new Raise(two, 3 * BB), new Fold(three),
				new Fold(one), new Win(two, 6 * BB) });
		List<Card[]> decks = cardsToDeckList(new Card[][] { cardSet1 });
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}

	/**
	 * Someone goes all in and the others fold
	 */
	@Test
	public void allInFold() {
		// Every stack is parameters.startingStack, so all three get 10.
		parameters.startingStack = 10;

		clientOne.addActionResponses(new Raise(one, 2 * BB));
		// A stack of 10 covers a raise to 5 * BB, while in IllegalAllIn the same stack fails to
		// cover 6 * BB. Pot: 5 * BB + BB + 2 * BB = 8 * BB.
		clientTwo.addActionResponses(new Raise(two, 5 * BB));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Fold(one));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2 * BB), new Raise(two, 5 * BB), new Fold(three),
				new Fold(one), new Win(two, 8 * BB) });
		List<Card[]> decks = cardsToDeckList(new Card[][] { cardSet1 });
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}

	/**
	 * A raise larger than the player's stack is treated as a fold
	 */
	@Test
	public void IllegalAllIn() {
		// Every stack is parameters.startingStack, so all three get 10.
		parameters.startingStack = 10;

		clientOne.addActionResponses(new Raise(one, 2 * BB));
		// This is too large for a stack of 10, so the log shows Fold(two) instead of the raise.
		// One then takes the 3 * BB + BB / 2 already in.
		clientTwo.addActionResponses(new Raise(two, 6 * BB));
		clientThree.addActionResponses(new Fold(three));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2 * BB), new Fold(two),
				new Fold(three), new Win(one, 3 * BB + BB / 2) });

		List<Card[]> decks = cardsToDeckList(new Card[][] { cardSet1 });
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}

	/**
	 * Raises to 2 * BB - 1 and 3 * BB + 1 are both rejected and logged as folds. The submitted
	 * amounts never appear in the log.
	 */
	@Test
	public void illegalSmallBlindRaise() {
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		clientOne.addActionResponses(new Raise(one, 2 * BB - 1));
		clientTwo.addActionResponses(new Raise(two, 3 * BB + 1));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Fold(one),
				new Fold(two), new Win(three, BB + BB / 2) });
		List<Card[]> decks = cardsToDeckList(new Card[][] { cardSet1 });
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}

	@Test
	public void illegalCall() {
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		// A call must name exactly the amount to match, BB here. BB + 1 is logged as a fold.
		clientOne.addActionResponses(new Call(one, BB + 1));
		clientTwo.addActionResponses(new Fold(two));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Fold(one),
				new Fold(two), new Win(three, BB + BB / 2) });
		List<Card[]> decks = cardsToDeckList(new Card[][] { cardSet1 });
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}

	/**
	 * More re-raising after closing
	 */
	@Test
	public void reRaise() {
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		clientOne.addActionResponses(new Raise(one, 2 * BB));
		clientTwo.addActionResponses(new Raise(two, 3 * BB));
		// Three's raise reopens betting, so one and two each take a second turn. Pot: 17 * BB + 5
		// * BB + 2 * BB = 24 * BB.
		clientThree.addActionResponses(new Raise(three, 5 * BB));
		clientOne.addActionResponses(new Fold(one));
		clientTwo.addActionResponses(new Raise(two, 17 * BB));
		clientThree.addActionResponses(new Fold(three));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2 * BB), new Raise(two, 3 * BB),
				new Raise(three, 5 * BB), new Fold(one),
				new Raise(two, 17 * BB), new Fold(three), new Win(two, 24 * BB) });
		List<Card[]> decks = cardsToDeckList(new Card[][] { cardSet1 });
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}
	
	/**
	 * One player is all in before the others.
	 */
	@Test
	public void AllIn() {
		// First hand (see afterFirstHand): two and three call, one raises all in, two calls and
		// three folds. Two's four queens beat one's aces, leaving one 0, two 8 and three 1.
		Card[] firstHand = Card.fromStrings("Qc", "Kc", "Ac", "Qs", "Ks", "As", "Qh", "Qd", "Jc", "Js", "Jh");
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Call(three, BB));
		clientOne.addActionResponses(new Raise(one, 3));
		clientTwo.addActionResponses(new Call(two, 3));
		clientThree.addActionResponses(new Fold(three));
		
		// One is out, so the button and with it the small blind fall to three, which is all in
		// with it. No responses are queued for this hand and the expected log holds no player
		// decisions. Two gets BB / 2 of its blind refunded, the board runs out, and each player
		// receives BB / 2 on the tie.
		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(three, BB / 2), new Post(two, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Refund(two, BB/2),
				new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Qc"), 3 * BB),
				new Deal(Deal.Round.TURN, getCards("Qs"),  3 * BB),
				new Deal(Deal.Round.RIVER, getCards("Jh"),  3 * BB),
				new Show(two, new HoleCards("Ad", "Ks")),
				new Show(three, new HoleCards("Ac", "Kd")),
				new Tie(two, BB / 2),
				new Tie(three, BB/2)
						});
		Table table = afterFirstHand(parameters, 3, firstHand, cardSet1);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}
	
	/**
	 * Two all in
	 */
	@Test
	public void AllIn2() {
		// First hand (see afterFirstHand): two and three call, one raises all in, two folds and
		// three calls. Three's four queens beat one's aces, leaving one 0, two 2 and three 10.
		Card[] firstHand = Card.fromStrings("Kc", "Qc", "Ac", "Ks", "Qs", "As", "Qh", "Qd", "Jc", "Js", "Jh");
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Call(three, BB));
		clientOne.addActionResponses(new Raise(one, 2 * BB));
		clientTwo.addActionResponses(new Fold(two));
		clientThree.addActionResponses(new Call(three, 2 * BB));
		
		// One is out, so the button and with it the small blind fall to three, and two is all in
		// with its big blind. Call names the total to match (BB), not the BB / 2 the small blind
		// still owes. Nothing more is bet, the board runs out, and the 2 * BB pot splits evenly.
		clientThree.addActionResponses(new Call(three, BB));
		
		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(three, BB / 2), new Post(two, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Call(three, BB),
				new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Qc"), 3 * BB),
				new Deal(Deal.Round.TURN, getCards("Qs"),  3 * BB),
				new Deal(Deal.Round.RIVER, getCards("Jh"),  3 * BB),
				new Show(two, new HoleCards("Ad", "Ks")),
				new Show(three, new HoleCards("Ac", "Kd")),
				new Tie(two, BB),
				new Tie(three, BB)
						});
		Table table = afterFirstHand(parameters, 4, firstHand, cardSet1);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}
	
	/**
	 * Small all in
	 */
	@Test
	public void AllIn3() {
		// Every stack is parameters.startingStack, here 3 * BB.
		parameters.startingStack = 3 * BB;
		clientOne.addActionResponses(new Fold(one));
		// A stack of 3 * BB exactly covers this raise to 3 * BB. Three folds its BB, so two takes
		// 3 * BB + BB = 4 * BB.
		clientTwo.addActionResponses(new Raise(two, 3 * BB));
		clientThree.addActionResponses(new Fold(three));
		
		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Fold(one),
				new Raise(two, 3 * BB),
				new Fold(three),
				new Win(two, 4 * BB)
						});
		List<Card[]> decks = cardsToDeckList(new Card[][] { cardSet1 });
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expected);
	}

	/**
	 * A small blind poster with fewer chips than the small blind posts them all in.
	 */
	@Test
	public void shortSmallBlind() {
		// First hand (see afterFirstHand) with a big blind of 4: two calls 4, three folds, one
		// bets its last chip on the flop and two folds, leaving one 11, two 1 and three 3.
		Parameters bigBlind4 = new Parameters();
		bigBlind4.bb = 4;
		Card[] cards = Card.fromStrings("Ac", "2c", "3d", "As", "7h", "8d", "Kh", "Qd", "Jc", "5s", "4h");
		clientTwo.addActionResponses(new Call(two, 4), new Fold(two));
		clientThree.addActionResponses(new Fold(three));
		// In the second hand two posts its 1 chip and three its 3, and one's aces take all 7.
		clientOne.addActionResponses(new Check(one), new Bet(one, 1), new Call(one, 3));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, 1), new Post(three, 3),
				new DealHoleCards(one, new HoleCards("Ac", "As")),
				new DealHoleCards(two, new HoleCards("2c", "7h")),
				new DealHoleCards(three, new HoleCards("3d", "8d")),
				new Call(one, 3),
				new Deal(Deal.Round.FLOP, getCards("Kh", "Qd", "Jc"), 7),
				new Deal(Deal.Round.TURN, getCards("5s"), 7),
				new Deal(Deal.Round.RIVER, getCards("4h"), 7),
				new Show(one, new HoleCards("Ac", "As")),
				new Show(two, new HoleCards("2c", "7h")),
				new Show(three, new HoleCards("3d", "8d")),
				new Win(one, 7) });
		Table table = afterFirstHand(bigBlind4, 5, cards, cards);
		table.play();
		Assert.assertEquals(expected, table.viewActions());
		// Both go out in the second hand, two with the smaller stack.
		assertBankrollsEqual(-80, two);
	}

	/**
	 * The small blind calls all in after the button folds to a big blind that posted all in.
	 */
	@Test
	public void smallBlindCallsAllIn() {
		// First hand (see afterFirstHand): two and three call, one checks and on the flop bets its
		// last 2 chips, and both fold, leaving one 8, two 2 and three 2.
		clientTwo.addActionResponses(new Call(two, BB), new Fold(two));
		clientThree.addActionResponses(new Call(three, BB), new Check(three), new Fold(three));
		clientOne.addActionResponses(new Check(one), new Bet(one, BB), new Fold(one));
		// In the second hand three posts all in, one folds and two calls its last chips.
		clientTwo.addActionResponses(new Call(two, BB));

		List<Action> expected = Lists.newArrayList(new Action[] {
				new Post(two, BB / 2), new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Fold(one), new Call(two, BB),
				new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Qc"), 2 * BB),
				new Deal(Deal.Round.TURN, getCards("Qs"), 2 * BB),
				new Deal(Deal.Round.RIVER, getCards("Jh"), 2 * BB),
				new Show(two, new HoleCards("Ad", "Ks")),
				new Show(three, new HoleCards("Ac", "Kd")),
				new Tie(two, BB), new Tie(three, BB) });
		Table table = afterFirstHand(parameters, 2 * BB, cardSet1, cardSet1);
		table.play();
		Assert.assertEquals(expected, table.viewActions());
	}
}
