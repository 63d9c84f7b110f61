/*
 * Runs a local match of three AdminTestBot clients through SocketPlayer wrappers, each player
 * given its own key-value store, on decks dealt in advance.
 */
package melrirel.engine;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import melrirel.engine.db.KeyValueStore;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.player.socketplayer.SocketPlayer;
import melrirel.gui.DefaultGUI;
import melrirel.testbots.AdminTestBot;
import melrirel.testbots.ClientSocketPlayer;

public class Test {

	
	public static void main(String[] args) throws FileNotFoundException {
		
		File f = new File((String)null);
		System.out.println(f.exists());
		System.exit(0);
		
		
		// These values are set after the constructor, so validation and the hand log name have
		// already used the file's values.
		Parameters parameters = new Parameters("config.txt", "db.conf");
		parameters.connectionTimeout = 10;
		parameters.numHands = 200;
		parameters.timingRestriction = 10;
		
		List<Card[]> decks = Lists.newArrayList(); 
		
		// Each hand gets a freshly built Deck, so every hand is dealt independently.
		for (int i=0; i< parameters.numHands; i++) {
			Deck deck = new Deck();
			decks.add(deck.drawCards(Table.CARDS_PER_HAND));
		}
		
		ClientSocketPlayer p1 = new AdminTestBot("one");
		ClientSocketPlayer p2 = new AdminTestBot("two");
		ClientSocketPlayer p3 = new AdminTestBot("three");
		
		runMatch(p1, p2, p3, parameters, decks);
	}

	public static void runMatch(ClientSocketPlayer p1, ClientSocketPlayer p2, ClientSocketPlayer p3, Parameters parameters, List<Card[]> deck) throws FileNotFoundException {
		// Stores and players use the fixed names "one", "two" and "three", not the names in
		// parameters.
		KeyValueStore p1KVS = Main.getKeyValueStore("one", parameters);
		KeyValueStore p2KVS = Main.getKeyValueStore("two", parameters);
		KeyValueStore p3KVS = Main.getKeyValueStore("three", parameters);
		
		SocketPlayer one = new SocketPlayer("one", parameters, p1, p1KVS);
		SocketPlayer two = new SocketPlayer("two", parameters, p2, p2KVS);
		SocketPlayer three = new SocketPlayer("three", parameters, p3, p3KVS);
		// The hand log always goes to "handlogs.txt", whatever name parameters holds.
		Table table = new Table(deck, one, two, three, parameters, new FileHandLogger("handlogs.txt"), new DefaultGUI());
		table.play(false);
		
	}
}
