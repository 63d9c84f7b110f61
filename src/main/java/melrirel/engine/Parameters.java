/*
 * Holds every setting for a three-player match, starting from field defaults that callers may
 * overwrite. The file constructor reads a key=value config through getMapFromFile, applies it with
 * setValues, fills placeholders in the hand log name, then applies an optional database file with
 * setDBValues, and validates everything last with checkCorrectValues. Validation runs last so that
 * it sees config and database values together. Both setters reject unknown keys, so a file
 * accepted by one cannot be passed to the other.
 */
package melrirel.engine;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Scanner;

/**
 * Contains parameters for a match
 */
public class Parameters {
	/**
	 * Config values are matched to these constants case-insensitively by getPlayerType; FOLDER is
	 * the only type for which checkCorrectValues demands a path.
	 */
	public enum PlayerType {FOLDER, SOCKET, RANDOM, CHECKFOLD}
	
	
	/** Match Parameters **/
	public int numHands = 100;
	
	/** Game Parameters **/
	public int bb = 2;
	public int connectionTimeout = 10;
	/**
	 * Computed once from the default bb, so a config that sets only BIG_BLIND=4 still leaves the
	 * stack at 200.
	 */
	public int startingStack = 100*bb;
	public boolean triplicate = false;
	
	public double timingRestriction = 20.0;
	public boolean enforceTimingRestriction = false;
	public boolean displayIllegalActions = false;

	/** Database Parameters **/
	public int maxDatabaseBytes = 2000;
	public boolean useMongo = false;
	public String mongoHostname = null;
	/**
	 * -1 marks the port as unset; checkCorrectValues rejects it when useMongo is true.
	 */
	public int mongoPort = -1;
	public String mongoUsername = null;
	public String mongoPassword = null;
	
	/** Player 1 **/
	public PlayerType player1Type = PlayerType.CHECKFOLD;
	public String player1Path = null;
	public String player1Name = null;
	/**
	 * Filled by splitting the config value on single spaces, so "-j 4" becomes {"-j", "4"}.
	 */
	public String[] player1SconsArgs = null;
	public boolean player1ResetKeys = false;
	
	/** Player 2 **/
	public PlayerType player2Type = PlayerType.CHECKFOLD;
	public String player2Path = null;
	public String player2Name = null;
	public String[] player2SconsArgs = null;
	public boolean player2ResetKeys = false;
	
	/** Player 3 **/
	public PlayerType player3Type = PlayerType.CHECKFOLD;
	public String player3Path = null;
	public String player3Name = null;
	public String[] player3SconsArgs = null;
	public boolean player3ResetKeys = false;
	
	
	/** Logging **/
	public String handLogFileName = null;
	public String handLogFilePath = null;
	public boolean anonymizedNames = false;
	public String realNamePlayer1 = null;
	public String realNamePlayer2 = null;
	public String realNamePlayer3 = null;

	
	/**
	 * Creates default parameters
	 */
	public Parameters() {
		// Names are set before validation because checkCorrectValues rejects null names; the
		// default CHECKFOLD types need no path.
		this.player1Name = "one";
		this.player2Name = "two";
		this.player3Name = "three";
		checkCorrectValues();
	}
	
	
	/**
	 * Reads parameters from a config file.
	 * @param configFileName
	 * @param dbFileName
	 * @throws FileNotFoundException
	 */
	public Parameters(String configFileName, String dbFileName) throws FileNotFoundException {
		File configFile = new File(configFileName);
		File dbFile = new File(dbFileName);
		
		// A missing config file is fatal, while a missing database file is simply skipped below.
		if (!configFile.exists()) {
			throw new FileNotFoundException("Could not find config.txt. Please make sure config.txt is in the same directory" +
					" as your engine.jar file.");
		}
		Map<String, String> parameters = getMapFromFile(configFile);
		
		setValues(parameters);
		
		// Runs after setValues so the placeholders take the configured values, and after the path
		// join so placeholders in the directory part are filled too.
		updateHandLogName();
		
		// Without this file the database fields keep their defaults, with useMongo false.
		if (dbFile.exists()) {
			Map<String, String> dbParameters = getMapFromFile(dbFile);
			setDBValues(dbParameters);
		}
		
		// Any rule broken by the combined values throws IllegalArgumentException from the
		// constructor.
		checkCorrectValues();
		
	}
	
