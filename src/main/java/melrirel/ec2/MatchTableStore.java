/*
 * Reads and writes rows of the "matches" table, each keyed by three team ids and a round id and
 * holding bankrolls, status, worker id, completion time, logs and per-team dumps. Match objects
 * serve as the key and MatchTableValue objects as the row contents. Rows are first inserted with
 * only their key and later filled by updateMatch, either in full or by status and worker alone.
 * Unlike LockTableStore, this class issues no commit or rollback calls, so its changes rely on the
 * connection's commit mode.
 */
package melrirel.ec2;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public class MatchTableStore extends SQLTableStore {

    /**
     * Statuses are stored as the constant's name through toString and read back with valueOf.
     * Stored text that is not one of these four names makes valueOf throw
     * IllegalArgumentException.
     */
    public enum Status {
        NOT_STARTED, RUNNING, FINISHED, CRASHED;
    }

    public static final String TABLENAME = "matches";

    public static final String INSERT_STATEMENT = "INSERT INTO " + TABLENAME + " (team1_id, team2_id, team3_id, round_id) VALUES (?,?,?,?)";
    public static final String PUT_STATEMENT = "UPDATE " + TABLENAME + " SET team1bankroll=?, team2bankroll=?, team3bankroll=?, status=?, worker_id=?, completed=?, handlog=?, errorlog=?, dumpTeam1=?, dumpTeam2=?, dumpTeam3=? WHERE team1_id=? AND team2_id=? AND team3_id=? AND round_id=?";
    public static final String PUT_STATUS_AND_WORKER_STATEMENT = "UPDATE matches SET status=?, worker_id=? WHERE team1_id=? AND team2_id=? AND team3_id=? AND round_id=?";

    public static final String GET_STATEMENT = "SELECT team1bankroll, team2bankroll, team3bankroll, status, handlog, errorlog, dumpTeam1, dumpTeam2, dumpTeam3, worker_id, completed FROM " + TABLENAME
        + " WHERE team1_id=? AND team2_id=? AND team3_id=? AND round_id=?";
    public static final String GET_BY_ROUND_STATEMENT = "SELECT team1_id, team2_id, team3_id, team1bankroll, team2bankroll, team3bankroll, status, handlog, errorlog, dumpTeam1, dumpTeam2, dumpTeam3, worker_id, completed FROM matches"
        + " WHERE round_id=?";
    public static final String GET_BY_STATUS_STATEMENT = "SELECT team1_id, team2_id, team3_id FROM " + TABLENAME + " WHERE status=? AND round_id=?";
    public static final String DELETE_ALL_STATEMENT = "DELETE FROM " + TABLENAME;

    public MatchTableStore(SQLInfo info) throws SQLException {
        super(info);
    }

    /**
     * Returns the team triples of one round with the given status. The round argument is copied
     * into each Match rather than read from the row. Rows with the same triple collapse into one
     * element of the set.
     */
    public Set<Match> getMatchesWithStatus(int day, Status status) throws SQLException {
        Set<Match> matches = Sets.newHashSet();
        
        try (PreparedStatement getStatement = connection.prepareStatement(GET_BY_STATUS_STATEMENT)) {
            getStatement.setString(1, status.toString());
            getStatement.setInt(2, day);
            ResultSet rs = getStatement.executeQuery();
        
            while (rs.next()) {
                Match match = new Match(rs.getInt("team1_id"), rs.getInt("team2_id"), rs.getInt("team3_id"), day);
                matches.add(match);
            }
        }
        return matches;
    }

    /**
     * Maps every match of the round to its full row contents. Each key is built from the row's
     * team ids plus the round argument.
     */
    public Map<Match, MatchTableValue> getMatchesByRound(int round) throws SQLException {
        Map<Match, MatchTableValue> matches = Maps.newHashMap();
        
        try (PreparedStatement getStatement = connection.prepareStatement(GET_BY_ROUND_STATEMENT)) {
            getStatement.setInt(1, round);
            ResultSet rs = getStatement.executeQuery();

            while (rs.next()) {
                Match match = new Match(rs.getInt("team1_id"), rs.getInt("team2_id"), rs.getInt("team3_id"), round);
                // JDBC column labels are case-insensitive, so "team1Bankroll" reads team1bankroll.
                // getInt returns 0 for an SQL NULL bankroll.
                MatchTableValue value = new MatchTableValue(rs.getInt("team1Bankroll"), rs.getInt("team2Bankroll"), rs.getInt("team3Bankroll"), Status.valueOf(rs.getString("status")),
                    rs.getString("handlog"), rs.getString("errorlog"), rs.getString("dumpTeam1"), rs.getString("dumpTeam2"), rs.getString("dumpTeam3"), rs.getTimestamp("completed"), rs.getString("worker_id"));
                matches.put(match, value);
            }
        }
        return matches;
    }

    public void insertMatch(Match match) throws SQLException {
        insertMatch(match.getTeam1Id(), match.getTeam2Id(), match.getTeam3Id(), match.getRoundId());
    }

    public void insertMatch(int team1_id, int team2_id, int team3_id, int round_id) throws SQLException {
        PreparedStatement putStatement = connection.prepareStatement(INSERT_STATEMENT);
        putStatement.setInt(1, team1_id);
        putStatement.setInt(2, team2_id);
        putStatement.setInt(3, team3_id);
        putStatement.setInt(4, round_id);
        putStatement.executeUpdate();
        putStatement.close();
    }

    /**
     * The insert must come first, because the UPDATE in updateMatch changes only rows that already
     * exist.
     */
    public void insertMatch(int team1_id, int team2_id, int team3_id, int round_id, MatchTableValue value) throws SQLException {
        insertMatch(team1_id, team2_id, team3_id, round_id);
        updateMatch(team1_id, team2_id, team3_id, round_id, value);
    }

    /**
     * Deletes every row in the table, whatever its round.
     */
    public void clearAllMatches() throws SQLException {
        PreparedStatement putStatement = connection.prepareStatement(DELETE_ALL_STATEMENT);
        putStatement.executeUpdate();
        putStatement.close();
    }

    public void updateMatch(Match match, Status status, String worker_id) throws SQLException {
        updateMatch(match.getTeam1Id(), match.getTeam2Id(), match.getTeam3Id(), match.getRoundId(), status, worker_id);
    }

    /**
     * Parameters 1 to 11 follow the SET list of PUT_STATEMENT and 12 to 15 follow its WHERE
     * clause, so changing either the query or the setters means changing both.
     */
    public void updateMatch(int team1_id, int team2_id, int team3_id, int round_id, MatchTableValue value) throws SQLException {
        PreparedStatement putStatement = connection.prepareStatement(PUT_STATEMENT);
        putStatement.setInt(1, value.team1Bankroll);
        putStatement.setInt(2, value.team2Bankroll);
        putStatement.setInt(3, value.team3Bankroll);
        putStatement.setString(4, value.status.toString());
        putStatement.setString(5, value.worker_id);
        putStatement.setTimestamp(6, value.completed);
        putStatement.setString(7, value.handlog);
        putStatement.setString(8, value.errorlog);
        putStatement.setString(9, value.dumpTeam1);
        putStatement.setString(10, value.dumpTeam2);
        putStatement.setString(11, value.dumpTeam3);
        putStatement.setInt(12, team1_id);
        putStatement.setInt(13, team2_id);
        putStatement.setInt(14, team3_id);
        putStatement.setInt(15, round_id);

        putStatement.executeUpdate();
        putStatement.close();
    }

    /**
     * Changes only status and worker_id and leaves bankrolls, logs, dumps and completion time as
     * they are.
     */
    public void updateMatch(int team1_id, int team2_id, int team3_id, int round_id, Status status, String worker_id) throws SQLException {
        PreparedStatement putStatement = connection.prepareStatement(PUT_STATUS_AND_WORKER_STATEMENT);
        putStatement.setString(1, status.toString());
        putStatement.setString(2, worker_id);
        putStatement.setInt(3, team1_id);
        putStatement.setInt(4, team2_id);
        putStatement.setInt(5, team3_id);
        putStatement.setInt(6, round_id);

        putStatement.executeUpdate();
        putStatement.close();
    }

    // CAN BE NULL
    public MatchTableValue getMatchValue(int team1_id, int team2_id, int team3_id, int round_id) throws SQLException {
        // Returns null when no row matches the four key values. Otherwise it builds the value the
        // same way getMatchesByRound does.
        try (PreparedStatement getStatement = connection.prepareStatement(GET_STATEMENT)) {
            getStatement.setInt(1, team1_id);
            getStatement.setInt(2, team2_id);
            getStatement.setInt(3, team3_id);
            getStatement.setInt(4, round_id);
            ResultSet rs = getStatement.executeQuery();
            if (!rs.next()) {
                return null;
            }

            return new MatchTableValue(rs.getInt("team1Bankroll"), rs.getInt("team2Bankroll"), rs.getInt("team3Bankroll"), Status.valueOf(rs.getString("status")), rs.getString("handlog"),
                rs.getString("errorlog"), rs.getString("dumpTeam1"), rs.getString("dumpTeam2"), rs.getString("dumpTeam3"), rs.getTimestamp("completed"), rs.getString("worker_id"));
        }
    }
}
