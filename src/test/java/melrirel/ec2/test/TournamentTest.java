/*
 * Runs the tournament tools end to end against a live database, S3 store and Mongo store. Three
 * teams, each with a zipped test bot, are registered first. Then CreateMatches, DownloadBotFiles,
 * two RunMatches workers, InstantBankrollRunoff, CopyBots and RunBotsAgainstRandom each run as a
 * separate process through Programs, and the tables and stored files are checked after each step.
 * The steps must keep this order, because each one reads rows or files that the step before it
 * wrote, all under one round id. The connection field is set only in tournament and is needed by
 * ints; the other two tests check a crashed setup and the runoff arithmetic.
 */
package melrirel.ec2.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.io.Files;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import melrirel.ec2.BotTableStore;
import melrirel.ec2.CreateMatches;
import melrirel.ec2.InstantBankrollRunoff;
import melrirel.ec2.Match;
import melrirel.ec2.MatchTableStore;
import melrirel.ec2.MatchTableValue;
import melrirel.ec2.RunMatches;
import melrirel.ec2.S3Info;
import melrirel.ec2.S3Store;
import melrirel.engine.Parameters;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.test.Programs;

/**
 * A tournament in the tools' own order, each run as a program in a folder holding the shipped
 * sql.conf, s3.conf and db.conf: on MariaDB and the S3 and MongoDB stand-ins of stubs/.
 */
public class TournamentTest extends BasicEC2Test {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Connection connection;

    /**
     * Collects the first column of every row as ints, in result-set order, so an empty result
     * gives an empty list; it needs connection, which only tournament sets.
     */
    private List<Integer> ints(String query) throws SQLException {
        List<Integer> ret = Lists.newArrayList();
        ResultSet rs = connection.createStatement().executeQuery(query);
        while (rs.next()) {
            ret.add(rs.getInt(1));
        }
        return ret;
    }