	/**
	 * Replaces following variables in the hand log name:
	 * $PLAYER_1_NAME
	 * $PLAYER_2_NAME
	 * $PLAYER_3_NAME
	 * $PLAYER_1_TYPE
	 * $PLAYER_2_TYPE
	 * $PLAYER_3_TYPE
	 * $STARTING_STACK
	 * $TIME_RESTRICTION_PER_GAME
	 * $ENFORCE_TIMING_RESTRICTION
	 * $TRIPLICATE
	 * $DISPLAY_ILLEGAL_ACTIONS
	 * $CONNECTION_TIMEOUT
	 * $BIG_BLIND
	 * $NUMBER_OF_HANDS
	 */
	public void updateHandLogName() {
		// A null name means no hand log file was configured, so there is nothing to fill.
		if (this.handLogFileName == null) {
			return;
		}
		// Each replace changes every occurrence: "log_$PLAYER_1_NAME_$NUMBER_OF_HANDS.txt" with
		// name "one" and 100 hands becomes "log_one_100.txt".
		this.handLogFileName = this.handLogFileName.replace("$PLAYER_1_NAME", this.player1Name);
		this.handLogFileName = this.handLogFileName.replace("$PLAYER_2_NAME", this.player2Name);
		this.handLogFileName = this.handLogFileName.replace("$PLAYER_3_NAME", this.player3Name);
		this.handLogFileName = this.handLogFileName.replace("$PLAYER_1_TYPE", this.player1Type.toString());
		this.handLogFileName = this.handLogFileName.replace("$PLAYER_2_TYPE", this.player2Type.toString());
		this.handLogFileName = this.handLogFileName.replace("$PLAYER_3_TYPE", this.player3Type.toString());
		// Values are turned into text by concatenation, so the default timingRestriction shows as
		// "20.0" and booleans as "true" or "false".
		this.handLogFileName = this.handLogFileName.replace("$STARTING_STACK", this.startingStack + "");
		this.handLogFileName = this.handLogFileName.replace("$TIME_RESTRICTION_PER_GAME", this.timingRestriction + "");
		this.handLogFileName = this.handLogFileName.replace("$ENFORCE_TIMING_RESTRICTION", this.enforceTimingRestriction + "");
		this.handLogFileName = this.handLogFileName.replace("$TRIPLICATE", this.triplicate + "");
		this.handLogFileName = this.handLogFileName.replace("$DISPLAY_ILLEGAL_ACTIONS", this.displayIllegalActions + "");
		this.handLogFileName = this.handLogFileName.replace("$CONNECTION_TIMEOUT", this.connectionTimeout + "");
		this.handLogFileName = this.handLogFileName.replace("$BIG_BLIND", this.bb + "");
		this.handLogFileName = this.handLogFileName.replace("$NUMBER_OF_HANDS", this.numHands + "");
	}
	
	
	/**
	 * @param file
	 * @return Maps strings to strings based on file
	 * @throws FileNotFoundException
	 */
	public static Map<String, String> getMapFromFile(File file) throws FileNotFoundException {
		// try-with-resources closes the scanner on return and on the exceptions thrown below;
		// Scanner itself throws FileNotFoundException for an unreadable file.
		try (Scanner scanner = new Scanner(file)) {
			Map<String, String> parameters = Maps.newHashMap();
		
			while(scanner.hasNextLine()) {
				// Trimming lets indented comment lines and blank lines made only of whitespace be
				// skipped.
				String line = scanner.nextLine().trim();
			
				// Only lines whose first non-blank character is # are comments; a "#" after a
				// value stays part of that value.
				if (line.isEmpty() || line.indexOf("#") == 0) {
					continue;
				}
			
				if (!line.contains("=")) {
					throw new IllegalArgumentException("Unexpected line in config file: " + line);
				}
				// The limit of 2 splits only at the first '=', so "A=b=c" gives key "A" and value
				// "b=c", and "A=" gives an empty value.
				String[] split = line.split("=", 2);
				if (split[0].trim().isEmpty()) {
					throw new IllegalArgumentException("Unexpected line in config file: " + line);
				}
				// A repeated key keeps only its last value.
				parameters.put(split[0].trim(), split[1].trim());
			}
		
			return parameters;
		}
	}
	
