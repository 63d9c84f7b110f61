package melrirel.engine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Test2 {
	/**
	 * Reads the file "delete_test" line by line and prints how many milliseconds the full read
	 * took.
	 */
	public static void main(String[] args) throws IOException {
		long time=System.currentTimeMillis();
		try (BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream("delete_test")))) {
			String line;
			// Reads through the whole file to time it
			while((line=input.readLine())!=null) {
				
			}
			System.out.println(line);
			System.out.println("Time to read file: " + (System.currentTimeMillis()-time));
		}
	}
}
