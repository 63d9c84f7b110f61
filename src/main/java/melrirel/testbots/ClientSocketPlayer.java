package melrirel.testbots;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Scanner;

import melrirel.engine.HoleCards;
import melrirel.engine.StreamConsumer;

/**
 * Common base for the players the engine runs as Runnable tasks; it keeps the player name and the
 * port to connect on. Its static helpers detect Windows, read scons arguments from a bot folder,
 * compile that folder with scons and name dump files. compileWithScons blocks until scons exits
 * and throws a RuntimeException on a nonzero exit or a failed start.
 */
public abstract class ClientSocketPlayer implements Runnable {

  protected int port;
  protected String playerName = null;
  protected HoleCards holecards;

  public ClientSocketPlayer(String playerName) {
    this.playerName = playerName;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public static boolean isWindows() {
    // Matches "win" anywhere in the lowercased OS name, for example "windows 10".
    String os = System.getProperty("os.name").toLowerCase();
    if (os.indexOf("win") >= 0) {
      return true;
    } else {
      return false;
    }
  }

  public abstract void shutdown();

  /**
   * Only the first line of scons_args is used, split on single spaces. A missing or empty file
   * gives an empty array, so scons runs with no extra arguments.
   */
  public static String[] getSconsArgsFromFile(String folder) {
    String[] sconsArgs = new String[0];
    File sconsArgFile = new File(folder + "/scons_args");
    if (sconsArgFile.exists()) {
      try (Scanner scanner = new Scanner(sconsArgFile)) {
        if (scanner.hasNextLine()) {
          sconsArgs = scanner.nextLine().split(" ");
          if (scanner.hasNextLine())
            System.out.println("");
        }
      } catch (FileNotFoundException e) {
        System.out.println("Unusual error trying to read scons_args file: " + e.getMessage());
      }
    }
    return sconsArgs;
  }

  /**
   * Calls scons in the specified folder. If sconsArgs is null, the arguments are read from the
   * scons_args file in that folder.
   */
  public static void compileWithScons(String folder, String[] sconsArgs) {
    if (sconsArgs == null)
      sconsArgs = getSconsArgsFromFile(folder);
    // The command name is put in front of the arguments. For example, args ["-j2"] become "scons
    // -j2", or "scons.bat -j2" on Windows.
    List<String> sconsCommand = Lists.newArrayList(sconsArgs);

    ProcessBuilder builder;
    if (ClientSocketPlayer.isWindows()) {
      sconsCommand.add(0, "scons.bat");
      builder = new ProcessBuilder(sconsCommand);
    } else {
      sconsCommand.add(0, "scons");
      builder = new ProcessBuilder(sconsCommand);
    }
    System.out.println("Compiling bot " + folder + " with: " + Joiner.on(" ").join(sconsCommand));
    builder.directory(new File(folder)); // working directory
    builder.redirectErrorStream(true);

    // Stays -1 if the process cannot start, so that case also counts as a failed compile.
    int exitcode = -1;
    try {
      Process process = builder.start();
      StreamConsumer consumer =
          new StreamConsumer(process.getInputStream(), new File("scons.dump"));
      consumer.start();
      exitcode = process.waitFor();
    } catch (Exception e1) {
      e1.printStackTrace();
      // Exception if process could not be started
    }

    // Check if the process was closed properly
    if (exitcode != 0) {
      System.out
        .println("Compiling bot (" + folder + ") did not work. See scons.dump for details.");
      throw new RuntimeException("Compiling bot failed!");
    }
  }

  public static String getBotDumpFileName(String botname) {
    // For example, "bot1" gives "bot1.dump".
    return botname + ".dump";
  }

}
