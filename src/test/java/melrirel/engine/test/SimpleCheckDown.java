/*
 * Plays three-player hands in which everyone calls the big blind and then checks every street. It
 * compares the table's recorded actions with a full expected list, first for a single hand and
 * then across twenty hands at one table. Each client's reply list holds that player's moves in the
 * order the player is asked. The card sets are arranged so that one holds aces whoever is dealt
 * first. Seats rotate from hand to hand, so there are three scripts, each pairing a card set,
 * three reply lists and an expected action list.
 */
package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Win;

public class SimpleCheckDown extends BasicTest {
	/**
	 * Hole cards go out one at a time, starting with seat 0, the player who acts first preflop,
	 * and going round twice. Each set is ordered for the seating of its expected list, so that one
	 * gets Ac Ad, two Kc Kh and three Kd Ks. In cardSet1, one is dealt first and gets Ac then Ad,
	 * two gets Kc Kh, and three Kd Ks. The last five cards are the board Qh Qd Qc As Ah, so one's
	 * four aces win every hand.
	 */
	private static final Card[] cardSet1 = Card.fromStrings("Ac", "Kc", "Kd", "Ad", "Kh", "Ks", "Qh", "Qd", "Qc", "As", "Ah");
	/**
	 * The same six hole cards, laid out for a deal that starts with two: two Kc, three Kd, one Ac,
	 * then two Kh, three Ks, one Ad.
	 */
	private static final Card[] cardSet2 = Card.fromStrings("Kc", "Kd", "Ac", "Kh", "Ks", "Ad", "Qh", "Qd", "Qc", "As", "Ah");
	/**
	 * Laid out for a deal that starts with three: three Kd, one Ac, two Kc, then three Ks, one Ad,
	 * two Kh.
	 */
	private static final Card[] cardSet3 = Card.fromStrings("Kd", "Ac", "Kc", "Ks", "Ad", "Kh", "Qh", "Qd", "Qc", "As", "Ah");

	/**
	 * Reply lists for the first script, one per client; each holds one action per betting round,
	 * four in all.
	 */
	private static final List<Action> 
	actions1p1 = Lists.newArrayList(),
	actions1p2 = Lists.newArrayList(),
	actions1p3 = Lists.newArrayList();

	private static final List<Action> 
	actions2p1 = Lists.newArrayList(),
	actions2p2 = Lists.newArrayList(),
	actions2p3 = Lists.newArrayList();


	private static final List<Action> 
	actions3p1 = Lists.newArrayList(),
	actions3p2 = Lists.newArrayList(),
	actions3p3 = Lists.newArrayList();

	/**
	 * Full logs the table should record for each script, blinds and hole cards included.
	 */
	private static final List<Action>
	actions1expected = Lists.newArrayList(),
	actions2expected = Lists.newArrayList(),
	actions3expected = Lists.newArrayList();