    @Test
    public void tournament() throws Exception {
        // The programs started below use folder as their working directory, so the conf files are
        // copied there under the same names from the test's own working directory.
        File folder = temp.getRoot();
        for (String conf : new String[] {"sql.conf", "s3.conf", "db.conf"}) {
            Files.copy(new File(conf), new File(folder, conf));
        }
        // Five hands per match, which is why every downloaded hand log below must contain a "Hand
        // #5" line.
        Programs.write(new File(folder, "config.txt"), "NUMBER_OF_HANDS=5", "PLAYER_1_NAME=a", "PLAYER_2_NAME=b", "PLAYER_3_NAME=c");
        Parameters parameters = new Parameters(new File(folder, "config.txt").getPath(), new File(folder, "db.conf").getPath());
        S3Store s3 = new S3Store(new S3Info("s3.conf"));
        BotTableStore botTable = new BotTableStore(SQLINFO);
        connection = botTable.getConnection();
        // Keeps the last six digits of the epoch seconds and multiplies by ten: a second count
        // ending in 004321 gives round 43210. This leaves round+1 to round+4 for later steps and
        // round+9 for the crash test inside the same block of ten, apart from other runs.
        int round = (int) (System.currentTimeMillis() / 1000 % 1000000) * 10;
        Programs.botFolder(temp.newFolder("bot"));
        // The -j flag stores SConstruct and pokerbot.sh without their bot/ path, and waitFor makes
        // sure bot.zip exists before it is uploaded.
        new ProcessBuilder("zip", "-j", "bot.zip", "bot/SConstruct", "bot/pokerbot.sh").directory(folder).start().waitFor();

        List<String> names = Lists.newArrayList();
        for (int i = 0; i < 3; i++) {
            String name = "team" + round + "_" + i;
            names.add(name);
            // The insert does not hand back the generated id, so it is read back by the name,
            // which the round number makes distinct.
            connection.createStatement().executeUpdate("INSERT INTO teams (name) VALUES ('" + name + "')");
            int id = ints("SELECT id FROM teams WHERE name='" + name + "'").get(0);
            // Every team uploads the same zip under its own name, and whatever storeFileToS3
            // returns is recorded in that team's bot row for this round.
            botTable.insertBot(round, id, s3.storeFileToS3(new File(folder, "bot.zip"), name, "", "", round, RunMatches.FileType.HAND_LOGS), "test");
            // left over from an earlier run: a held lock and a key of the team's third bot
            connection.createStatement().executeUpdate("INSERT INTO locks (team_id, round_id, bot3) VALUES (" + id + ", " + round + ", 'stale')");
            // The store name is derived exactly as RunMatches derives it (anonymized name for this
            // round, then the third-bot name), so CreateMatches is checked against the very store
            // it should empty.
            KeyValueStore store = RunMatches.getMongoStore(RunMatches.getBot3Name(RunMatches.getAnonymizedName(name, round, true)), parameters);
            store.connect();
            store.put("old", "key");
            assertEquals("key", store.get("old"));
            store.disconnect();
        }
        // These team ids are the set that the runoff to three and CopyBots must reproduce in their
        // target rounds.
        List<Integer> ids = ints("SELECT team_id FROM bots WHERE round_id=" + round);

        Programs.run(folder, "melrirel.ec2.CreateMatches", "" + round, "true", "true");
        // Three teams yield two matches; the next two checks show CreateMatches also cleared the
        // stale locks and the seeded key of the last team.
        assertEquals(Lists.newArrayList(2), ints("SELECT COUNT(*) FROM matches WHERE status='NOT_STARTED' AND round_id=" + round));
        assertEquals(Lists.newArrayList(0), ints("SELECT COUNT(*) FROM locks WHERE (bot1 IS NOT NULL OR bot2 IS NOT NULL OR bot3 IS NOT NULL) AND round_id=" + round));
        KeyValueStore store = RunMatches.getMongoStore(RunMatches.getBot3Name(RunMatches.getAnonymizedName(names.get(2), round, true)), parameters);
        store.connect();
        assertNull(store.get("old"));
        store.disconnect();

        File bots = temp.newFolder("bots");
        Programs.run(folder, "melrirel.ec2.DownloadBotFiles", "" + round, bots.getPath());
        for (String name : names) {
            // An executable pokerbot.sh shows the permission survived download, and "built" exists
            // only if the bot's SConstruct was run.
            assertTrue(new File(bots, name + "/pokerbot.sh").canExecute());
            assertTrue(new File(bots, name + "/built").exists());
        }

        // two workers started together play each match once
        FutureTask<String> worker2 = new FutureTask<String>(() -> Programs.run(folder, "melrirel.ec2.RunMatches", "" + round, "worker2", bots.getPath(), "true"));
        // The second worker runs in its own thread so both processes compete for matches at once;
        // worker2.get() below waits for it to end.
        new Thread(worker2).start();
        String output = Programs.run(folder, "melrirel.ec2.RunMatches", "" + round, "worker1", bots.getPath(), "true") + worker2.get();
        assertTrue(output, output.contains("Done running matches!"));
        // Splitting on the marker and subtracting one counts its occurrences across both outputs;
        // exactly two means no match was run twice or skipped.
        assertEquals(output, 2, output.split("Running match: ").length - 1);
        ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM matches WHERE round_id=" + round);
        while (rs.next()) {
            assertEquals("FINISHED", rs.getString("status"));
            assertTrue(Sets.newHashSet("worker1", "worker2").contains(rs.getString("worker_id")));
            assertNotNull(rs.getTimestamp("completed"));
            // Chips only move between the three seats, so their bankrolls sum to zero.
            assertEquals(0, rs.getInt("team1bankroll") + rs.getInt("team2bankroll") + rs.getInt("team3bankroll"));
            File log = new File(folder, "downloaded");
            // One file is reused for each download; the hand log must reach hand five, and the
            // third seat's dump starts with NEWGAME because pokerbot.sh prints every line it
            // receives.
            s3.downloadFromS3(rs.getString("handlog"), log.getPath());
            assertTrue(Programs.read(log).contains("\nHand #5, "));
            s3.downloadFromS3(rs.getString("dumpTeam3"), log.getPath());
            assertTrue(Programs.read(log).startsWith("NEWGAME"));
        }

        // with three teams every match holds them all, so a runoff to three keeps every team
        Programs.run(folder, "melrirel.ec2.InstantBankrollRunoff", "" + round, "" + (round + 1), "3");
        assertEquals(Sets.newHashSet(ids), Sets.newHashSet(ints("SELECT team_id FROM bots WHERE round_id=" + (round + 1))));
        // a runoff to two drops the lowest total, and one to a single team keeps the highest
        MatchTableStore matchTable = new MatchTableStore(SQLINFO);
        // totals keeps shrinking across the loop: left=2 targets round+3 after removing one worst
        // team, and left=1 targets round+4 after removing a second.
        Map<Integer, Integer> totals = InstantBankrollRunoff.getCumulativeBankrolls(matchTable.getMatchesByRound(round));
        matchTable.getConnection().close();
        for (int left = 2; left > 0; left--) {
            totals.remove(InstantBankrollRunoff.getWorstTeamId(totals));
            Programs.run(folder, "melrirel.ec2.InstantBankrollRunoff", "" + round, "" + (round + 5 - left), "" + left);
            assertEquals(totals.keySet(), Sets.newHashSet(ints("SELECT team_id FROM bots WHERE round_id=" + (round + 5 - left))));
        }

        // CopyBots must carry all three teams' bots into round+2.
        Programs.run(folder, "melrirel.ec2.CopyBots", "" + round, "" + (round + 2));
        assertEquals(Sets.newHashSet(ids), Sets.newHashSet(ints("SELECT team_id FROM bots WHERE round_id=" + (round + 2))));

        // Runs the bots downloaded earlier; one "Running player..." line per team shows each
        // folder was used.
        output = Programs.run(folder, "melrirel.ec2.RunBotsAgainstRandom", bots.getPath());
        for (String name : names) {
            assertTrue(output, output.contains("Running player... " + name));
        }
    }

