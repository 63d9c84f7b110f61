/*
 * Runs an elimination over one round's match results. Each pass sums every team's bankroll over
 * its remaining matches, drops the lowest team and deletes every match it played, which changes
 * the other teams' totals. This repeats until the requested number of teams is left, and the
 * survivors' bots are then copied into the new round. The three static tables are set only in
 * main, so the methods that use them need main's setup first.
 */
package melrirel.ec2;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public class InstantBankrollRunoff {
	
	private static MatchTableStore matchTable;
	private static BotTableStore botTable;
	private static TeamTableStore teamTable;

	public static void main(String[] args) throws SQLException {
		System.out.println("Starting instant bankroll runoff!");
		int initialRound;
		int newRound;
		int numTeamsLeft;
		try {
			SQLInfo info = new SQLInfo("sql.conf");
			matchTable = new MatchTableStore(info);
			teamTable = new TeamTableStore(info);
			botTable = new BotTableStore(info);
			initialRound = Integer.parseInt(args[0]);
			newRound = Integer.parseInt(args[1]);
			numTeamsLeft = Integer.parseInt(args[2]);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The map is modified in place by eliminateUntil as matches are removed.
		Map<Match, MatchTableValue> matches = matchTable.getMatchesByRound(initialRound);
		Map<Integer, Integer> map = getCumulativeBankrolls(matches);
		for(int teamid : map.keySet()) {
			System.out.println(teamid + ": " + map.get(teamid));
		}
		Set<Integer> survivors = eliminateUntil(numTeamsLeft, matches);
		addToBotTable(survivors, initialRound, newRound);
	}

	public static void addToBotTable(Set<Integer> teamIds, int oldRound,
			int newRound) throws SQLException {
		for(int teamId : teamIds) {
			String s3key = botTable.getS3Key(teamId, oldRound);
			botTable.insertBot(newRound, teamId, s3key, "Auto uploaded by tournament");
		}
	}

	public static Set<Integer> getTeamIds(Set<Match> matches) {
		Set<Integer> teamIds = Sets.newHashSet();
		for(Match match : matches) {
			teamIds.add(match.getTeam1Id());
			teamIds.add(match.getTeam2Id());
			teamIds.add(match.getTeam3Id());
		}
		return teamIds;
	}

	public static Set<Integer> eliminateUntil(int numTeamsLeft,
			Map<Match, MatchTableValue> matches) throws SQLException {
		// Teams are counted apart from the matches, because removing a team's matches can also
		// remove every match of a team that stays.
		Set<Integer> teamIds = getTeamIds(matches.keySet());
		// The first pass always computes totals, because teamIds was just derived from the same
		// matches.
		Map<Integer, Integer> bankrolls = null;
		while(teamIds.size() > numTeamsLeft) {
			// Totals are recomputed on each pass because removing a team's matches also changes
			// its opponents' totals. Once the matches left miss a surviving team, the last totals
			// are kept.
			if(getTeamIds(matches.keySet()).equals(teamIds)) {
				bankrolls = getCumulativeBankrolls(matches);
			}
			// Drops the totals of teams already eliminated. Example: if team 4 left earlier, its
			// entry is removed here before the minimum is taken.
			bankrolls.keySet().retainAll(teamIds);
			int worstTeam = getWorstTeamId(bankrolls);
			System.out.println("Eliminated team " + worstTeam
					+ ": " + teamTable.getTeamName(worstTeam));
			teamIds.remove(worstTeam);
			// Every match involving the eliminated team goes, including the results of its
			// opponents in those matches.
			eliminateMatchesByTeamId(matches, worstTeam);
		}
		// If numTeamsLeft is at least the number of teams, nothing is eliminated and every team is
		// returned.
		return teamIds;
	}

	/**
	 * Sums the team1, team2 and team3 bankrolls over all given matches. Example: +300 and -100 in two
	 * matches give 200.
	 */
	public static Map<Integer, Integer> getCumulativeBankrolls(
			Map<Match, MatchTableValue> matches) {
		Map<Integer, Integer> bankrolls = Maps.newHashMap();
		for(Match match : matches.keySet()) {
			MatchTableValue value = matches.get(match);
			addToMap(bankrolls, match.getTeam1Id(), value.team1Bankroll);
			addToMap(bankrolls, match.getTeam2Id(), value.team2Bankroll);
			addToMap(bankrolls, match.getTeam3Id(), value.team3Bankroll);
		}
		return bankrolls;
	}

	/**
	 * The first amount for a key starts the total, and later amounts are added to it.
	 */
	private static void addToMap(Map<Integer, Integer> map, int key, int amount) {
		if(map.containsKey(key)) {
			map.put(key, map.get(key) + amount);
		} else {
			map.put(key, amount);
		}
	}
	
	/**
	 * Because the test is <=, a tie goes to the tied team visited last in the map's iteration
	 * order. Example: {4:-50, 7:-50, 9:100} returns 4 or 7, depending on that order. An empty map
	 * returns -1.
	 */
	public static int getWorstTeamId(Map<Integer, Integer> bankrolls) {
		int worstTeamId = -1;
		int lowestBankroll = Integer.MAX_VALUE;
		for(int teamId : bankrolls.keySet()) {
			if(bankrolls.get(teamId) <= lowestBankroll) {
				lowestBankroll = bankrolls.get(teamId);
				worstTeamId = teamId;
			}
		}
		return worstTeamId;
	}
	
	public static void eliminateMatchesByTeamId(Map<Match, MatchTableValue> map, int teamId) {
		// Iterates over a copy of the keys so that removing entries from the map does not disturb
		// the loop.
		Set<Match> set = Sets.newHashSet(map.keySet());
		for(Match match : set) {
			if(match.getTeam1Id() == teamId || match.getTeam2Id() == teamId || match.getTeam3Id() == teamId) {
				map.remove(match);
			}
		}
	}
	

}
