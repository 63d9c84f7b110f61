/*
 * Smoke-tests every bot folder under a directory by playing it against a random player and
 * reporting bots that end with no bankroll left. Each entry whose name does not end in .zip
 * becomes player 1, a fresh unseeded deck is drawn for each hand, the table is played with a hand
 * log file, and both players are shut down before the next folder.
 */
package melrirel.ec2;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import melrirel.engine.Card;
import melrirel.engine.Deck;
import melrirel.engine.Main;
import melrirel.engine.Parameters;
import melrirel.engine.Table;

public class RunBotsAgainstRandom {
    
    public static void main(String[] args) throws FileNotFoundException {
	String botsFolder = args[0];
	File file = new File(botsFolder);
	File[] botFolders = file.listFiles();
	Parameters parameters = new Parameters("config.txt", "db.conf");
	parameters.player2Name = "randombot29842";
	parameters.player2Type = Parameters.PlayerType.RANDOM;
	parameters.triplicate = false;
	
	for (File botFolder: botFolders) {
	    System.out.println("\nRunning player... " + botFolder.getName());
	    if(!botFolder.getName().endsWith(".zip"))
	    {
		// Player 2 is reset on every pass so each bot faces the same random opponent settings.
		parameters.player2Name = "randombot29842";
		parameters.player2Type = Parameters.PlayerType.RANDOM;
		
		parameters.player1Name = botFolder.getName();
		parameters.player1Path = botFolder.getAbsolutePath();
		parameters.player1Type = Parameters.PlayerType.FOLDER;
		
		List<Card[]> decks = Lists.newArrayList();
		for (int i=0; i < parameters.numHands; ++i) {
		    Deck deck = new Deck();
		    decks.add(deck.drawCards(Table.CARDS_PER_HAND));
		}
		
		Table table  = Main.getTable(parameters, decks, "handlog.txt", 0);
		table.play(false);
	        // A bankroll of zero or below counts as losing to the random player.
	        if (table.getPlayer1().getBankroll() <= 0) {
	          System.err.print("-----Player " + parameters.player1Name + " lost to random bot with a bankroll of " + table.getPlayer1().getBankroll());
	        }
	        table.getPlayer1().shutdown();
	        table.getPlayer2().shutdown();
	    }
	}
    }

}
