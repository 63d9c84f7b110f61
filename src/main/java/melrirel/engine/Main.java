/*
 * Runs a three-player match from config.txt and db.conf: it draws every hand's cards up front,
 * builds a Table with players and per-player key-value stores, plays it, then shuts each player
 * down. With triplicate set it replays the same decks five more times, each with a different
 * seating order, so across the six runs every player sits in every seat. Each run writes its own
 * hand log.
 */
package melrirel.engine;

import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.MongoStore;
import melrirel.engine.db.SqliteStore;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.player.CheckFoldPlayer;
import melrirel.engine.player.Player;
import melrirel.engine.player.RandomPlayer;
import melrirel.engine.player.socketplayer.SocketPlayer;
import melrirel.testbots.ClientFolderPlayer;

public class Main {
    public static void main(String[] args) throws FileNotFoundException {
    	boolean quiet = false;
    	// Only an exact -Q as the first argument suppresses the banner and parameter listing;
    	// progress lines still print.
    	if(args.length >=1 && args[0].equals("-Q")) quiet = true;
    	if(!quiet) printHeader();
        Parameters parameters = new Parameters("config.txt", "db.conf");
        if(!quiet) printParameters(parameters);
        List<Card[]> decks = Lists.newArrayList();
        // Each hand gets a fresh Deck, and the drawn arrays are kept so later runs can deal
        // exactly the same cards.
        for (int i=0; i<parameters.numHands; i++) {
            Deck deck = new Deck();
            decks.add(deck.drawCards(Table.CARDS_PER_HAND));
        }

        String handlogFilePrefix = getHandLogFileName(parameters,
            parameters.player1Name, parameters.player2Name, parameters.player3Name);
        System.out.println("Writing to hand log: " + handlogFilePrefix + ".txt");
        // Rotation 0 keeps the configured seat order.
        Table table = getTable(parameters, decks, handlogFilePrefix+".txt", 0);
        table.play(false);
        table.getPlayer1().shutdown();
        table.getPlayer2().shutdown();
        table.getPlayer3().shutdown();

        if (parameters.triplicate) {
        	for(int i=1; i<=5; i++){
        		System.out.println();
        		System.out.println("Running triplicate match.");
        		// Runs 1 to 5 log to the prefix plus 2 to 6, so rotation 1 writes prefix2.txt; the
        		// first run used the bare prefix.
        		String currentFile = handlogFilePrefix + Integer.toString(i+1);
        		// A new list is passed to each table, though it holds the same card arrays.
        		List<Card[]> oldDecks = Lists.newArrayList(decks);
        		System.out.println("Writing to hand log: " + currentFile + ".txt");
                table = getTable(parameters, oldDecks, currentFile+".txt", i);
                table.play(false);
                table.getPlayer1().shutdown();
                table.getPlayer2().shutdown();
                table.getPlayer3().shutdown();
        	}
        }

        System.out.println("Engine has finished running.");
    }

