/*
 * Writes a match's events to a file as plain text, one line per action, and offers static readers
 * that parse those same lines back into names, numbers and actions. The instance methods print in
 * the order the HandLogger calls arrive, and handleHandOver ends each hand with a blank line and a
 * flush. actionToString and stringToAction are a matched pair: every verb written by one is
 * recognised by the other, so a change to the line format must be made in both.
 */
package melrirel.engine.logging;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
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
import melrirel.engine.player.Player;

/**
 * Writes the hand log and reads it back. The log looks like:
 * <pre>
 * one vs two vs three (big blind 2, starting stack 200)
 * Hand #1, one (0), two (0), three (0)
 * two posts 1
 * one dealt Kc As
 * one raises to 4
 * *** FLOP *** Qh Qd Qc (8)
 * # ILLEGAL ACTION: ...
 * three wins 10
 *
 * </pre>
 * with the bankrolls in brackets, a line per action, comments after #, and a blank line ending
 * each hand. Logs of two players read the same way.
 */
public class FileHandLogger implements HandLogger {

    /**
     * getHandId reads the digits between this prefix and the first comma.
     */
    private static final String NEW_HAND = "Hand #";
    /**
     * isComment tests only this prefix, so a line from logComment counts as a comment whatever
     * follows the "# ".
     */
    private static final String COMMENT = "#";
    /**
     * Printed on both sides of the round name, so a deal line splits into ***, round, ***, the
     * cards, then the bracketed pot.
     */
    private static final String DEAL = "***";

    /**
     * Created without autoflush, so lines stay buffered until handleHandOver flushes them.
     */
    private final PrintWriter writer;

    public FileHandLogger(String fileName) throws FileNotFoundException {
        this.writer = new PrintWriter(fileName);
    }

    @Override
    public void handleStartGame(Player player1, Player player2, Player player3, int startingStack, int bb) {
        // getPlayerNames, getBB and getStartingStack parse this header, so its wording and
        // brackets must stay as they are.
        writer.println(player1.getPlayerName() + " vs " + player2.getPlayerName() + " vs " + player3.getPlayerName()
                + " (big blind " + bb + ", starting stack " + startingStack + ")");
    }

    @Override
    public void handleNewHand(int handId, Player seat0, Player seat1, Player seat2) {
        // The bankrolls in brackets are the values at the start of the hand, before any blinds are
        // posted.
        writer.println(NEW_HAND + handId + ", " + seat0.getPlayerName() + " (" + seat0.getBankroll() + "), "
                + seat1.getPlayerName() + " (" + seat1.getBankroll() + "), "
                + seat2.getPlayerName() + " (" + seat2.getBankroll() + ")");
    }

    @Override
    public void logAction(Action action) {
        writer.println(actionToString(action));
    }

    @Override
    public void logComment(String comment) {
        writer.println(COMMENT + " " + comment);
    }

    @Override
    public void handleHandOver() {
        // isHandOver detects the end of a hand by this empty line.
        writer.println();
        writer.flush();
    }

    public static List<String> getPlayerNames(String firstLine) {
        // Takes the text before the first " (" and splits it on " vs ", so "one vs two vs three
        // (big blind 2, ...)" gives [one, two, three]; player names must not contain either
        // separator.
        return Lists.newArrayList(firstLine.substring(0, firstLine.indexOf(" (")).split(" vs "));
    }

    public static int getBB(String firstLine) {
        // The leading and trailing .* make the replacement swallow the whole line, leaving only
        // the captured digits, so "(big blind 2, starting stack 200)" gives "2"; if the phrase is
        // missing, the line stays unchanged and parseInt throws NumberFormatException.
        return Integer.parseInt(firstLine.replaceAll(".*big blind (\\d+).*", "$1"));
    }

    public static int getStartingStack(String firstLine) {
        return Integer.parseInt(firstLine.replaceAll(".*starting stack (\\d+).*", "$1"));
    }

    public static boolean isNewHand(String line) {
        return line.startsWith(NEW_HAND);
    }

    public static int getHandId(String line) {
        // "Hand #12, one (0), ..." gives substring(6, 8), which is "12".
        return Integer.parseInt(line.substring(NEW_HAND.length(), line.indexOf(",")));
    }

    public static boolean isHandOver(String line) {
        // A line of only whitespace also ends a hand.
        return line.trim().isEmpty();
    }

    public static boolean isComment(String line) {
        // Comment lines must be filtered out before stringToAction, which throws
        // IllegalArgumentException on them.
        return line.startsWith(COMMENT);
    }

