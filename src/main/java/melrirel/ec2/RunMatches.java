/*
 * Worker loop that claims and plays three-player matches of one round until the match table has
 * none left in NOT_STARTED. For each match it grabs locks through the lock table, marks the match
 * RUNNING, builds a Table whose seats are bot folders reached through socket players, plays it,
 * then uploads the hand log, any error file and each team's dump to S3 and writes the result back.
 * The static stores and the bot folder path are set once in main, so every other method needs
 * main's setup to have run first. Locks are released in a finally block whichever way the match
 * ends.
 */
package melrirel.ec2;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import melrirel.engine.Card;
import melrirel.engine.Deck;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.MongoStore;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.player.Player;
import melrirel.engine.player.socketplayer.SocketPlayer;
import melrirel.testbots.ClientFolderPlayer;
import melrirel.testbots.ClientSocketPlayer;

// matches can be in following statuses:
// not_started, running, finished, crashed
public class RunMatches {
    /**
     * Shared by all static methods; null until main has read sql.conf.
     */
    private static MatchTableStore matchTable;
    private static LockTableStore lockTable;
    private static TeamTableStore teamTable;
    /**
     * Directory holding one subfolder per team, named by the team name.
     */
    private static String pathToBotFolders;
    private static S3Store s3store;
    
    /**
     * Selects the path segment that S3Store puts into the storage key.
     */
    public static enum FileType {
	HAND_LOGS, PLAYER_DUMPS, ERRORS
    };

    /**
     * Appended to a team's anonymized name to mark its seat, e.g. "12345" becomes "123451" in seat
     * 1.
     */
    private static String BOT_1_SUFFIX = "1";
    private static String BOT_2_SUFFIX = "2";
    private static String BOT_3_SUFFIX = "3";
    private static String ERROR_FILE_PREFIX = "error_";
    /**
     * Appended to every string hashed for anonymized names and random seeds, so changing it
     * changes both.
     */
    private static String SALT = "randomstring";

