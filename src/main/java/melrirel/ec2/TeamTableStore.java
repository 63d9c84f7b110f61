/*
 * Maps between team names and numeric ids in the teams table. Each lookup prepares a one-parameter
 * SELECT on the inherited connection and closes the statement through try-with-resources.
 */
package melrirel.ec2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TeamTableStore extends SQLTableStore {

    public static final String TABLENAME = "teams";

    public static final String GET_BY_ID_STATEMENT = 
            "SELECT name FROM teams WHERE id=?";

    public static final String GET_BY_NAME_STATEMENT = 
            "SELECT id FROM teams WHERE name=?";

    public TeamTableStore(SQLInfo info) throws SQLException {
        super(info);
    }

    public int getTeamId(String teamName) throws SQLException {
        try (PreparedStatement getStatement = connection.prepareStatement(GET_BY_NAME_STATEMENT)) {
            getStatement.setString(1, teamName);
            ResultSet rs = getStatement.executeQuery();
            // The boolean from next() is ignored, so when no team has this name the following
            // getInt runs with no current row and the JDBC driver raises SQLException; if several
            // rows match, the first one returned is used.
            rs.next();
            return rs.getInt("id");
        }
    }

    public String getTeamName(int teamId) throws SQLException {
        try (PreparedStatement getStatement = connection.prepareStatement(GET_BY_ID_STATEMENT)) {
            getStatement.setInt(1, teamId);
            ResultSet rs = getStatement.executeQuery();
            // As in getTeamId, an unknown id leaves no current row, so getString raises
            // SQLException rather than returning null.
            rs.next();
            return rs.getString("name");
        }
    }

}