    private static String getHandLogFileName(Parameters parameters,
            String player1Name, String player2Name, String player3Name) {
        // An explicit log name wins; otherwise the name is built from the three player names and a
        // month_day_hour_minute_second_millisecond stamp, placed under the configured path when
        // one is set. The caller appends .txt.
        if (parameters.handLogFileName != null) {
            return parameters.handLogFileName;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_HH_mm_ss_SSS");
        Date date = new Date();
        String dateString = sdf.format(date);

        if (parameters.handLogFilePath != null) {
            return parameters.handLogFilePath + '/' + "match_" + player1Name + "_" + player2Name + "_" + player3Name + "_" + dateString;
        }

        return "match_" + player1Name + "_" + player2Name + "_" + player3Name + "_" + dateString;
    }

    private static Player getPlayer(Parameters.PlayerType type, String name, String[] sconsArgs, Parameters parameters, String path, KeyValueStore kvs) {
        switch (type) {
            case FOLDER:
                // FOLDER builds a ClientFolderPlayer from the player's path and scons arguments,
                // dumping to the player's name plus .dump, and wraps it in a SocketPlayer; SOCKET
                // uses a SocketPlayer without that client.
                return new SocketPlayer(name, parameters, new ClientFolderPlayer(name, path, sconsArgs, name + ".dump", true), kvs);
            case SOCKET:
                return new SocketPlayer(name, parameters, kvs);
            case RANDOM:
                return new RandomPlayer(name, parameters);
            case CHECKFOLD:
                return new CheckFoldPlayer(name, parameters);
            default:
                throw new IllegalArgumentException("Unexpected type: " + type);
        }

    }

    public static Table getTable(Parameters parameters, List<Card[]> decks, String handLogFilename, int rotation) throws FileNotFoundException {
        KeyValueStore forP1 = getKeyValueStore(parameters.player1Name, parameters);
        KeyValueStore forP2 = getKeyValueStore(parameters.player2Name, parameters);
        KeyValueStore forP3 = getKeyValueStore(parameters.player3Name, parameters);
        // Stores are reset before players are built, so when a reset flag is on that player starts
        // without keys left from an earlier run; with triplicate this reset repeats for every run.
        resetKeys(forP1, parameters.player1ResetKeys);
        resetKeys(forP2, parameters.player2ResetKeys);
        resetKeys(forP3, parameters.player3ResetKeys);
        
        Player one = getPlayer(parameters.player1Type, parameters.player1Name, parameters.player1SconsArgs, parameters, parameters.player1Path, forP1);
        Player two = getPlayer(parameters.player2Type, parameters.player2Name, parameters.player2SconsArgs, parameters, parameters.player2Path, forP2);
        Player three = getPlayer(parameters.player3Type, parameters.player3Name, parameters.player3SconsArgs, parameters, parameters.player3Path, forP3);

        Table table = new Table(decks, one, two, three, parameters, new FileHandLogger(handLogFilename));
        // Rotations 1 to 5 replace the default table with the other five seat orders of the three
        // players; any other value leaves the configured order.
        if(rotation==1){
        	table = new Table(decks, one, three, two, parameters, new FileHandLogger(handLogFilename));
        } else if(rotation==2){
        	table = new Table(decks, two, one, three, parameters, new FileHandLogger(handLogFilename));
        } else if(rotation==3){
        	table = new Table(decks, two, three, one, parameters, new FileHandLogger(handLogFilename));
        } else if(rotation==4){
        	table = new Table(decks, three, one, two, parameters, new FileHandLogger(handLogFilename));
        } else if(rotation==5){
        	table = new Table(decks, three, two, one, parameters, new FileHandLogger(handLogFilename));
        }

        return table;
    }

    private static void resetKeys(KeyValueStore kvs, boolean reset) {
        // The store is opened only for the reset and closed again; with reset false it is not
        // touched.
        if (reset) {
            kvs.connect();
            kvs.reset();
            kvs.disconnect();
        }
    }

    private static void printHeader() {
        System.out.println("   __  _____________  ___       __           __        __    ");
        System.out.println("  /  |/  /  _/_  __/ / _ \\___  / /_____ ____/ /  ___  / /____");
        System.out.println(" / /|_/ // /  / /   / ___/ _ \\/  '_/ -_) __/ _ \\/ _ \\/ __(_-<");
        System.out.println("/_/  /_/___/ /_/   /_/   \\___/_/\\_\\\\__/_/ /_.__/\\___/\\__/___/");
        System.out.println("");
        System.out.println("Starting the melrirel engine...");
    }

    private static void printParameters(Parameters parameters) {
        System.out.println("Running engine with parameters:");
        System.out.printf("    BIG_BLIND=%-4d          STARTING_STACK=%d\n", parameters.bb, parameters.startingStack);
        System.out.printf("    CONNECTION_TIMEOUT=%-4d ENFORCE_TIMING_RESTRICTION=%b\n", parameters.connectionTimeout, parameters.enforceTimingRestriction);
        System.out.printf("    NUMBER_OF_HANDS=%-4d    TIME_RESTRICTION_PER_GAME=%.3f\n", parameters.numHands, parameters.timingRestriction);
        System.out.printf("    DISPLAY_ILLEGAL_ACTIONS=%b\n", parameters.displayIllegalActions);
    }

    public static KeyValueStore getKeyValueStore(String namespace, Parameters parameters) {
        // The player name is the namespace, so each player gets separate keys; Mongo is used when
        // configured, SQLite otherwise.
        if (parameters.useMongo) {
            return new MongoStore(namespace, parameters.mongoHostname, parameters.mongoPort, parameters.mongoUsername, parameters.mongoPassword);
        } else {
            return new SqliteStore(namespace);
        }
    }
}
