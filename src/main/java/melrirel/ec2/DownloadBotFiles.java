/*
 * For each team with a bot in the given round, downloads the bot's zip from S3 into the target
 * folder as <team>.zip. It then unzips it into <folder>/<team>, marks pokerbot.sh executable and
 * compiles the folder with SCons. An unzip failure throws and stops the loop. Permission and
 * compile failures only print to standard error, so the remaining teams are still processed.
 */
package melrirel.ec2;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import melrirel.engine.StreamConsumer;
import melrirel.testbots.ClientSocketPlayer;

public class DownloadBotFiles {
	
	public static void main(String[] args) throws SQLException, IOException, InterruptedException {
		int round = Integer.parseInt(args[0]);
		String folderToStoreIn = args[1];
		
		SQLInfo info = new SQLInfo("sql.conf");
		S3Info s3Info = new S3Info("s3.conf");
		BotTableStore botTable = new BotTableStore(info);
		TeamTableStore teamTable = new TeamTableStore(info);
		List<Integer> teamIds = botTable.getTeamIds(round);
		S3Store s3 = new S3Store(s3Info);
		
		for(int teamid : teamIds) {
			String teamName = teamTable.getTeamName(teamid);
			String storeIn = folderToStoreIn + "/" + teamName + ".zip";
			System.out.println("Storing file for " + teamName + " in " + storeIn + ".");
			s3.downloadFromS3(botTable.getS3Key(teamid, round), storeIn);
			unzip(folderToStoreIn, storeIn, teamName);
			setPermissions(folderToStoreIn, teamName);
			compile(folderToStoreIn+"/"+teamName);
		}
		
		System.out.println("Finished!");
	}

	public static void compile(String botFolder) {
		try {
			// Any exception from compiling is reduced to a message, so one bot's failure does not
			// end the download run.
			ClientSocketPlayer.compileWithScons(botFolder, null);
		} catch(Exception e) {
			System.err.println("Could not compile bot: " + botFolder);
		}
	}
	
	public static void unzip(String mainFolder, String zipFile, String teamName) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(
				"unzip",
				zipFile,
				"-d",
				mainFolder + "/" + teamName
		);
		// Output and error streams are merged and drained to zips.txt on a separate thread while
		// waitFor blocks. Otherwise a full output pipe could stall the process.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		StreamConsumer consumer = new StreamConsumer(process.getInputStream(),
				new File("zips.txt"));
		consumer.start();
		// A non-zero exit code from unzip throws, which ends main.
		if (process.waitFor() != 0) {
			throw new RuntimeException("Failed to unzip: " + teamName);
		}
	}

	public static void setPermissions(String mainFolder, String teamName) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(
				"chmod",
				"+x",
				mainFolder + "/" + teamName + "/pokerbot.sh"
		);
		builder.redirectErrorStream(true);
		Process process = builder.start();
		StreamConsumer consumer = new StreamConsumer(process.getInputStream(),
				new File("permissions.txt"));
		consumer.start();
		// A non-zero exit code from chmod is only reported. Compiling goes ahead regardless.
		if (process.waitFor() != 0) {
			System.err.println("Failed to set permissions for: " + teamName);
		}
	}

}
