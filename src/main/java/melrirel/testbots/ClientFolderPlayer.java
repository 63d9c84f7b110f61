/*
 * Runs a bot as an external process from its own folder. run optionally compiles the folder with
 * scons, then starts the pokerbot script with this player's port and blocks until the script
 * exits. The process output, with stderr merged in, is copied to the dump file by a
 * StreamConsumer. A failed start or a nonzero exit ends in a RuntimeException. shutdown uses the
 * process and consumer saved by run, so both stay null until run starts them.
 */
package melrirel.testbots;

import com.google.common.collect.Lists;

import java.io.File;

import melrirel.engine.StreamConsumer;

/**
 * Run a bot from a path
 */
public class ClientFolderPlayer extends ClientSocketPlayer {

  public String folder;
  public String[] sconsArgs;
  public String host = "localhost";
  public String dumpFile;
  public boolean compile;
  /**
   * Written by runPokerbotScript and read by shutdown, which may run on another thread.
   */
  public Process process;
  public StreamConsumer consumer;

  public ClientFolderPlayer(String playerName, String folder, String[] sconsArgs,
                            String dumpFile, boolean compile) {
    super(playerName);
    this.folder = folder;
    this.sconsArgs = sconsArgs;
    this.compile = compile;
    this.dumpFile = dumpFile;
  }

  @Override
  public void run() {
    // When compile is set and sconsArgs is null, compileWithScons reads the arguments from the
    // folder's scons_args file.
    if (compile)
      compileWithScons(folder, sconsArgs);
    runPokerbotScript(folder, port, dumpFile);
  }

  public void runPokerbotScript(String folder, int port, String dumpFile) {
    ProcessBuilder builder;
    // On Windows the batch script has to go through cmd.exe /c; elsewhere the shell script is run
    // directly from the bot folder.
    if (ClientSocketPlayer.isWindows()) {
      builder = new ProcessBuilder(Lists.newArrayList("cmd.exe", "/c", "pokerbot.bat", port + ""));
    } else {
      builder = new ProcessBuilder(Lists.newArrayList("./pokerbot.sh", port + ""));
    }
    builder.directory(new File(folder)); // working directory
    builder.redirectErrorStream(true);

    // Starting at -1 makes a process that never started count as a failure below.
    int exitcode = -1;
    System.out.println("Output by bot " + playerName + " will be in " + dumpFile);
    try {
      process = builder.start();
      consumer = new StreamConsumer(process.getInputStream(), new File(dumpFile));
      consumer.start();
      exitcode = process.waitFor();
    } catch (Exception e) {
      e.printStackTrace();
      // Exception if process could not be started
    }

    // Check if the process was closed properly
    if (exitcode != 0) {
      System.out.println("Running bot (" + folder + ") did not work. See " + dumpFile
                         + " for details.");
      throw new RuntimeException("Running the bot failed!");
    }
  }
  @Override
  public void shutdown() {
    System.out.println("Shutting down player " + playerName);
    try {
      // Gives the bot 100 ms to exit by itself before it is checked.
      Thread.sleep(100);
    } catch (InterruptedException e1) {
      e1.printStackTrace();
    }

    if (process != null) {
      try {
        // exitValue throws IllegalThreadStateException while the process is still running, which
        // is how a bot that is still alive is detected and then destroyed.
        process.exitValue();
      } catch (IllegalThreadStateException e) {
        System.out.println(playerName + " didn't shut down properly after the match was over.");
        try {
          process.destroy();
        } catch (Exception f) {
          f.printStackTrace();
        }
      }

    }

    if (consumer != null) {
      try {
        consumer.shutdown();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
