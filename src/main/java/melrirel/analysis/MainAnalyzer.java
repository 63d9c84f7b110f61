/*
 * Rebuilds a HandHistory from a text match log and returns its Stats. The first line is metadata
 * that gives the two player names, the big blind and the starting stack. handleRestOfMatch then
 * sorts each later line into a new-hand marker, an end-of-hand marker, a comment or an action. The
 * players array is swapped at each hand end, so the name in position 0 alternates between hands.
 */
package melrirel.analysis;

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

/**
 * Analyzes the hand histories of the bot-vs-bot matches
 * to compute statistics
 *
 */
public class MainAnalyzer {
	
	public static void main(String[] args) throws FileNotFoundException {
		String folder = "C://melrirel/";
		String txtHeader = "Casino_Day-1";
		String team1 = "mit";
		String team2 = "Ganbatte";
		
		Stats s = getStats(folder+txtHeader + "_" + team1 + "_vs_" + team2 +".txt");
		
		System.out.println(s.getVPIP("Ganbatte"));
		
	}
	
	public static Stats getStats(String filename) throws FileNotFoundException {
		try (Scanner scanner = new Scanner(new File(filename))) {
			String metaLine = scanner.nextLine();
			List<String> playersList = FileHandLogger.getPlayerNames(metaLine);
			// Stats also requires exactly two names, so any other count is rejected here, before
			// parsing.
			if (playersList.size() != 2) {
				throw new IllegalArgumentException("Unexpected players list: "+metaLine);
			}
			HandHistory data = new HandHistory();
			int bb = FileHandLogger.getBB(metaLine);
			int stack = FileHandLogger.getStartingStack(metaLine);
			// The Player objects give stringToAction a name-to-player map for resolving the actor
			// named in each line.
			Player player1 = new TestPlayer(playersList.get(0), new Parameters());
			Player player2 = new TestPlayer(playersList.get(1), new Parameters());
			Player[] players = new Player[]{player1,player2};
			handleRestOfMatch(scanner, data, stack, players, bb);
			return data.getAnalysis();
		}
	}
	
	private static void swapPlayers(Player[] players) {
		Player tmp = players[0];
		players[0] = players[1];
		players[1] = tmp;
	}
	
	private static void handleRestOfMatch(Scanner scanner, HandHistory historyData,
			int stack, Player[] players, int bb) {
		Map<String, Player> map = Maps.newHashMap();
		map.put(players[0].getPlayerName(), players[0]);
		map.put(players[1].getPlayerName(), players[1]);
		while(scanner.hasNextLine()) {
			String line = scanner.nextLine();
			if(FileHandLogger.isNewHand(line)) {
				int handId = FileHandLogger.getHandId(line);
				String[] tokens = line.split(" ");
				// Columns 2 and 4 are the player names. From tokens[3] the first character and the
				// last two are removed, and from tokens[5] the first and the last one, before each
				// is parsed as an integer.
				historyData.setRunningBankroll(tokens[2], Integer.parseInt(tokens[3].substring(1,tokens[3].length()-2)), tokens[4], Integer.parseInt(tokens[5].substring(1,tokens[5].length()-1)));
				// players[0] is passed as the small blind, so the swap at each hand end alternates
				// the blinds.
				historyData.handleNewHand(handId, players[0].getPlayerName(), players[1].getPlayerName(), bb, stack);
				continue;
			} else if(FileHandLogger.isHandOver(line)) {
				swapPlayers(players);
				continue;
			}
			else if(FileHandLogger.isComment(line)) continue;
			// Any other line is parsed as an action of the current hand. An action line before the
			// first new-hand line has no hand to go to.
			Action action = FileHandLogger.stringToAction(line, map);
			historyData.handleAction(action);
		}
	}

}
