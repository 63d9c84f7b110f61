package melrirel.testbots;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import melrirel.engine.HoleCards;

/**
 * Base for bots that run in this JVM and talk to the engine over a TCP socket. setPort opens the
 * connection to localhost and wraps its streams, and run then reads protocol lines until the
 * server closes the socket. GETACTION lines go to getResponse, REQUESTKEYVALUES lines go to
 * getKeyValueChanges and KEYVALUE lines go to loadKeyValue, all supplied by subclasses. setPort
 * has to come before run, because in and out stay null until it connects.
 */
public abstract class ClientJavaPlayer extends ClientSocketPlayer {

  protected Socket echoSocket = null;
  protected PrintWriter out = null;
  protected BufferedReader in = null;
  protected HoleCards holecards;

  public ClientJavaPlayer(String playerName) {
    super(playerName);
  }
  
  @Override
  public void setPort(int port) {
    this.port = port;
    try {
      echoSocket = new Socket("localhost", port);
      // Autoflush sends each println right away, which matters because the server waits for each
      // reply line.
      out = new PrintWriter(echoSocket.getOutputStream(), true);
      in = new BufferedReader(new InputStreamReader(echoSocket.getInputStream()));
    } catch (UnknownHostException e) {
      System.err.println("Don't know about host.");
      throw new RuntimeException("Error creating socket.");
    } catch (IOException e) {
      System.err.println("Couldn't get I/O for the connection.");
      throw new RuntimeException("Error creating socket.");
    }
  }

  /**
   * Start a connection to the server, read values from input, and write output to socket
   */
  @Override
  public void run() {
    String input;

    try {
      while ((input = in.readLine()) != null) {
        // NEWHAND may appear anywhere in the line, while the other commands must start it.
        if (input.contains("NEWHAND")) {
          this.holecards =
              new HoleCards(Arrays.copyOfRange(input.split(" "), 3, 4));

        } else if (input.indexOf("GETACTION") == 0) {

          String response = getResponse(input);
          out.println(response);

        } else if (input.indexOf("REQUESTKEYVALUES") == 0) {
          handleRequestKeyValues(input);

        } else if (input.indexOf("KEYVALUE") == 0) {
          // The limit of 3 keeps spaces inside the value. For example, "KEYVALUE k a b" gives key
          // "k" and value "a b".
          String[] split = input.split(" ", 3); // keyvalue key value string
          loadKeyValue(split[1], split[2]);
        }
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

    // The loop ends only when readLine returns null, meaning the server closed the stream; then
    // every stream is closed.
    out.close();
    
    try {
      in.close();
      echoSocket.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  public void handleRequestKeyValues(String input) {
    // The second token is the byte budget. For example, "REQUESTKEYVALUES 1024" passes 1024.
    int bytesLeft = Integer.parseInt(input.split(" ")[1]);
    List<String> responses = getKeyValueChanges(bytesLeft);

    for (String string : responses)
      out.println(string);
    // FINISH ends the list of changes and is sent even when the list is empty.
    out.println("FINISH");
  }

  public abstract String getResponse(String input);

  public abstract List<String> getKeyValueChanges(int bytesLeft);

  public abstract void loadKeyValue(String key, String value);

}