    public static void main(String[] args) {
	System.out.println("Starting to run matches!");
	Parameters parameters;
	int round;
	String instanceId;
	Set<Match> matchesToRun;
	boolean isTournament;

	try {
	    SQLInfo info = new SQLInfo("sql.conf");
	    matchTable = new MatchTableStore(info);
	    lockTable = new LockTableStore(info);
	    teamTable = new TeamTableStore(info);
	    S3Info s3Info = new S3Info("s3.conf");
	    s3store = new S3Store(s3Info);
	    // Arguments in order: round number, this worker's instance id, bot folder directory, and
	    // whether the run is a tournament; any setup failure ends the worker before it touches a
	    // match.
	    round = Integer.parseInt(args[0]);
	    instanceId = args[1];
	    pathToBotFolders = args[2];
	    isTournament = Boolean.parseBoolean(args[3]);

	    matchesToRun = getMatchesToRun(round);
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	
	try {
	    parameters = new Parameters("config.txt", "db.conf");
	} catch (FileNotFoundException e) {
	    throw new RuntimeException("Couldn't load parameters from files.");
	}

	System.out.println("Entering match running loop....");
	// Ends only when a fresh query finds no NOT_STARTED match; a failed refresh keeps the old set
	// and the loop tries it again.
	while (matchesToRun.size() > 0) {
	    Match matchToRun = null;
	    boolean gotLock = false;
	    
	    // grab the locks for our match
	    for(Match match : matchesToRun) {
		// Takes the first match in the set whose locks this instance wins and leaves the rest for
		// other workers.
		gotLock = getLockForMatch(match, instanceId);
		
		if (gotLock) {
		    matchToRun = match;
		    break;
		}
	    }
	    
	    // we didn't get a match to run. We'll try again later
	    if (!gotLock) {
		System.out.println("Can't run any matches: " + matchesToRun);
		try {
		    // Backs off five seconds before re-reading, since every candidate is held by another
		    // worker.
		    Thread.sleep(5000);
		    matchesToRun = getMatchesToRun(round);
		} catch (InterruptedException | SQLException e) {}
		continue;
	    }

	    // otherwise start running the match
	    System.out.println();
	    System.out.println("Running match: " + matchToRun);
	    try {
		// Marking RUNNING first takes the match out of NOT_STARTED, so later refreshes stop
		// offering it.
		matchTable.updateMatch(matchToRun, MatchTableStore.Status.RUNNING,
			instanceId);
		String handlog = getHandLogFileName(matchToRun);
		// Built from team ids and round, e.g. ids 4, 7, 9 in round 2 give error_4_79_2; any old
		// copy is removed first because finishMatch uploads this file whenever it exists.
		String errorFile = ERROR_FILE_PREFIX + matchToRun.getTeam1Id()
			+ "_" + matchToRun.getTeam2Id()
			+ matchToRun.getTeam3Id() + "_" +round;
		// delete error file if it exists
		new File(errorFile).delete();
		Table table = getTableForMatch(parameters, matchToRun,
			handlog, isTournament);
		MatchTableStore.Status status;
		// a null table means something went wrong in setup
		if (table != null) {
		    status = playTable(table, errorFile);
		    // Bankrolls are read from the table's seats after play, in the same seat order as the
		    // team ids.
		    finishMatch(matchToRun, table.getPlayer1().getBankroll(), table.getPlayer2().getBankroll(), table.getPlayer3().getBankroll(), status, 
			    handlog, errorFile, instanceId);
		} else {
		    // Setup failure skips finishMatch, so nothing is uploaded and only the status changes.
		    status = MatchTableStore.Status.CRASHED;
		    matchTable.updateMatch(matchToRun, status, instanceId);
		}

	    } catch (Exception e) {
		// Any failure while playing or uploading leaves the match CRASHED rather than stuck in
		// RUNNING.
		System.out.println("Had trouble running the match: " + matchToRun);
		e.printStackTrace();
		try {
		    matchTable.updateMatch(matchToRun, MatchTableStore.Status.CRASHED, instanceId);
		} catch (SQLException f) {
		    f.printStackTrace();
		}
	    } finally {
		try {
		    // matchToRun is non-null here because this point is reached only after a lock was won.
		    releaseLockForMatch(matchToRun);
		} catch (SQLException e) {
		    System.out.println("Unable to release lock for match: " + matchToRun);
		    e.printStackTrace();
		}	
	    }

	    try {
		matchesToRun = getMatchesToRun(round);
	    } catch (SQLException e) {
		System.out.println("Couldn't get matches to run from database.");
		e.printStackTrace();
	    }
	}
	
	System.out.println("Done running matches!");
    }

    public static String getBot1Name(String anonymous) {
	// The seat suffix keeps the three names distinct even when two anonymized names are equal.
	return anonymous + BOT_1_SUFFIX;
    }

    public static String getBot2Name(String anonymous) {
	return anonymous + BOT_2_SUFFIX;
    }
    
    public static String getBot3Name(String anonymous) {
	return anonymous + BOT_3_SUFFIX;
    }

    /**
     * Returns the matches of the given round that have not been started yet.
     * 
     * @param round
     * @return
     * @throws SQLException 
     */
    public static Set<Match> getMatchesToRun(int round) throws SQLException {
        return matchTable.getMatchesWithStatus(round, MatchTableStore.Status.NOT_STARTED);
    }
    
    public static boolean getLockForMatch(Match match, String instanceId) {
	// Passes each team id with its seat number (1, 2, 3) plus the instance id; the loop treats
	// true as owning the match.
	return lockTable.grabLocksFor(match.getRoundId(), match.getTeam1Id(), 1, match.getTeam2Id(), 2, match.getTeam3Id(), 3, instanceId);
    }
    
    public static String getPlayerDumpFile(String player1, String player2, String player3, String dumper) {
	// E.g. teams a, b, c with dumper b give a_b_c_b.dump; finishMatch rebuilds the same names, so
	// both must stay in step.
	return player1 + "_" + player2 + "_" + player3 + "_" + dumper + ".dump";
    }

    /**
     * Returns null when a team name can't be read or the hand log file can't be opened; main then
     * marks the match CRASHED.
     */
    public static Table getTableForMatch(Parameters parameters, Match match, String handlogFile, boolean isTournament) {
	String team1name, team2name, team3name;
	try {
	    team1name = teamTable.getTeamName(match.getTeam1Id());
	    team2name = teamTable.getTeamName(match.getTeam2Id());
	    team3name = teamTable.getTeamName(match.getTeam3Id());
	} catch (SQLException e) {
	    e.printStackTrace();
	    return null;
	}
	// Writes the seat names into the shared parameters object, overwriting whatever the previous
	// match left there.
	parameters.player1Name = getBot1Name(getAnonymizedName(team1name, match.getRoundId(), isTournament));
	parameters.player2Name = getBot2Name(getAnonymizedName(team2name, match.getRoundId(), isTournament));
	parameters.player3Name = getBot3Name(getAnonymizedName(team3name, match.getRoundId(), isTournament));
	// Dump file names use the real team names, not the anonymized ones.
	String dumpTeam1 = getPlayerDumpFile(team1name, team2name, team3name, team1name);
	String dumpTeam2 = getPlayerDumpFile(team1name, team2name, team3name, team2name);
	String dumpTeam3 = getPlayerDumpFile(team1name, team2name, team3name, team3name);

	// Each player gets its own store, namespaced by its anonymized seat name.
	KeyValueStore kvsForP1 = getMongoStore(parameters.player1Name, parameters);
	KeyValueStore kvsForP2 = getMongoStore(parameters.player2Name, parameters);
	KeyValueStore kvsForP3 = getMongoStore(parameters.player3Name, parameters);

	// Each bot is launched from its team's folder under the bot directory and told which dump file
	// to write.
	ClientSocketPlayer client1 = new ClientFolderPlayer(parameters.player1Name, pathToBotFolders + "/" + team1name, null, dumpTeam1, false);
	ClientSocketPlayer client2 = new ClientFolderPlayer(parameters.player2Name, pathToBotFolders + "/" + team2name, null, dumpTeam2, false);
	ClientSocketPlayer client3 = new ClientFolderPlayer(parameters.player3Name, pathToBotFolders + "/" + team3name, null, dumpTeam3, false);
	Player one = new SocketPlayer(team1name, parameters.player1Name,
		parameters, client1, kvsForP1);
	Player two = new SocketPlayer(team2name, parameters.player2Name,
		parameters, client2, kvsForP2);
	Player three = new SocketPlayer(team3name, parameters.player3Name, parameters, client3, kvsForP3);
	// generate the random seed *based on* the team names and the round
	int randomSeed = getRandomSeed(team1name, team2name, team3name, match.getRoundId());
	
	// With a fixed seed the hand sequence is reproducible, so rerunning the same match deals
	// identical hands.
	List<Card[]> decks = getDecks(parameters.numHands, randomSeed);
	try {
	    return new Table(decks, one, two, three,
		    parameters, new FileHandLogger(handlogFile));
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    return null;
	}
    }

    // errorFile is the file errors are written to, if there was an error.
    public static MatchTableStore.Status playTable(Table table, String errorFile) {
	try {
	    System.out.println("Playing match....");
	    // Any exception, including an interrupted wait, lands in the catch and yields CRASHED.
	    table.play();
	    // wait 5s before shutting the bots down
	    Thread.sleep(5000);
	 // shut everyone down  
	    table.getPlayer1().shutdown();
	    table.getPlayer2().shutdown();
	    table.getPlayer3().shutdown();
	    System.out.println("Finished match....");
	} catch (Exception e) {
	    // This is the file that finishMatch later finds and uploads.
	    try (PrintWriter writer = new PrintWriter(new File(errorFile))) {
		writer.println("Error while playing match.");
		writer.println(e.getMessage());
		e.printStackTrace(writer);
		writer.flush();
	    } catch (FileNotFoundException f) {
		System.out.println("Could write errors to error file");
		e.printStackTrace();
	    } finally {
		 // Players are shut down even when the error file can't be written.
		 table.getPlayer1().shutdown();
		 table.getPlayer2().shutdown();
		 table.getPlayer3().shutdown();
	    }
	    
	    return MatchTableStore.Status.CRASHED;
	}
	
	return MatchTableStore.Status.FINISHED;
    }

    public static String getHandLogFileName(Match match) {
	// E.g. team ids 4, 7, 9 in round 2 give 4_7_9_2; the name doubles as the local hand log path.
	return match.getTeam1Id() + "_" + match.getTeam2Id() + "_" + match.getTeam3Id() + "_"
		+ match.getRoundId();
    }

    public static List<Card[]> getDecks(int numHands, int randomSeed) {
	List<Card[]> decks = Lists.newArrayList();
	// Draws CARDS_PER_HAND cards per hand from one seeded deck, shuffling between hands, so one
	// seed fixes the whole list.
	Deck deck = new Deck(randomSeed);
	for (int i = 0; i < numHands; ++i) {
	    decks.add(deck.drawCards(Table.CARDS_PER_HAND));
	    // this makes sure the decks will end up different
	    deck.shuffle(true);
	}
	
	return decks;

    }

    public static KeyValueStore getMongoStore(String namespace,
	    Parameters parameters) {
	// Builds a new store on every call, using the connection settings held in parameters.
	return new MongoStore(namespace, parameters.mongoHostname,
		parameters.mongoPort, parameters.mongoUsername,
		parameters.mongoPassword);
    }
    
    public static void releaseLockForMatch(Match match) throws SQLException {
	// Releases one lock per seat, mirroring the three claimed in getLockForMatch.
	lockTable.releaseLocksFor(match.getRoundId(), match.getTeam1Id(), 1);
	lockTable.releaseLocksFor(match.getRoundId(), match.getTeam2Id(), 2);
	lockTable.releaseLocksFor(match.getRoundId(), match.getTeam3Id(), 3);
    }
    
    public static String getAnonymizedName(String team, int round, boolean isTournament) {
	if (isTournament) {
	    // In a tournament the name ignores the round, so a team keeps one name across rounds;
	    // otherwise it changes from round to round.
	    return "" + Math.abs((team + SALT).hashCode());
	} else {
	    return  "" + Math.abs((team + round + SALT).hashCode());
	}
    }
    
    // the seed only depends on the first two team names (in sorted order) and the round
    public static int getRandomSeed(String team1, String team2, String team3, int round) {
	// Ordering the two names makes the seed symmetric: teams b and a in round 3 hash the same
	// string, a then b then 3 then SALT, as teams a and b do.
	if (team1.compareTo(team2) <= 0) {    // team1 <= team2
	    return (team1 + team2 + round + SALT).hashCode();
	} else {                // team1 > team2
	    return (team2 + team1 + round + SALT).hashCode();
	}
    }
    
    public static void deleteFiles(String handlog, String errorlog, String dumpTeam1, String dumpTeam2, String dumpTeam3) {
	File f1 = new File(handlog);
	File f2 = new File(errorlog);
	File f3 = new File(dumpTeam1);
	File f4 = new File(dumpTeam2);
	File f5 = new File(dumpTeam3);

	// Only files that exist are deleted, so an error file that was never written is simply
	// skipped.
	if (f1.exists()) {
	    f1.delete();
	} 

	if (f2.exists()) {
	    f2.delete();
	}

	if (f3.exists()) {
	    f3.delete();
	}

	if (f4.exists()) {
	    f4.delete();
	}

	if (f5.exists()) {
	    f5.delete();
	}
    }

    public static void finishMatch(Match match, int p1Bankroll, int p2Bankroll, int p3Bankroll, MatchTableStore.Status status,
	    String handlog, String errorfile, String instanceId) throws SQLException, IOException {
	// A key stays null when its file isn't uploaded, as happens for an error file that was never
	// written.
	String handlogURL = null;
	String errorURL = null;
	
	String team1name = teamTable.getTeamName(match.getTeam1Id());
	String team2name = teamTable.getTeamName(match.getTeam2Id());
	String team3name = teamTable.getTeamName(match.getTeam3Id());

	String dumpfileTeam1 = getPlayerDumpFile(team1name, team2name, team3name, team1name);
	String dumpfileTeam2 = getPlayerDumpFile(team1name, team2name, team3name, team2name);
	String dumpfileTeam3 = getPlayerDumpFile(team1name, team2name, team3name, team3name);

	String dumpkeyTeam1 = null;
	String dumpkeyTeam2 = null;
	String dumpkeyTeam3 = null;
	
	if (handlog != null) {
	    // Hand log and error file keys differ only in their FileType segment.
	    handlogURL = s3store.storeFileToS3(new File(handlog), team1name, team2name, team3name, match.getRoundId(), FileType.HAND_LOGS);
	}
	if (errorfile != null && new File(errorfile).exists()) {
	    errorURL = s3store.storeFileToS3(new File(errorfile), team1name, team2name, team3name, match.getRoundId(), FileType.ERRORS);
	}
	if (dumpfileTeam1 != null) {
	    File f = new File(dumpfileTeam1);
	    // An empty file is created when a bot wrote no dump, so every team gets an uploaded dump
	    // key.
	    if (!f.exists()) {
		f.createNewFile();
	    }
	    
	    dumpkeyTeam1 = s3store.storeDumpsToS3(new File(dumpfileTeam1), team1name, team2name, team3name, match.getRoundId(), team1name);
	}
	if (dumpfileTeam2 != null) {
	    File f = new File(dumpfileTeam2);
	    if (!f.exists()) {
		f.createNewFile();
	    }
	    dumpkeyTeam2 = s3store.storeDumpsToS3(new File(dumpfileTeam2), team1name, team2name, team3name, match.getRoundId(), team2name);
	}
	if (dumpfileTeam3 != null) {
	    File f = new File(dumpfileTeam3);
	    if (!f.exists()) {
		f.createNewFile();
	    }
	    dumpkeyTeam3 = s3store.storeDumpsToS3(new File(dumpfileTeam3), team1name, team2name, team3name, match.getRoundId(), team3name);
	}

	MatchTableValue value = new MatchTableValue();
	value.status = status;
	value.team1Bankroll = p1Bankroll;
	value.team2Bankroll = p2Bankroll;
	value.team3Bankroll = p3Bankroll;
	value.worker_id = instanceId;
	value.handlog = handlogURL;
	value.errorlog = errorURL;
	value.dumpTeam1 = dumpkeyTeam1;
	value.dumpTeam2 = dumpkeyTeam2;
	value.dumpTeam3 = dumpkeyTeam3;
	value.completed = new Timestamp(System.currentTimeMillis());

	// The result is written before local files are deleted, so an upload or database failure
	// leaves the files in place and propagates to main, which marks the match CRASHED.
	matchTable.updateMatch(match.getTeam1Id(), match.getTeam2Id(), match.getTeam3Id(), match.getRoundId(), value);
	
	releaseLockForMatch(match);
	// Local copies are removed only after their keys have been recorded.
	deleteFiles(handlog, errorfile, dumpfileTeam1, dumpfileTeam2, dumpfileTeam3);
    }
}
