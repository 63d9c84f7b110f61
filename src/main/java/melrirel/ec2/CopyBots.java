/*
 * Copies every bot registered for one round into another round. Each team gets a new bots row that
 * reuses its existing S3 key. The two arguments are the source and target round numbers.
 */
package melrirel.ec2;

import java.sql.SQLException;
import java.util.List;

public class CopyBots {
	
	private static BotTableStore botTable;
	
	public static void main(String[] args) throws SQLException {
		System.out.println("Starting copying bots.");
		int initialRound;
		int newRound;
		try {
			SQLInfo info = new SQLInfo("sql.conf");
			botTable = new BotTableStore(info);
			initialRound = Integer.parseInt(args[0]);
			newRound = Integer.parseInt(args[1]);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		List<Integer> teams = botTable.getTeamIds(initialRound);
		System.out.println("Copying " + teams.size() + " teams.");
		for(int teamId : teams) {
			String s3key = botTable.getS3Key(teamId, initialRound);
			botTable.insertBot(newRound, teamId, s3key, "Auto uploaded by tournament");
		}
	}

}
