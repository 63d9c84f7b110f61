/*
 * Feeds scripted clients malformed or unusual reply strings and checks the actions the engine
 * records for one hand. Each test queues replies on the three test clients through addResponse,
 * builds a Table over the fixed deck cardSet1 with the shared one-hand parameters, calls play, and
 * compares viewActions with an expected list. The clients, players and BB are static in BasicTest
 * and shared by all tests, and its @Before method clears client actions, bankrolls and stores
 * before each one. In every test player one's first reply starts with RAISE:4, and the expected
 * lists show which replies from the others become actions and which end as folds.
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
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Win;

/**
 * The blinds, deal order and deal are the same in every test here, since all use cardSet1 and the
 * same seat order; only the replies change, so the expected lists differ only after one's raise.
 */
public class BadStringTest extends BasicTest {
  
  /**
   * An empty reply from two and from three is each expected to be recorded as a fold.
   */
  @Test public void emptyStringTest() {
    one.setStack(200);
    two.setStack(200);
    three.setStack(200);
    // Each addResponse queues one reply for that client, and replies are used in the order that
    // player is asked to act, so one reply per client is enough when the hand ends preflop.
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("");
    clientThree.addResponse("");
    
    // Blinds are posted by two then three, hole cards go to one, two, three, and one acts first.
    // The pot is BB/2 + BB + 2 * BB = 3.5 * BB; with a big blind of 2 that is 1 + 2 + 4 = 7.
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    // cardsToDeckList wraps cardSet1 as the only deck, which matches numHands of 1: the hand list
    // has one deck per hand.
    List<Card[]> decks = cardsToDeckList(cardSet1);
    // handLogger is a fresh TestHandLogger for each test, because JUnit creates a new test object
    // for every test method.
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    // play runs the whole hand and asks each player to act in turn, so every queued reply must be
    // in place before this call.
    table.play();
    
    // List equality compares elements in order with each Action's equals, so the players, amounts
    // and order must all match; printList in BasicTest can show where two lists diverge.
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * An unrecognized word from two is expected to fold, and three's explicit FOLD leads to the same
   * actions as the empty reply in emptyStringTest.
   */
  @Test public void junkStringTest() {
    one.setStack(200);
    two.setStack(200);
    three.setStack(200);
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("junk");
    clientThree.addResponse("FOLD");
    
    // BB/2 and the cast of 3.5 * BB both round down, and the sum still matches: with BB of 3 the
    // pot is 1 + 3 + 6 = 10, and (int) 10.5 is also 10.
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * Text after the first newline is expected to be ignored here: both raises go through, three
   * folds, and one's second queued reply answers two's re-raise with a fold.
   */
  @Test public void newlineStringTest0() {
    clientOne.addResponse("RAISE:4\n junk junk");
    clientTwo.addResponse("RAISE:6\n junk\njunk\njunk");
    clientThree.addResponse("FOLD\n\n\n\n");
    clientOne.addResponse("FOLD\n\n\n");
    // Two's Raise(two, 3 * BB) is a total that includes its small blind, so the pot is one's 2 *
    // BB, two's 3 * BB and three's blind BB, which is 6 * BB; with BB of 2 that is 4 + 6 + 2 = 12.
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Raise(two, 3 * BB),
        new Fold(three),
        new Fold(one),
        new Win(two, 6 * BB)
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * Blank lines after a valid RAISE:4 are expected not to stop the raise.
   */
  @Test public void newlineStringTest1() {
    clientOne.addResponse("RAISE:4\n\n");
    clientTwo.addResponse("FOLD");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * Extra lines of text after RAISE:4 are expected not to stop the raise.
   */
  @Test public void newlineStringTest2() {
    clientOne.addResponse("RAISE:4\n junktext\n blah");
    clientTwo.addResponse("FOLD");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * A reply whose first line is empty is expected to be a fold for two, even though a raise
   * command follows on the next line.
   */
  @Test public void newlineStringTest3() {
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("\nRAISE:100");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * The verb and the amount split across a newline, with no colon, are expected to end as a fold
   * for two.
   */
  @Test public void newlineStringTest4() {
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("RAISE\n100");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * The lowercase reply raise:100 from two is expected to end as a fold, not a raise.
   */
  @Test public void lowercaseStringTest() {
    one.setStack(200);
    two.setStack(200);
    three.setStack(200);
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("raise:100");
    clientThree.addResponse("FOLD");
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * A non-numeric amount after the colon must not end play early: play has to return normally and
   * record a fold for two.
   */
  @Test public void numberFormatStringTest() {
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("RAISE:TEN");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * A valid verb followed by extra text on the same line is expected to fold, while extra text on
   * later lines is ignored in the newline tests.
   */
  @Test public void addedJunkStringTest() {
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("CALL fdsa");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * A space in place of the colon is expected to end as a fold for two.
   */
  @Test public void wrongDelimiterStringTest() {
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("RAISE 10");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * A semicolon in place of the colon is expected to end as a fold for two.
   */
  @Test public void wrongDelimiterStringTest2() {
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("RAISE;10");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * Unlike newlineStringTest4, which sends 100, this reply sends 10, and the newline in place of
   * the colon is expected to fold for two in the same way.
   */
  @Test public void wrongDelimiterStringTest3() {
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("RAISE\n10");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * BET with no amount is expected to fold; it never shows up as an action in the list.
   */
  @Test public void wrongActionStringTest() {
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("BET");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * BET:10 has the same colon form as RAISE:4 but is expected to fold, so the verb word and not
   * only the syntax decides the outcome.
   */
  @Test public void wrongSyntaxStringTest() {
    clientOne.addResponse("RAISE:4");
    clientTwo.addResponse("BET:10");
    clientThree.addResponse("FOLD");
    
    List<Action> expected = Lists.newArrayList(new Action[] {
        new Post(two, BB/2),
        new Post(three, BB),
        new DealHoleCards(one, new HoleCards("Kc", "As")),
        new DealHoleCards(two, new HoleCards("Ad", "Ks")),
        new DealHoleCards(three, new HoleCards("Ac", "Kd")),
        new Raise(one, 2 * BB),
        new Fold(two),
        new Fold(three),
        new Win(one, (int) (3.5 * BB))
    });
    List<Card[]> decks = cardsToDeckList(cardSet1);
    Table table = new Table(decks, one, two, three, parameters, handLogger);
    table.play();
    
    Assert.assertEquals(expected, table.viewActions());
  }
  
  /**
   * Eleven cards cover six hole cards and five board cards. Positions 0 to 5 are dealt one, two,
   * three and then again one, two, three, which gives the hole cards in the expected lists.
   */
  private static final Card[] cardSet1 = Card.fromStrings(
      "Kc","Ad","Ac","As","Ks","Kd","Qh","Qd","Qc","Qs","Jh");
  /**
   * Static and shared by every test in this class; none of the tests here change it after the
   * static block runs.
   */
  private static final Parameters parameters;
  
  static {
    parameters = new Parameters();
    // One hand per play call, so viewActions ends with that hand's Win and the expected lists stop
    // there.
    parameters.numHands = 1;
  }
}
