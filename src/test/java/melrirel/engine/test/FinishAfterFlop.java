/*
 * Plays single three-player hands from one fixed deck, each ending on the flop when two players
 * fold, and checks the engine's recorded action log against an expected list. Each test sets
 * stacks, queues each client's responses, builds a Table from the shared deck list and parameters,
 * calls play, and compares viewActions with the expected list in order. Several tests queue a
 * response the engine must not accept as given, and the expected log shows the action it records
 * instead. The preflop is the same in every test, so the flop always opens with 3*BB in the pot.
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
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.Deal.Round;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Win;

public class FinishAfterFlop extends BasicTest {
    /**
     * The expected logs show the dealing order. The first three cards go one each to one, two and
     * three, and the next three complete their hole cards. Then come three flop cards, a turn and
     * a river, so every player holds an ace and a king.
     */
    private static final Card[] cardSet1 = Card.fromStrings("Kc","Ad","Ac",
                                                             "As","Ks","Kd",
                                                             "Qh","Qd","Qc",
                                                             "Qs",
                                                             "Jh");
    /**
     * Wrapped once into a list, so every Table in this file plays the same deck.
     */
    private static final List<Card[]> decks = cardsToDeckList(new Card[][] {cardSet1});
    private static final Parameters parameters;

    static {
        parameters = new Parameters();
        // One hand per play call, so viewActions holds only that hand's log.
        parameters.numHands = 1;
    }

    @Test
    public void simpleFold() {
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);
        // Preflop, two adds BB/2 to its BB/2 post and three checks its BB, so each player has BB
        // in and the pot is 3*BB at the flop.
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Call(two, BB));
        clientThree.addActionResponses(new Check(three));
        clientTwo.addActionResponses(new Check(two));
        clientThree.addActionResponses(new Bet(three, BB));
        clientOne.addActionResponses(new Fold(one));
        clientTwo.addActionResponses(new Fold(two));

        // Three's uncalled BB bet goes to the pot, so three wins 3*BB + BB = 4*BB.
        List<Action> expected = Lists.newArrayList(
            new Post(two, BB / 2),
            new Post(three, BB),
            new DealHoleCards(one, new HoleCards("Kc","As")),
            new DealHoleCards(two, new HoleCards("Ad","Ks")),
            new DealHoleCards(three, new HoleCards("Ac","Kd")),
            new Call(one, BB),
            new Call(two, BB),
            new Check(three),
            new Deal(Round.FLOP, getCards("Qh","Qd","Qc"), 3 * BB),
            new Check(two),
            new Bet(three, BB),
            new Fold(one),
            new Fold(two),
            new Win(three, 4 * BB)
        );

        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();
        // assertEquals on lists compares element by element in order, so an extra, missing or
        // reordered action fails the test.
        Assert.assertEquals(expected, table.viewActions());
    }

    @Test
    public void raiseThenFold() {
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Call(two, BB));
        clientThree.addActionResponses(new Check(three));
        clientTwo.addActionResponses(new Bet(two, BB));
        clientThree.addActionResponses(new Raise(three, 3 * BB));
        clientOne.addActionResponses(new Fold(one));
        clientTwo.addActionResponses(new Fold(two));
        // Pot traced: 3*BB preflop, plus two's BB bet, plus three's 3*BB raise gives 7*BB. Two's
        // bet stays in the pot even though two folds.
        List<Action> expected = Lists.newArrayList(
            new Post(two, BB / 2),
            new Post(three, BB),
            new DealHoleCards(one, new HoleCards("Kc","As")),
            new DealHoleCards(two, new HoleCards("Ad","Ks")),
            new DealHoleCards(three, new HoleCards("Ac","Kd")),
            new Call(one, BB),
            new Call(two, BB),
            new Check(three),
            new Deal(Round.FLOP, getCards("Qh","Qd","Qc"), 3 * BB),
            new Bet(two, BB),
            new Raise(three, 3 * BB),
            new Fold(one),
            new Fold(two),
            new Win(three, 7 * BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();
        Assert.assertEquals(expected, table.viewActions());
    }

    @Test
    public void raiseOutOfTurn() {
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Call(two, BB));
        clientThree.addActionResponses(new Check(three));
        // A raise when no bet has been made; the expected log shows Check(two) in its place.
        clientTwo.addActionResponses(new Raise(two, BB));
        // This response names player one although it is queued for three; the expected log records
        // Bet(three, BB) instead.
        clientThree.addActionResponses(new Bet(one, BB));
        clientOne.addActionResponses(new Fold(one));
        // Two folds to three's bet, so three wins 3*BB + BB = 4*BB, the same result as simpleFold.
        clientTwo.addActionResponses(new Fold(two));
        List<Action> expected = Lists.newArrayList(
            new Post(two, BB / 2),
            new Post(three, BB),
            new DealHoleCards(one, new HoleCards("Kc","As")),
            new DealHoleCards(two, new HoleCards("Ad","Ks")),
            new DealHoleCards(three, new HoleCards("Ac","Kd")),
            new Call(one, BB),
            new Call(two, BB),
            new Check(three),
            new Deal(Round.FLOP, getCards("Qh","Qd","Qc"), 3 * BB),
            new Check(two),
            new Bet(three, BB),
            new Fold(one),
            new Fold(two),
            new Win(three, 4 * BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();
        Assert.assertEquals(expected, table.viewActions());
    }

    @Test
    public void illegalLegalBet() {
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Call(two, BB));
        clientThree.addActionResponses(new Check(three));
        // A LegalBet is offered as a response instead of a concrete action; the test expects it to
        // be recorded as Check(two).
        clientTwo.addActionResponses(new LegalBet(two, BB, BB + 1));
        clientThree.addActionResponses(new Bet(three, BB));
        clientOne.addActionResponses(new Fold(one));
        clientTwo.addActionResponses(new Fold(two));
        List<Action> expected = Lists.newArrayList(
            new Post(two, BB / 2),
            new Post(three, BB),
            new DealHoleCards(one, new HoleCards("Kc","As")),
            new DealHoleCards(two, new HoleCards("Ad","Ks")),
            new DealHoleCards(three, new HoleCards("Ac","Kd")),
            new Call(one, BB),
            new Call(two, BB),
            new Check(three),
            new Deal(Round.FLOP, getCards("Qh","Qd","Qc"), 3 * BB),
            new Check(two),
            new Bet(three, BB),
            new Fold(one),
            new Fold(two),
            new Win(three, 4 * BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();
        Assert.assertEquals(expected, table.viewActions());
    }

    @Test
    public void illegalFold() {
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Call(two, BB));
        clientThree.addActionResponses(new Check(three));
        // Folding when nothing is owed is expected to be recorded as Check(two). Two is asked
        // again after three's bet and uses the second Fold queued for it.
        clientTwo.addActionResponses(new Fold(two));
        clientThree.addActionResponses(new Bet(three, BB));
        clientOne.addActionResponses(new Fold(one));
        clientTwo.addActionResponses(new Fold(two));
        List<Action> expected = Lists.newArrayList(
            new Post(two, BB / 2),
            new Post(three, BB),
            new DealHoleCards(one, new HoleCards("Kc","As")),
            new DealHoleCards(two, new HoleCards("Ad","Ks")),
            new DealHoleCards(three, new HoleCards("Ac","Kd")),
            new Call(one, BB),
            new Call(two, BB),
            new Check(three),
            new Deal(Round.FLOP, getCards("Qh","Qd","Qc"), 3 * BB),
            new Check(two),
            new Bet(three, BB),
            new Fold(one),
            new Fold(two),
            new Win(three, 4 * BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();
        Assert.assertEquals(expected, table.viewActions());
    }

    @Test
    public void illegalBetByTooMuch() {
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Call(two, BB));
        clientThree.addActionResponses(new Check(three));
        // A 7*BB bet into a 3*BB pot is expected to be recorded as Check(two), after which the
        // hand runs as in simpleFold.
        clientTwo.addActionResponses(new Bet(two, 7 * BB));
        clientThree.addActionResponses(new Bet(three, BB));
        clientOne.addActionResponses(new Fold(one));
        clientTwo.addActionResponses(new Fold(two));
        List<Action> expected = Lists.newArrayList(
            new Post(two, BB / 2),
            new Post(three, BB),
            new DealHoleCards(one, new HoleCards("Kc","As")),
            new DealHoleCards(two, new HoleCards("Ad","Ks")),
            new DealHoleCards(three, new HoleCards("Ac","Kd")),
            new Call(one, BB),
            new Call(two, BB),
            new Check(three),
            new Deal(Round.FLOP, getCards("Qh","Qd","Qc"), 3 * BB),
            new Check(two),
            new Bet(three, BB),
            new Fold(one),
            new Fold(two),
            new Win(three, 4 * BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();
        Assert.assertEquals(expected, table.viewActions());
    }

    @Test
    public void illegalRaiseByTooMuch() {
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Call(two, BB));
        clientThree.addActionResponses(new Check(three));
        clientTwo.addActionResponses(new Bet(two, 2 * BB));
        // A raise to 10*BB over two's 2*BB bet is expected to be recorded as Fold(three), not as a
        // check.
        clientThree.addActionResponses(new Raise(three, 10 * BB));
        // Only this fold is queued after the raise. Once one folds, two's bet is uncalled and two
        // is not asked again.
        clientOne.addActionResponses(new Fold(one));
        // Two wins the 3*BB preflop pot plus its own 2*BB bet, 5*BB in all.
        List<Action> expected = Lists.newArrayList(
            new Post(two, BB / 2),
            new Post(three, BB),
            new DealHoleCards(one, new HoleCards("Kc","As")),
            new DealHoleCards(two, new HoleCards("Ad","Ks")),
            new DealHoleCards(three, new HoleCards("Ac","Kd")),
            new Call(one, BB),
            new Call(two, BB),
            new Check(three),
            new Deal(Round.FLOP, getCards("Qh","Qd","Qc"), 3 * BB),
            new Bet(two, 2 * BB),
            new Fold(three),
            new Fold(one),
            new Win(two, 5 * BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();
        Assert.assertEquals(expected, table.viewActions());
    }
}