	/**
	 * Throws an exception if values are not correctly set.
	 */
	public void checkCorrectValues() {
		// Equal values pass, so a big blind of 200 with a 200 stack is accepted.
		if (this.bb > this.startingStack) {
			throw new IllegalArgumentException("Big blind should be less than starting stack.");
		}
		if (this.player1Type == null || this.player2Type == null || this.player3Type == null) {
			throw new IllegalArgumentException("Must set both player types");
		}
		if (this.player1Type == PlayerType.FOLDER && this.player1Path == null) {
			throw new IllegalArgumentException("Expected path for player 1");
		}
		if (this.player2Type == PlayerType.FOLDER && this.player2Path == null) {
			throw new IllegalArgumentException("Expected path for player 2");
		}
		if (this.player3Type == PlayerType.FOLDER && this.player3Path == null) {
			throw new IllegalArgumentException("Expected path for player 3");
		}
		if (this.player1Name == null || this.player2Name == null || this.player3Name == null) {
			throw new IllegalArgumentException("Player names must be non-null.");
		}
		// Names are compared exactly, so "One" and "one" count as different.
		if (this.player1Name != null && (this.player1Name.equals(this.player2Name) || this.player1Name.equals(this.player3Name) || this.player2Name.equals(this.player3Name))) {
			throw new IllegalArgumentException("Players must have different names.");
		}
		if (this.player1Name.contains(" ") || this.player2Name.contains(" ") || this.player3Name.contains(" ")) {
			throw new IllegalArgumentException("Player names cannot contain spaces.");
		}
		// Rejects odd blinds such as 3, while 0 and 4 pass.
		if (this.bb % 2 != 0) {
			throw new IllegalArgumentException("Expected big blind to be a multiple of 2.");
		}
		
		// All four connection values must be present before Mongo can be enabled.
		if (this.useMongo && (this.mongoHostname == null || this.mongoPort == -1 || this.mongoUsername == null || this.mongoPassword == null)) {
			throw new IllegalArgumentException("Must set all mongo values to use mongo!");
		}
		// An empty name fails, while a null name is allowed and means no log file.
		if (this.handLogFileName != null && this.handLogFileName.length() == 0) {
			throw new IllegalArgumentException("Either include a valid handlog file name, or do not specify one at all.");
		}
	}
	