	static {
		// First script preflop: one acts first and calls; two, who posted the small blind,
		// completes with a Call to BB; three, who posted BB, checks.
		actions1p1.add(new Call(one, BB));
		actions1p2.add(new Call(two, BB));
		actions1p3.add(new Check(three));

		// From the flop on, two acts first, then three, then one; the adds are grouped by street
		// in that order.
		actions1p2.add(new Check(two));
		actions1p3.add(new Check(three));
		actions1p1.add(new Check(one));

		actions1p2.add(new Check(two));
		actions1p3.add(new Check(three));
		actions1p1.add(new Check(one));

		actions1p2.add(new Check(two));
		actions1p3.add(new Check(three));
		actions1p1.add(new Check(one));

		// Second script: two acts first preflop, one holds the big blind and checks, and three
		// leads after the flop.
		actions2p2.add(new Call(two, BB));
		actions2p3.add(new Call(three, BB));
		actions2p1.add(new Check(one));

		actions2p3.add(new Check(three));
		actions2p1.add(new Check(one));
		actions2p2.add(new Check(two));

		actions2p3.add(new Check(three));
		actions2p1.add(new Check(one));
		actions2p2.add(new Check(two));

		actions2p3.add(new Check(three));
		actions2p1.add(new Check(one));
		actions2p2.add(new Check(two));

		// Third script: three acts first preflop, two holds the big blind and checks, and one
		// leads after the flop.
		actions3p3.add(new Call(three, BB));
		actions3p1.add(new Call(one, BB));
		actions3p2.add(new Check(two));

		actions3p1.add(new Check(one));
		actions3p2.add(new Check(two));
		actions3p3.add(new Check(three));

		actions3p1.add(new Check(one));
		actions3p2.add(new Check(two));
		actions3p3.add(new Check(three));

		actions3p1.add(new Check(one));
		actions3p2.add(new Check(two));
		actions3p3.add(new Check(three));


		// Blinds come first, then hole cards in deal order, then the streets; showdown follows the
		// preflop order, and one wins 3*BB, which is BB from each of the three players.
		actions1expected.addAll(Lists.newArrayList(
				new Post(two, BB / 2), 
				new Post(three, BB), 
				new DealHoleCards(one, new HoleCards("Ac", "Ad")), 
				new DealHoleCards(two, new HoleCards("Kc", "Kh")), 
				new DealHoleCards(three, new HoleCards("Kd", "Ks")), 
				new Call(one, BB), 
				new Call(two, BB), 
				new Check(three),

				new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Qc"), 2*BB), 
				new Check(two), 
				new Check(three), 
				new Check(one), 
				new Deal(Deal.Round.TURN, getCards("Qh", "Qd", "Qc", "As"), 2*BB), 
				new Check(two), 
				new Check(three), 
				new Check(one), 
				new Deal(Deal.Round.RIVER, getCards("Qh", "Qd", "Qc", "As", "Ah"), 2*BB), 
				new Check(two), 
				new Check(three), 
				new Check(one),

				new Show(one, new HoleCards("Ac", "Ad")), 
				new Show(two, new HoleCards("Kc", "Kh")), 
				new Show(three, new HoleCards("Kd", "Ks")),

				new Win(one, 3 * BB)
				));

		actions2expected.addAll(Lists.newArrayList(
				new Post(three, BB / 2), 
				new Post(one, BB), 
				new DealHoleCards(two, new HoleCards("Kc", "Kh")),
				new DealHoleCards(three, new HoleCards("Kd", "Ks")), 
				new DealHoleCards(one, new HoleCards("Ac", "Ad")),
				new Call(two, BB), 
				new Call(three, BB),
				new Check(one),

				new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Qc"), 2*BB),
				new Check(three),
				new Check(one),
				new Check(two),
				new Deal(Deal.Round.TURN, getCards("Qh", "Qd", "Qc", "As"), 2*BB),
				new Check(three), 
				new Check(one), 
				new Check(two), 
				new Deal(Deal.Round.RIVER, getCards("Qh", "Qd", "Qc", "As", "Ah"), 2*BB),
				new Check(three),
				new Check(one),
				new Check(two),

				new Show(two, new HoleCards("Kc", "Kh")),
				new Show(three, new HoleCards("Kd", "Ks")),
				new Show(one, new HoleCards("Ac", "Ad")),

				new Win(one, 3 * BB)
				));


		actions3expected.addAll(Lists.newArrayList(
				new Post(one, BB / 2), 
				new Post(two, BB), 
				new DealHoleCards(three, new HoleCards("Kd", "Ks")), 
				new DealHoleCards(one, new HoleCards("Ac", "Ad")),
				new DealHoleCards(two, new HoleCards("Kc", "Kh")), 
				new Call(three, BB), 
				new Call(one, BB),
				new Check(two),

				new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Qc"), 2*BB), 
				new Check(one), 
				new Check(two), 
				new Check(three), 
				new Deal(Deal.Round.TURN, getCards("Qh", "Qd", "Qc", "As"), 2*BB), 
				new Check(one), 
				new Check(two), 
				new Check(three), 
				new Deal(Deal.Round.RIVER, getCards("Qh", "Qd", "Qc", "As", "Ah"), 2*BB), 
				new Check(one), 
				new Check(two), 
				new Check(three), 

				new Show(three, new HoleCards("Kd", "Ks")), 
				new Show(one, new HoleCards("Ac", "Ad")), 
				new Show(two, new HoleCards("Kc", "Kh")), 

				new Win(one, 3 * BB)
				));
	}

	@Test
	public void oneHandCheckDown() {
		// Stacks are set before the table is built, so every player starts this test at 200.
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);
		Parameters parameters = new Parameters();
		parameters.numHands = 1;
		parameters.timingRestriction = 3.0;
		clientOne.addActionResponses(actions1p1);
		clientTwo.addActionResponses(actions1p2);
		clientThree.addActionResponses(actions1p3);

		// The deck list holds cardSet1 alone, matching numHands = 1.
		List<Card[]> decks = cardsToDeckList(new Card[][] {cardSet1});
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		assertActionsEqual(actions1expected, table);
	}


	@Test
	public void multiHandCheckDown() {
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);
		Parameters parameters = new Parameters();
		// Twenty hands cycle through the three card sets and reply lists. i % 3 follows the seat
		// rotation, where two, one and three post first in turn, so the hands follow the first,
		// third and second expected lists. Since 20 is not a multiple of 3, the first pattern runs
		// seven times, the third seven and the second six.
		parameters.numHands = 20;

		// Replies and decks for all twenty hands are queued before the table is built and in play
		// order, so clients and table use them hand by hand; the same static lists are queued
		// again on every pass that matches.
		List<Card[]> decks = Lists.newArrayList();
		for (int i=0; i< parameters.numHands; i++) {
			if (i % 3 == 0) {
				clientOne.addActionResponses(actions1p1);
				clientTwo.addActionResponses(actions1p2);
				clientThree.addActionResponses(actions1p3);
				decks.add(cardSet1);
			} else if (i % 3 == 1) {
				clientOne.addActionResponses(actions3p1);
				clientTwo.addActionResponses(actions3p2);
				clientThree.addActionResponses(actions3p3);
				decks.add(cardSet3);
			} else {
				clientOne.addActionResponses(actions2p1);
				clientTwo.addActionResponses(actions2p2);
				clientThree.addActionResponses(actions2p3);
				decks.add(cardSet2);
			}
		}

		Table table = new Table(decks, one, two, three, parameters, handLogger);
		for (int i=0; i< parameters.numHands; i++) {
			// Each comparison is against a single hand's full expected list, so after every call
			// viewActions must hold only the hand just played.
			table.play(1, false);

			if (i % 3 == 0) {
				Assert.assertEquals(actions1expected, table.viewActions());
			} else if (i % 3 == 1) {
				Assert.assertEquals(actions3expected, table.viewActions());
			} else {
				Assert.assertEquals(actions2expected, table.viewActions());
			}

		}
	}
}