    public static String actionToString(Action action) {
        String name = action.getPlayer().getPlayerName();
        if (action instanceof Deal) {
            Deal deal = (Deal) action;
            // For example "*** FLOP *** Qh Qd Qc (8)"; the round is read back with
            // Deal.Round.valueOf, so its printed form must be a name that valueOf accepts.
            return DEAL + " " + deal.getRound() + " " + DEAL + " " + cardsToString(deal.getCards()) + " (" + deal.getPotSize() + ")";
        } else if (action instanceof DealHoleCards) {
            // Cards are joined with spaces, as in "Kc As", and stringToAction passes the tokens
            // after "dealt" to HoleCards.
            return name + " dealt " + cardsToString(((DealHoleCards) action).getCards().getCards());
        } else if (action instanceof Show) {
            return name + " shows " + cardsToString(((Show) action).getCards().getCards());
        } else if (action instanceof Post) {
            return name + " posts " + ((Post) action).getAmount();
        } else if (action instanceof Bet) {
            return name + " bets " + ((Bet) action).getAmount();
        } else if (action instanceof Call) {
            return name + " calls " + ((Call) action).getAmount();
        } else if (action instanceof Raise) {
            return name + " raises to " + ((Raise) action).getAmount();
        } else if (action instanceof Check) {
            return name + " checks";
        } else if (action instanceof Fold) {
            return name + " folds";
        } else if (action instanceof Refund) {
            return name + " is refunded " + ((Refund) action).getAmount();
        } else if (action instanceof Tie) {
            return name + " ties for " + ((Tie) action).getAmount();
        } else if (action instanceof Win) {
            return name + " wins " + ((Win) action).getAmount();
        }
        // Any other action type, such as a legal-action range, has no line form.
        throw new IllegalArgumentException("Unexpected action: " + action);
    }

    /**
     * Reads a line written by actionToString; players are looked up by name, and a Deal belongs
     * to Player.DEALER.
     */
    public static Action stringToAction(String line, Map<String, Player> players) {
        // Splitting on single spaces relies on actionToString never writing two spaces in a row.
        String[] tokens = line.trim().split(" ");
        if (tokens[0].equals(DEAL)) {
            // Tokens 3 through length-2 are the cards: [***, FLOP, ***, Qh, Qd, Qc, (8)] gives Qh
            // Qd Qc.
            List<Card> cards = Lists.newArrayList(Card.fromStrings(
                    Arrays.copyOfRange(tokens, 3, tokens.length - 1)));
            String pot = tokens[tokens.length - 1];
            // Strips the brackets, so "(8)" becomes 8.
            return new Deal(Deal.Round.valueOf(tokens[1]), cards, Integer.parseInt(pot.substring(1, pot.length() - 1)));
        }
        // The name must be a single token, since the verb is read as token 1, and the map must
        // hold every name the log uses.
        Player player = players.get(tokens[0]);
        String verb = tokens[1];
        // Every verb that carries an amount ends with it, so the filler words in "raises to 4",
        // "is refunded 3" and "ties for 5" are skipped.
        String last = tokens[tokens.length - 1];
        if (verb.equals("dealt")) {
            return new DealHoleCards(player, new HoleCards(Arrays.copyOfRange(tokens, 2, tokens.length)));
        } else if (verb.equals("shows")) {
            return new Show(player, new HoleCards(Arrays.copyOfRange(tokens, 2, tokens.length)));
        } else if (verb.equals("posts")) {
            return new Post(player, Integer.parseInt(last));
        } else if (verb.equals("bets")) {
            return new Bet(player, Integer.parseInt(last));
        } else if (verb.equals("calls")) {
            return new Call(player, Integer.parseInt(last));
        } else if (verb.equals("raises")) {
            return new Raise(player, Integer.parseInt(last));
        } else if (verb.equals("checks")) {
            return new Check(player);
        } else if (verb.equals("folds")) {
            return new Fold(player);
        } else if (verb.equals("is")) {
            // "is" can only begin "is refunded".
            return new Refund(player, Integer.parseInt(last));
        } else if (verb.equals("ties")) {
            return new Tie(player, Integer.parseInt(last));
        } else if (verb.equals("wins")) {
            return new Win(player, Integer.parseInt(last));
        }
        // Hand headers also end up here, so callers check isNewHand, isComment and isHandOver
        // first.
        throw new IllegalArgumentException("Unexpected line in hand log: " + line);
    }

    /**
     * Joins with spaces, unlike Card.toString(List), which runs the cards together with no
     * separator.
     */
    private static String cardsToString(List<Card> cards) {
        return Joiner.on(" ").join(cards);
    }
}