	/**
	 * Sets all values in config
	 * @param parameters
	 */
	public void setValues(Map<String, String> parameters) {
		
		// HashMap gives the keys in no fixed order, so no branch below may depend on another key
		// having been set first.
		for (String key : parameters.keySet()) {
			String value = parameters.get(key);
			
			if (key.equals("BIG_BLIND")) {
				// A non-numeric value makes Integer.parseInt throw NumberFormatException.
				this.bb = Integer.parseInt(value);
			} else if (key.equals("STARTING_STACK")) {
				// Set independently of the big blind, and never recomputed from it.
				this.startingStack = Integer.parseInt(value);
			} else if (key.equals("NUMBER_OF_HANDS")) {
				this.numHands = Integer.parseInt(value);
			} else if (key.equals("CONNECTION_TIMEOUT")) {
				this.connectionTimeout = Integer.parseInt(value);
			} else if (key.equals("TIME_RESTRICTION_PER_GAME")) {
				this.timingRestriction = Double.parseDouble(value);
			} else if (key.equals("ENFORCE_TIMING_RESTRICTION")) {
				this.enforceTimingRestriction = getBoolean(value);
			} else if (key.equals("DISPLAY_ILLEGAL_ACTIONS")) {
				this.displayIllegalActions = getBoolean(value);
			} else if (key.equals("PLAYER_1_TYPE")) {
				this.player1Type = getPlayerType(value);
			} else if (key.equals("PLAYER_1_PATH")) {
				this.player1Path = value;
			} else if (key.equals("PLAYER_1_NAME")) {
				this.player1Name = value;
			} else if (key.equals("PLAYER_1_RESET_KEYS")) {
				this.player1ResetKeys = getBoolean(value);
			} else if (key.equals("PLAYER_1_SCONS_ARGS")) {
				this.player1SconsArgs = value.split(" ");
			} else if (key.equals("PLAYER_2_TYPE")) {
				this.player2Type = getPlayerType(value);
			} else if (key.equals("PLAYER_2_PATH")) {
				this.player2Path = value;
			} else if (key.equals("PLAYER_2_NAME")) {
				this.player2Name = value;
			} else if (key.equals("PLAYER_2_RESET_KEYS")) {
				this.player2ResetKeys = getBoolean(value);
			} else if (key.equals("PLAYER_2_SCONS_ARGS")) {
				this.player2SconsArgs = value.split(" ");
			}else if (key.equals("PLAYER_3_TYPE")) {
				this.player3Type = getPlayerType(value);
			} else if (key.equals("PLAYER_3_PATH")) {
				this.player3Path = value;
			} else if (key.equals("PLAYER_3_NAME")) {
				this.player3Name = value;
			} else if (key.equals("PLAYER_3_RESET_KEYS")) {
				this.player3ResetKeys = getBoolean(value);
			} else if (key.equals("PLAYER_3_SCONS_ARGS")) {
				this.player3SconsArgs = value.split(" ");
			} else if (key.equals("HAND_LOG_FILENAME")) {
				this.handLogFileName = value;
			} else if (key.equals("TRIPLICATE")) {
				this.triplicate = getBoolean(value);
			} else if (key.equals("HAND_LOG_FILEPATH")) {
				this.handLogFilePath = value;
			} else {
				// Any key not listed above, including a misspelled one, stops loading.
				throw new IllegalArgumentException("Unexpected key: " + key);
			}
		}
		
		// Joined after the loop, because the map gives HAND_LOG_FILENAME and HAND_LOG_FILEPATH in
		// no fixed order.
		if (this.handLogFilePath != null && this.handLogFileName != null) {
			this.handLogFileName = this.handLogFilePath + '/' + this.handLogFileName;
		}
	}
	
	/**
	 * Accepts only the five Mongo keys, and throws for any other key in the database file.
	 */
	private void setDBValues(Map<String, String> parameters) {
		for (String key : parameters.keySet()) {
			String value = parameters.get(key);
			
			if (key.equals("USE_MONGO")) {
				this.useMongo = getBoolean(value);
			} else if (key.equals("MONGO_HOSTNAME")) {
				this.mongoHostname = value;
			} else if (key.equals("MONGO_PORT")) {
				this.mongoPort = Integer.parseInt(value);
			} else if (key.equals("MONGO_USERNAME")) {
				this.mongoUsername = value;
			} else if (key.equals("MONGO_PASSWORD")) {
				this.mongoPassword = value;
			} else {
				throw new IllegalArgumentException("Unexpected key: " + key);
			}
		}
	}
	
	private PlayerType getPlayerType(String value) {
		// Upper-casing makes "socket" and "Socket" both map to SOCKET.
		String uppercase = value.toUpperCase();
		try {
			return PlayerType.valueOf(uppercase);
		} catch (IllegalArgumentException e) {
			// Replaces the enum's own error with one that quotes the raw config value.
			throw new IllegalArgumentException("Unexpected player type: " + value);
		}
		
	}	
	
	private boolean getBoolean(String value) {
		String valueAsBool = value.toLowerCase();
		// Only "true" or "false" in any letter case pass, so "yes" or "1" throw instead of being
		// read as false.
		if (!valueAsBool.equals("false") && !valueAsBool.equals("true")) {
			throw new IllegalArgumentException("Expected true or false but got " + value);
		}
		return Boolean.parseBoolean(valueAsBool);
	}
}
