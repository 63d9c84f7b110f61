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
import melrirel.engine.actions.Deal.Round;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;

/**
 * Hands that go past the flop: a three-way all-in that reaches showdown, and a fold on the turn
 * while one seat has an empty stack.
 */
public class FinishAfterTurn extends BasicTest {
    /**
     * The board ends as four queens and a jack and every player holds ace-king, so any showdown is
     * a three-way tie.
     */
    private static final Card[] cardSet1 = Card.fromStrings("Kc","Ad","Ac",
                                                             "As","Ks","Kd",
                                                             "Qh","Qd","Qc",
                                                             "Qs",
                                                             "Jh");
    private static final List<Card[]> decks = cardsToDeckList(new Card[][] {cardSet1});
    private static final Parameters parameters;

    static {
        parameters = new Parameters();
        parameters.numHands = 1;;
    }

    /**
     * Table.play sets every stack to parameters.startingStack, so a test that needs other stacks
     * sets it itself, or plays a first hand with afterFirstHand; the parameters are restored
     * before each test.
     */
    @Before
    public void resetParameters() {
        parameters.numHands = 1;
        parameters.startingStack = new Parameters().startingStack;
    }

    @Test
    public void allIn() {
        // Stacks are equal and all three put in the same final raise, so each Tie entry carries
        // the same amount.
        parameters.startingStack = 24;
        two.active = true;
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Call(two, BB));
        clientThree.addActionResponses(new Check(three));
        clientTwo.addActionResponses(new Bet(two, BB));
        clientThree.addActionResponses(new Call(three, BB));
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Bet(two, BB));
        clientThree.addActionResponses(new Raise(three, 3 * BB));
        clientOne.addActionResponses(new Raise(one, 10 * BB));
        clientTwo.addActionResponses(new Call(two, 10 * BB));
        clientThree.addActionResponses(new Call(three, 10 * BB));

        // After the turn calls no further betting is expected. The river is dealt, the players
        // show in seat order, and three equal Tie entries follow.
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
            new Call(three, BB),
            new Call(one, BB),
            new Deal(Round.TURN, getCards("Qs"), 6 * BB),
            new Bet(two, BB),
            new Raise(three, 3 * BB),
            new Raise(one, 10 * BB),
            new Call(two, 10 * BB),
            new Call(three, 10 * BB),
            new Deal(Round.RIVER, getCards("Jh"), 36 * BB),
            new Show(one, new HoleCards("Kc","As")),
            new Show(two, new HoleCards("Ad","Ks")),
            new Show(three, new HoleCards("Ac","Kd")),
            new Tie(one, 12 * BB),
            new Tie(two, 12 * BB),
            new Tie(three, 12 * BB)
        );

        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();
        Assert.assertEquals(expected, table.viewActions());
    }

    @Test
    public void simpleFold() {
        // First hand (see afterFirstHand): two raises, three folds, one re-raises all in and two
        // calls all in. One's aces full beat two's kings full, leaving one 17, two 0 and three 7.
        Card[] firstHand = Card.fromStrings("Kc","Qc","Ac",
                                            "Ks","Qs","As",
                                            "Qh","Qd","Jc",
                                            "Js",
                                            "Jh");
        clientTwo.addActionResponses(new Raise(two, 7));
        clientThree.addActionResponses(new Fold(three));
        clientOne.addActionResponses(new Raise(one, 4 * BB));
        clientTwo.addActionResponses(new Call(two, 4 * BB));

        // With an empty stack two posts no blind and is never asked to act. The button, and with
        // it the small blind, falls to three, and one posts the big blind. Two is still dealt hole
        // cards.
        // Nothing is queued for two because the engine never asks it in this hand.
        clientThree.addActionResponses(new Call(three, BB));
        clientOne.addActionResponses(new Check(one));
        clientOne.addActionResponses(new Bet(one, BB));
        clientThree.addActionResponses(new Call(three, BB));
        clientOne.addActionResponses(new Bet(one, BB));
        clientThree.addActionResponses(new Fold(three));

        // The pot is 2*BB preflop and 4*BB after the flop bet and call. One's uncalled turn bet
        // brings it to 5*BB.
        List<Action> expected = Lists.newArrayList(
            new Post(three, BB / 2),
            new Post(one, BB),
            new DealHoleCards(one, new HoleCards("Kc","As")),
            new DealHoleCards(two, new HoleCards("Ad","Ks")),
            new DealHoleCards(three, new HoleCards("Ac","Kd")),
            new Call(three, BB),
            new Check(one),
            new Deal(Round.FLOP, getCards("Qh","Qd","Qc"), 2 * BB),
            new Bet(one, BB),
            new Call(three, BB),
            new Deal(Round.TURN, getCards("Qs"), 4 * BB),
            new Bet(one, BB),
            new Fold(three),
            new Win(one, 5 * BB)
        );

        Table table = afterFirstHand(parameters, 8, firstHand, cardSet1);
        table.play();
        Assert.assertEquals(expected, table.viewActions());
    }
}
