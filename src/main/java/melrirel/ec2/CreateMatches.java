/*
 * Sets up a round. Team IDs come from the round's bots rows and names from the team table. The
 * names are checked for anonymized-name collisions, every ordered pairing is generated, a lock row
 * is written for each team and each match is stored as NOT_STARTED. The arguments are the round
 * ID, the tournament flag and whether to reset every bot's MongoDB store. Team IDs are read once
 * and reused, so teams, matches and locks all cover the same set.
 */
package melrirel.ec2;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import melrirel.engine.Parameters;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.MongoStore;

public class CreateMatches {
	
	public static void main(String[] args) throws FileNotFoundException, SQLException {
		System.out.println("Starting to create matches");
		int round_id = Integer.parseInt(args[0]);
		boolean isTournament = Boolean.parseBoolean(args[1]);
		boolean clearDB = Boolean.parseBoolean(args[2]);
		
		Parameters parameters = new Parameters("config.txt", "db.conf");
		SQLInfo info = new SQLInfo("sql.conf");
		List<Integer> teamIds = getTeamIds(info, round_id);
		List<String> teamNames = getTeamNames(info, teamIds);
		System.out.println("Making matches for " + teamNames.size() + " teams.");
		for (String team: teamNames) {
			System.out.println("Team: " + team);
		}
		// A collision only prints a warning, and the run still goes on to write teams and matches.
		if(!isAnonymizedNamesUnique(teamNames, round_id, isTournament)) {
			System.err.println("Anonymous names are not unique! Change the salt.");
		}
		List<Match> matches = getMatches(teamIds, round_id);
		writeTeamsToDatabase(info, teamIds, round_id);
		writeMatchesToDatabase(info, matches);
		if(clearDB) {
			clearMongoDB(teamNames, round_id, parameters, isTournament);
		}
		System.out.println("Finished creating matches.");
	}

	/**
	 * Returns the names in the same order as teamIds, with one lookup per ID.
	 */
	public static List<String> getTeamNames(SQLInfo info, List<Integer> teamIds) throws SQLException {
		List<String> ret = Lists.newArrayList();
		TeamTableStore teamTable = new TeamTableStore(info);
		for(int id : teamIds) {
			ret.add(teamTable.getTeamName(id));
		}
		return ret;
	}

	public static List<Integer> getTeamIds(SQLInfo info, int round_id) throws SQLException {
		BotTableStore botTable = new BotTableStore(info);
		return botTable.getTeamIds(round_id);
	}

	/**
	 * Each team gets a lock row for the round, and its three numbered locks are released right
	 * after.
	 */
	public static void writeTeamsToDatabase(SQLInfo info, List<Integer> teamIds, int round_id) throws SQLException {
		LockTableStore lockTable = new LockTableStore(info);
		for(int id : teamIds) {
			lockTable.insertTeam(id, round_id);
			System.out.printf("Releasing lock for id (%d) and round (%d)\n", id, round_id);
			// All three lock numbers, 1 to 3, are released for every team.
			lockTable.releaseLocksFor(round_id, id, 1);
			lockTable.releaseLocksFor(round_id, id, 2);
			lockTable.releaseLocksFor(round_id, id, 3);
		}
	}

	/**
	 * The anonymized name must be made with the same round and tournament flag as in
	 * isAnonymizedNamesUnique, or a different store would be reset.
	 */
	public static void clearMongoDB(List<String> teamNames, int round,
			Parameters parameters, boolean isTournament) throws SQLException {
		for (String teamName : teamNames) {
			String anon = RunMatches.getAnonymizedName(teamName, round, isTournament);
			System.out.println("Clearing db for " + anon);
			// Each team has three bot stores, one per anonymized bot name, and all are reset.
			for (String anonBotName : new String[]{
					RunMatches.getBot1Name(anon),
					RunMatches.getBot2Name(anon),
					RunMatches.getBot3Name(anon)
			}) {
				// make sure db is reset
				KeyValueStore kvsForBot = new MongoStore(anonBotName, parameters.mongoHostname, parameters.mongoPort, parameters.mongoUsername, parameters.mongoPassword);
				// Each store is opened, reset and closed on its own, so no connection outlives its
				// bot.
				kvsForBot.connect();
				kvsForBot.reset();
				kvsForBot.disconnect();
			}
		}
	}

	/**
	 * Returns false at the first collision found. The day argument is passed to getAnonymizedName
	 * as the round. An empty list gives true.
	 */
	public static boolean isAnonymizedNamesUnique(List<String> teams, int day, boolean isTournament) {
		Set<String> names = Sets.newHashSet();
		for (String team : teams) {
			String anonymous = RunMatches.getAnonymizedName(team, day, isTournament);
			if (names.contains(anonymous))
				return false;
			names.add(anonymous);
		}
		return true;
	}

	/**
	 * Blank or whitespace-only lines are skipped. Other lines are kept as read, without trimming.
	 */
	public static List<String> getTeamNames(String filename) throws FileNotFoundException {
		List<String> teamNames = Lists.newArrayList();
		Scanner scanner = new Scanner(new File(filename));
		while (scanner.hasNextLine()) {
			String team = scanner.nextLine();
			if(team.trim().length() > 0) {
				teamNames.add(team);
			}
		}
		scanner.close();
		return teamNames;
	}
	
	/**
	 * Every unordered triple yields two matches, with the first two teams swapped and the third
	 * fixed. Example: 5 teams give 10 triples, so 20 matches. Fewer than 3 teams give none.
	 */
	public static List<Match> getMatches(List<Integer> teamIds, int round_id) {
		List<Match> matches = Lists.newArrayList();		
		for (int i = 0; i < teamIds.size(); i++) {
			for (int j = i+1; j < teamIds.size(); j++) {
				for (int k = j+1; k < teamIds.size(); k++) {
					int team1id = teamIds.get(i);
					int team2id = teamIds.get(j);
					int team3id = teamIds.get(k);
					matches.add(new Match(team1id, team2id, team3id, round_id)); 
					matches.add(new Match(team2id, team1id, team3id, round_id));
				}
			}
		}
		return matches;
	}

	public static void writeMatchesToDatabase(SQLInfo info, List<Match> matches) throws SQLException {
		MatchTableStore matchTable = new MatchTableStore(info);
		for(Match match: matches) {
			matchTable.insertMatch(match);
			// The match row is inserted first, then its status is set to NOT_STARTED with a null
			// value.
			matchTable.updateMatch(match, MatchTableStore.Status.NOT_STARTED, null);
		}
	}
	
}
