package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Assert;
import org.junit.Before;

import melrirel.engine.Card;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.actions.Action;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.SqliteStore;
import melrirel.engine.logging.HandLogger;
import melrirel.engine.logging.TestHandLogger;
import melrirel.engine.player.Player;
import melrirel.engine.player.TestPlayer;
import melrirel.engine.player.socketplayer.SocketPlayer;
import melrirel.testbots.TestSocketPlayer;

/**
 * Base fixture with three socket players backed by scripted clients, shared by every test in a
 * subclass.
 */
public class BasicTest {
  
  /**
   * The clients and players are static, so state persists across tests and test classes;
   * initialize must clear whatever each test depends on.
   */
  static final TestSocketPlayer clientOne       = new TestSocketPlayer();
  static final TestSocketPlayer clientTwo       = new TestSocketPlayer();
  static final TestSocketPlayer clientThree     = new TestSocketPlayer();
  /**
   * Each store is named after its player, and initialize reopens it by that name to reset it.
   */
  static final SocketPlayer one = new SocketPlayer(
      "one", new Parameters(), clientOne, new SqliteStore("one"));
  static final SocketPlayer two = new SocketPlayer(
      "two", new Parameters(), clientTwo, new SqliteStore("two"));
  static final SocketPlayer three = new SocketPlayer(
      "three", new Parameters(), clientThree, new SqliteStore("three"));
  static final int BB = new Parameters().bb;
  
  HandLogger handLogger = new TestHandLogger();
  
  /**
   * Bankrolls and stores are reset before each test. Stacks need not be: Table.play sets them to
   * parameters.startingStack.
   */
  @Before public void initialize() {
    clientOne.clearActions();
    clientTwo.clearActions();
    clientThree.clearActions();
    one.setBankroll(0);
    two.setBankroll(0);
    three.setBankroll(0);
    
    // A new store per player is connected only long enough to reset it and is then disconnected.
    for (Player player : new Player[] {one, two, three}) {
      KeyValueStore kvs = new SqliteStore(player.getPlayerName());
      kvs.connect();
      kvs.reset();
      kvs.disconnect();
    }
  }
  
  /**
   * Prints two action lists side by side with their element-wise equality, up to the longer
   * length; the boolean appears only where both lists have an entry.
   */
  public void printList(List<Action> list, List<Action> other) {
    for (int i = 0; i < Math.max(list.size(), other.size()); ++i) {
      if (i < Math.min(list.size(), other.size()))
        System.out.print(list.get(i).equals(other.get(i)));
      if (i < list.size())
        System.out.print(" " + list.get(i));
      if (i < other.size())
        System.out.println(" " + other.get(i));
    }
  }
  
  /**
   * The arrays are added as they are, not copied, so the table sees any change made to them.
   */
  public static List<Card[]> cardsToDeckList(Card[]... decks) {
    List<Card[]> list = Lists.newArrayList();
    for (Card[] deck : decks)
      list.add(deck);
    return list;
  }
  
  public static List<Card> getCards(String... strings) {
    return Lists.newArrayList(Card.fromStrings(strings));
  }
  
  public static void assertBankrollsEqual(int bankroll, Player... players) {
    for (Player player : players)
      Assert.assertEquals(bankroll, player.getBankroll());
  }
  
  public static void assertActionsEqual(List<Action> actions, Table... tables) {
    for (Table table : tables)
      Assert.assertEquals(actions, table.viewActions());
  }
  
  /**
   * Table.play starts every seat at parameters.startingStack, so a test that needs uneven stacks
   * first plays a hand that leaves them. The players are passed as two, three, one: in that first
   * hand two has the button, three the small blind and one the big blind, and in the second hand,
   * the one viewActions() returns, one, two and three take seats 0, 1 and 2. Bankrolls are settled
   * over both hands. The parameters are changed, so the caller restores them for later tests.
   */
  public Table afterFirstHand(Parameters parameters, int startingStack, Card[] firstHand,
      Card[] secondHand) {
    parameters.numHands = 2;
    parameters.startingStack = startingStack;
    return new Table(cardsToDeckList(firstHand, secondHand), two, three, one, parameters,
        handLogger);
  }
  
  public static void play(int numHands, Table... tables) {
    for (Table table : tables)
      table.play(numHands, false);
  }
  
  /**
   * Sends the same action script to the test player and as replies to both socket clients.
   */
  public static void addActions(List<Action> actions, TestPlayer player, 
      TestSocketPlayer socketTwo, TestSocketPlayer socketThree) {
    player.addActions(actions);
    socketTwo.addActionResponses(actions);
    socketThree.addActionResponses(actions);
  }
}
