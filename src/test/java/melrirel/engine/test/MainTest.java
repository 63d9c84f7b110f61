/*
 * Runs melrirel.engine.Main as a separate process through Programs, each time in the temporary
 * folder with a config.txt built by config. The tests then read what Main printed and the hand
 * logs and bot dumps it left. Every config starts from the same five-hand, three-player base and
 * appends lines; a key given again later wins, as the twenty-hand run shows. The last two tests
 * call melrirel.engine.Test.runMatch in-process and run melrirel.engine.Test2.
 */
package melrirel.engine.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import melrirel.engine.Card;
import melrirel.engine.Deck;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.testbots.CheckBot;
import melrirel.testbots.RandomBot;

/**
 * Plays matches as Main does from config.txt, with each kind of player.
 */
public class MainTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Rewrites config.txt on each call, base lines first and extra lines after, and returns the
     * folder to run in.
     */
    private File config(String... lines) throws Exception {
        List<String> all = Lists.newArrayList("NUMBER_OF_HANDS=5", "HAND_LOG_FILENAME=log",
                "PLAYER_1_NAME=alice", "PLAYER_1_TYPE=RANDOM", "PLAYER_2_NAME=bob",
                "PLAYER_2_TYPE=CHECKFOLD", "PLAYER_3_NAME=carol", "PLAYER_3_TYPE=RANDOM");
        all.addAll(Lists.newArrayList(lines));
        Programs.write(new File(temp.getRoot(), "config.txt"), all.toArray(new String[0]));
        return temp.getRoot();
    }

    /**
     * The hole cards of each hand, whoever got them.
     */
    private static List<String> dealtCards(File log) throws Exception {
        List<String> cards = Lists.newArrayList();
        for (String line : Programs.read(log).split("\n")) {
            if (line.contains(" dealt ")) {
                // Only the text from " dealt " on is kept, dropping the player's name. Sorting
                // then makes the list independent of seat order and hand order, so logs with
                // rotated seats compare equal.
                cards.add(line.substring(line.indexOf(" dealt ")));
            }
        }
        Collections.sort(cards);
        return cards;
    }

    private static int countHands(File log) throws Exception {
        // Counts hand headers; the first counts too, since a header line precedes "Hand #1" in
        // every log.
        return Programs.read(log).split("\nHand #").length - 1;
    }

    @Test
    public void matchFromConfig() throws Exception {
        // the checkfold players never bet, so nobody is knocked out before the last hand; with
        // this many keys HAND_LOG_FILEPATH comes before HAND_LOG_FILENAME in the map
        temp.newFolder("out");
        String output = Programs.run(config("NUMBER_OF_HANDS=20", "TIME_RESTRICTION_PER_GAME=20.5", "PLAYER_3_TYPE=CHECKFOLD",
                "BIG_BLIND=2", "STARTING_STACK=200", "CONNECTION_TIMEOUT=10", "TRIPLICATE=false", "HAND_LOG_FILEPATH=out"), "melrirel.engine.Main");
        // The fractional time limit is echoed with three decimals.
        assertTrue(output, output.contains("TIME_RESTRICTION_PER_GAME=20.500"));
        assertTrue(output, output.endsWith("Engine has finished running.\n"));
        assertTrue(Programs.read(new File(temp.getRoot(), "out/log.txt")).startsWith("alice vs bob vs carol (big blind 2, starting stack 200)\nHand #1, alice (0), bob (0), carol (0)\n"));
        assertEquals(20, countHands(new File(temp.getRoot(), "out/log.txt")));
    }

    @Test
    public void triplicateUsesTheSameDecksInEverySeatOrder() throws Exception {
        // "-Q" suppresses the parameter echo. With TRIPLICATE the five-hand match leaves log.txt
        // plus log2 to log6, each dealt the same cards as log.txt.
        String output = Programs.run(config("TRIPLICATE=true", "PLAYER_1_TYPE=CHECKFOLD", "PLAYER_3_TYPE=CHECKFOLD"), "melrirel.engine.Main", "-Q");
        assertFalse(output, output.contains("Running engine with parameters"));
        List<String> firstDeals = dealtCards(new File(temp.getRoot(), "log.txt"));
        for (String suffix : new String[] {"2", "3", "4", "5", "6"}) {
            File log = new File(temp.getRoot(), "log" + suffix + ".txt");
            assertEquals(5, countHands(log));
            assertEquals(firstDeals, dealtCards(log));
        }
    }

    @Test
    public void configMistakesStopWithTheirMessage() throws Exception {
        // Each bad setting stops Main with its own message: an odd big blind, a FOLDER player
        // without a path, an unknown key.
        assertTrue(Programs.run(config("BIG_BLIND=3"), "melrirel.engine.Main").contains("Expected big blind to be a multiple of 2."));
        assertTrue(Programs.run(config("PLAYER_3_TYPE=FOLDER"), "melrirel.engine.Main").contains("Expected path for player 3"));
        assertTrue(Programs.run(config("SMALL_BLIND=1"), "melrirel.engine.Main").contains("Unexpected key: SMALL_BLIND"));
    }

    /**
     * The bot is built with its scons_args file, plays over the socket, and sees in its second
     * match the key it stored in the first, until PLAYER_1_RESET_KEYS empties them.
     */
    @Test
    public void folderBotKeepsItsKeysBetweenMatches() throws Exception {
        File bot = Programs.botFolder(temp.newFolder("bot"));
        Programs.write(new File(bot, "scons_args"), "mode=fast");
        String[] lines = {"PLAYER_1_TYPE=FOLDER", "PLAYER_1_PATH=" + bot.getPath(), "PLAYER_1_NAME=folderbot"};
        File folder = config(lines);
        for (int match = 0; match < 3; match++) {
            if (match == 2) {
                // Only the third run adds the reset, reusing the same three player lines.
                config(lines[0], lines[1], lines[2], "PLAYER_1_RESET_KEYS=true");
            }
            String output = Programs.run(folder, "melrirel.engine.Main", "-Q");
            assertTrue(output, output.endsWith("Engine has finished running.\n"));
            String dump = Programs.read(new File(folder, "folderbot.dump"));
            assertTrue(dump, dump.startsWith("NEWGAME") && dump.contains("GETACTION"));
            // No key exists before the first match, the second sees the one the first stored, and
            // the reset empties it before the third.
            assertEquals(match == 1, dump.contains("KEYVALUE seen before"));
        }
        // SConstruct writes the sorted argument names only, so scons_args "mode=fast" leaves
        // "mode".
        assertEquals("mode", Programs.read(new File(bot, "built")));
        assertTrue(Programs.read(new File(folder, "log.txt")).matches("(?s).*\nfolderbot (checks|calls).*"));
    }

    @Test
    public void socketBotStartedByHandPlays() throws Exception {
        // Started rather than run, so the port can be read while Main waits for the bot.
        Process engine = Programs.start(config("PLAYER_2_TYPE=SOCKET", "CONNECTION_TIMEOUT=30"), "melrirel.engine.Main", "-Q");
        BufferedReader output = new BufferedReader(new InputStreamReader(engine.getInputStream()));
        String line;
        // Skips output until the wait message, whose last word is the port.
        while (!(line = output.readLine()).startsWith("Waiting for player bob on port ")) {
        }
        CheckBot bot = new CheckBot("bob");
        bot.setPort(Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1)));
        new Thread(bot).start();
        String last = line;
        // Drains the output to its end so the final line can be checked.
        while ((line = output.readLine()) != null) {
            last = line;
        }
        assertEquals(0, engine.waitFor());
        assertEquals("Engine has finished running.", last);
        assertTrue(Programs.read(new File(temp.getRoot(), "log.txt")).matches("(?s).*\nbob (checks|folds).*"));
    }

    @Test
    public void javaBotsPlayThroughRunMatch() throws Exception {
        Parameters parameters = new Parameters();
        parameters.numHands = 10;
        List<Card[]> decks = Lists.newArrayList();
        // One deck slice of Table.CARDS_PER_HAND cards for each hand of the match.
        for (int i = 0; i < parameters.numHands; i++) {
            decks.add(new Deck().drawCards(Table.CARDS_PER_HAND));
        }
        melrirel.engine.Test.runMatch(new RandomBot("one"), new RandomBot("two"), new CheckBot("three"), parameters, decks);
        // runMatch writes handlogs.txt in the test's own working directory, not the temporary
        // folder.
        String log = Programs.read(new File("handlogs.txt"));
        assertTrue(log, log.contains("\nHand #1, one (0), two (0), three (0)\n"));
        assertTrue(log, log.matches("(?s).*\n(one|two) (calls|raises|bets|checks).*"));
    }

    @Test
    public void fileReadTiming() throws Exception {
        Programs.write(new File(temp.getRoot(), "delete_test"), "a", "b");
        // Only the shape of the output is checked: a line reading null, then a whole-number read
        // time.
        assertTrue(Programs.run(temp.getRoot(), "melrirel.engine.Test2").matches("null\nTime to read file: \\d+\n"));
    }
}
