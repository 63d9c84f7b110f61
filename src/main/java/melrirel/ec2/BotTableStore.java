/*
 * Reads and writes the bots table, where a row links a round and a team to a stored S3 key and a
 * log text. Each method prepares its statement on the connection inherited from SQLTableStore.
 * CopyBots and InstantBankrollRunoff chain getTeamIds, getS3Key and insertBot to carry bots from
 * one round into another.
 */
package melrirel.ec2;

import com.google.common.collect.Lists;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class BotTableStore extends SQLTableStore {
	
	public static final String TABLENAME = "bots";
	public static final String GET_TEAM_ID_STATEMENT = "SELECT team_id FROM bots WHERE round_id=?";
	public static final String GET_S3_KEY_STATEMENT = "SELECT s3_key FROM bots WHERE round_id=? AND team_id=?";
	public static final String PUT_STATEMENT = "INSERT INTO bots (round_id, team_id, s3_key, log) VALUES (?,?,?,?)";
	
	public BotTableStore(SQLInfo info) throws SQLException {
		super(info);
	}
	
	public void insertBot(int round_id, int teamId, String s3key, String log) throws SQLException {
		// The statement is prepared afresh on every call. The bind positions 1 to 4 follow the
		// column order in PUT_STATEMENT.
		PreparedStatement putStatement = connection.prepareStatement(PUT_STATEMENT);
		putStatement.setInt(1, round_id);
		putStatement.setInt(2, teamId);
		putStatement.setString(3, s3key);
		putStatement.setString(4, log);
		putStatement.executeUpdate();
		putStatement.close();
	}
	
	/**
	 * Returns IDs in result-set order, and an empty list when the round has no bots. The team IDs
	 * are not deduplicated.
	 */
	public List<Integer> getTeamIds(int round_id) throws SQLException {
		try (PreparedStatement getStatement = connection.prepareStatement(GET_TEAM_ID_STATEMENT)) {
			getStatement.setInt(1, round_id);
			ResultSet rs = getStatement.executeQuery();
			List<Integer> ret = Lists.newArrayList();
			while(rs.next()) {
				ret.add(rs.getInt("team_id"));
			}
			return ret;
		}
	}
	
	/**
	 * The arguments come in the order team, round, but the SQL binds round first, so the positions
	 * below are swapped on purpose. If no row matches, reading s3_key throws SQLException because
	 * the cursor is not on a row. If several rows match, the first row's key is returned.
	 */
	public String getS3Key(int teamId, int roundId) throws SQLException {
		try (PreparedStatement getStatement = connection.prepareStatement(GET_S3_KEY_STATEMENT)) {
			getStatement.setInt(1, roundId);
			getStatement.setInt(2, teamId);
			ResultSet rs = getStatement.executeQuery();
			rs.next();
			return rs.getString("s3_key");
		}
	}

}
