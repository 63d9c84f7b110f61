/*
 * Declares an entry point whose body does nothing.
 */
package melrirel.gui;

import java.io.FileNotFoundException;

public class TestGuiPlayer {
	
	public static void main(String[] args) throws FileNotFoundException {
	}
}