    @Test
    public void matchThatCannotBeSetUpCrashes() throws Exception {
        File folder = temp.getRoot();
        for (String conf : new String[] {"sql.conf", "s3.conf", "db.conf", "config.txt"}) {
            Files.copy(new File(conf), new File(folder, conf));
        }
        // teams with no row in the teams table, so the match's table can't be set up
        Match match = new Match(-1, -2, -3, (int) (System.currentTimeMillis() / 1000 % 1000000) * 10 + 9);
        MatchTableStore matchTable = new MatchTableStore(SQLINFO);
        matchTable.insertMatch(match);
        // The match only becomes runnable once marked NOT_STARTED.
        matchTable.updateMatch(match, MatchTableStore.Status.NOT_STARTED, null);
        // The temporary folder is passed as the bots folder; it holds no bot folders for these
        // teams.
        String output = Programs.run(folder, "melrirel.ec2.RunMatches", "" + match.getRoundId(), "worker1", folder.getPath(), "true");
        // Setup failure must leave the row CRASHED rather than NOT_STARTED.
        assertEquals(output, MatchTableStore.Status.CRASHED, matchTable.getMatchValue(-1, -2, -3, match.getRoundId()).status);
        matchTable.getConnection().close();
    }

    @Test
    public void runoffCountsEverySeat() {
        Map<Match, MatchTableValue> matches = Maps.newHashMap();
        for (Match match : CreateMatches.getMatches(Lists.newArrayList(1, 2, 3, 4), 7)) {
            // Only the third seat gets a bankroll: -10 when team 4 sits there, +10 otherwise. Team
            // 4's total of -60 can therefore come only from counting team3bankroll, over six
            // matches with team 4 third.
            matches.put(match, new MatchTableValue(0, 0, match.getTeam3Id() == 4 ? -10 : 10, MatchTableStore.Status.FINISHED, null, null, null, null, null, null, null));
        }
        Map<Integer, Integer> bankrolls = InstantBankrollRunoff.getCumulativeBankrolls(matches);
        assertEquals(4, InstantBankrollRunoff.getWorstTeamId(bankrolls));
        assertEquals(Integer.valueOf(-60), bankrolls.get(4));
        // Removing every match that seats team 4 anywhere leaves two matches, holding teams 1 to 3
        // only.
        InstantBankrollRunoff.eliminateMatchesByTeamId(matches, 4);
        assertEquals(2, matches.size());
        assertEquals(Sets.newHashSet(1, 2, 3), InstantBankrollRunoff.getTeamIds(matches.keySet()));
    }
}
