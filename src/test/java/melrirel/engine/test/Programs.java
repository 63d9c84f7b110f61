package melrirel.engine.test;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the project's programs in a folder of their own, as they are started from a shell.
 */
public class Programs {

    public static Process start(File folder, String mainClass, String... args) throws IOException {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = Lists.newArrayList(System.getProperty("java.home") + "/bin/java", "-cp", classPath, mainClass);
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
    }

    /**
     * Runs the program to its end and returns what it printed.
     */
    public static String run(File folder, String mainClass, String... args) throws Exception {
        Process process = start(folder, mainClass, args);
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    public static File write(File file, String... lines) throws IOException {
        file.getParentFile().mkdirs();
        Files.asCharSink(file, StandardCharsets.UTF_8).write(Joiner.on("\n").join(lines) + "\n");
        return file;
    }

    public static String read(File file) throws IOException {
        return Files.asCharSource(file, StandardCharsets.UTF_8).read();
    }

    /**
     * A bot folder for FOLDER players: scons writes its arguments to "built", and pokerbot.sh
     * checks when it may, else calls, prints every line it gets, and stores one key per match.
     */
    public static File botFolder(File folder) throws IOException {
        write(new File(folder, "SConstruct"), "open('built', 'w').write(' '.join(sorted(ARGUMENTS)))");
        write(new File(folder, "pokerbot.sh"), "#!/bin/bash",
                "exec 3<>/dev/tcp/127.0.0.1/$1",
                "while read -r line <&3; do",
                "  echo \"$line\"",
                "  case \"$line\" in",
                "    GETACTION*' CHECK '*) echo CHECK >&3 ;;",
                "    GETACTION*) echo CALL >&3 ;;",
                "    REQUESTKEYVALUES*) echo 'PUT seen before' >&3; echo FINISH >&3 ;;",
                "  esac",
                "done").setExecutable(true);
        return folder;
    }
}
