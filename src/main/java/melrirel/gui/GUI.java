/*
 * Replays one or two recorded hand logs through a TableGUI. main reads the first line of each log
 * as match metadata, requires exactly two player names, and builds two TestPlayers.
 * handleRestOfMatch then walks the remaining lines: new-hand markers become handleNewHand calls,
 * hand-over markers swap the seats, and every other non-comment line becomes an Action for
 * handleAction. The players array is shared with swapPlayers, so its order decides who is reported
 * as button on the next hand.
 */
package melrirel.gui;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.player.Player;
import melrirel.engine.player.TestPlayer;

public abstract class GUI {
	
	/******** End of match ********/
	public abstract void handleEndOfMatch();
	
	/******** Update internal states ********/
	public abstract void handleAction(Action a);
	public abstract void handleNewHand(int handId, Player button, int buttonStack, Player bb, int bbStack);
	
	public static void main(String[] args) throws FileNotFoundException {
		
		String filename = args[0];

		// Scan first line of hand log to get match meta data
		Scanner scanner = new Scanner(new File(filename));
		String matchMetaData = scanner.nextLine();
		
		List<String> players = FileHandLogger.getPlayerNames(matchMetaData);
		if (players.size() != 2) {
			throw new IllegalArgumentException("Unexpected players list: " + matchMetaData);
		}

		// Parse match meta data
		int bb = FileHandLogger.getBB(matchMetaData);
		int startingStack = FileHandLogger.getStartingStack(matchMetaData);
		
		// Initialize GUI with bb and players
		GUI gui = new TableGUI(bb);
		Player player1 = new TestPlayer(players.get(0), new Parameters());
		Player player2 = new TestPlayer(players.get(1), new Parameters());
		Player[] playerArray = new Player[2];
		playerArray[0] = player1;
		playerArray[1] = player2;
		
		// Handle hand log entries one by one
		handleRestOfMatch(scanner, gui, startingStack, playerArray);
		scanner.close();
		
		// Optionally replay a second hand log with the same GUI
		if (args.length >= 2) {
			filename = args[1];
		
			scanner = new Scanner(new File(filename));
			// The second log reuses the GUI, and with it the big blind read from the first log;
			// only the starting stack and the players are re-read.
			matchMetaData = scanner.nextLine();
			players = FileHandLogger.getPlayerNames(matchMetaData);
			if (players.size() != 2) {
				throw new IllegalArgumentException("Unexpected players list: " + matchMetaData);
			}
			
			startingStack = FileHandLogger.getStartingStack(matchMetaData);
			player1 = new TestPlayer(players.get(0), new Parameters());
			player2 = new TestPlayer(players.get(1), new Parameters());
			playerArray = new Player[2];
			playerArray[0] = player1;
			playerArray[1] = player2;
			
			handleRestOfMatch(scanner, gui, startingStack, playerArray);
			scanner.close();
		}
		// Called once, after every given log has been replayed.
		gui.handleEndOfMatch();
	}
	
	/**
	 * Swaps in place, so the caller's array changes; needs an array with at least two entries.
	 */
	public static void swapPlayers(Player[] players) {
		Player temp = players[0];
		players[0] = players[1];
		players[1] = temp;
	}
	
	/**
	 * Reads until the scanner is exhausted; the caller must already have consumed the metadata
	 * line.
	 */
	public static void handleRestOfMatch(Scanner scanner, GUI gui, int startingStack, Player[] players) {
		Map<String, Player> playerMap = Maps.newHashMap();
		// stringToAction gets this name-to-player map to link each action line to one of the two
		// players.
		playerMap.put(players[0].getPlayerName(), players[0]);
		playerMap.put(players[1].getPlayerName(), players[1]);
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
		
			if (FileHandLogger.isNewHand(line)) {
				int handId = FileHandLogger.getHandId(line);
				// Both stacks are reported as the starting stack on every hand, and players[0] is
				// always passed as button.
				gui.handleNewHand(handId, players[0], startingStack, players[1], startingStack);
			} else if (FileHandLogger.isHandOver(line)) {
				// After a hand ends the seats swap, so the button alternates between the two
				// players hand by hand.
				swapPlayers(players);
			} else if (!FileHandLogger.isComment(line)) {
				Action a = FileHandLogger.stringToAction(line, playerMap);
				gui.handleAction(a);
			}
		}
	}
}
