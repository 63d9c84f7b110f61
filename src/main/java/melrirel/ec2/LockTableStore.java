/*
 * Stores per-round, per-team lock slots in the "locks" table, where each row holds three columns
 * bot1 to bot3 and a null column means the slot is free. The connection is switched to manual
 * commit with serializable isolation, and every public method ends with commit or rollback, so
 * each call runs as its own transaction. insertTeam creates the row for a team and round. After
 * that, grabLocksFor claims three slots at once by writing an instance id into them,
 * releaseLocksFor frees one slot, and getInstanceId reads the current owner. clearAllLocks and
 * deleteAllRows reset the whole table.
 */
package melrirel.ec2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LockTableStore extends SQLTableStore {

    private static final String TABLENAME = "locks";
    /**
     * Column labels are built as this prefix plus a bot number, so bot number 2 reads the column
     * "bot2".
     */
    private static final String VALUE_PREFIX = "bot";

    /**
     * INSERT IGNORE makes MySQL skip a duplicate-key conflict instead of throwing, so inserting a
     * team and round pair that already exists is harmless.
     */
    public static final String INSERT_STATEMENT = "INSERT IGNORE INTO " + TABLENAME + "(team_id, round_id) VALUES (?, ?)";

    public static final String PUT_BOT1_STATEMENT = "UPDATE " + TABLENAME + " SET bot1=? WHERE team_id=? AND round_id=?";
    public static final String PUT_BOT2_STATEMENT = "UPDATE " + TABLENAME + " SET bot2=? WHERE team_id=? AND round_id=?";
    public static final String PUT_BOT3_STATEMENT = "UPDATE " + TABLENAME + " SET bot3=? WHERE team_id=? AND round_id=?";
    public static final String GET_BOT1_STATEMENT = "SELECT bot1 FROM " + TABLENAME + " WHERE team_id=? AND round_id=?";
    public static final String GET_BOT2_STATEMENT = "SELECT bot2 FROM " + TABLENAME + " WHERE team_id=? AND round_id=?";
    public static final String GET_BOT3_STATEMENT = "SELECT bot3 FROM " + TABLENAME + " WHERE team_id=? AND round_id=?";

    /**
     * This statement has no WHERE clause, so it nulls all three slots in every row of the table.
     */
    public static final String SET_ALL_STATEMENT = "UPDATE " + TABLENAME + " SET bot1=?, bot2=?, bot3=?";

    public static final String DELETE_ALL_STATEMENT = "DELETE FROM " + TABLENAME;

    /**
     * With autocommit off, nothing is visible to other connections until a method calls commit.
     * Serializable isolation keeps the reads and writes inside grabLocksFor from interleaving with
     * another caller's claim.
     */
    public LockTableStore(SQLInfo info) throws SQLException {
        super(info);
        connection.setAutoCommit(false);
        connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
    }

    public void insertTeam(int team_id, int round_id) throws SQLException {
        PreparedStatement putStatement = connection.prepareStatement(INSERT_STATEMENT);
        putStatement.setInt(1, team_id);
        putStatement.setInt(2, round_id);
        putStatement.executeUpdate();
        putStatement.close();
        connection.commit();
    }

    /**
     * Claims three (team, bot) slots for instanceId in all-or-none fashion and returns true only
     * if every slot was free and all three were written. The team rows must already exist (see
     * insertTeam), because claims are stored with UPDATE.
     */
    public boolean grabLocksFor(int round_id, int team1_idtmp, int botNumbertmp, int team2_idtmp, int botNumber2tmp, int team3_idtmp, int botNumber3tmp, String instanceId) {
        // ensure that the locks are always set in order sorted by team number
        try {
            int team1_id;
            int botNumber1;
            int team2_id;
            int botNumber2;
            int team3_id;
            int botNumber3;
            // Sorts the three pairs by team id ascending and breaks ties by the smaller bot number
            // first, so two calls naming the same slots touch rows in the same order. For example,
            // (7,bot1),(3,bot2),(7,bot3) enters the "team2 < team1 == team3" case and becomes
            // (3,bot2),(7,bot1),(7,bot3).
            if(team1_idtmp < team2_idtmp) {
                if(team3_idtmp < team1_idtmp) {
                    // team3 < team1 < team 2
                    team1_id = team3_idtmp;
                    botNumber1 = botNumber3tmp;
                    team2_id = team1_idtmp;
                    botNumber2 = botNumbertmp;
                    team3_id = team2_idtmp;
                    botNumber3 = botNumber2tmp;
                } else if (team3_idtmp == team1_idtmp) {
                    // team3 == team1 < team 2
                    team1_id = team1_idtmp;
                    botNumber1 = Math.min(botNumbertmp, botNumber3tmp);
                    team2_id = team3_idtmp;
                    botNumber2 = Math.max(botNumbertmp, botNumber3tmp);
                    team3_id = team2_idtmp;
                    botNumber3 = botNumber2tmp;
                } else if (team3_idtmp < team2_idtmp){
                    // team 1 < team3 < team 2
                    team1_id = team1_idtmp;
                    botNumber1 = botNumbertmp;
                    team2_id = team3_idtmp;
                    botNumber2 = botNumber3tmp;
                    team3_id = team2_idtmp;
                    botNumber3 = botNumber2tmp;
                } else if (team3_idtmp == team2_idtmp) {
                    // team 1 < team2 == team 3
                    team1_id = team1_idtmp;
                    botNumber1 = botNumbertmp;
                    team2_id = team2_idtmp;
                    botNumber2 = Math.min(botNumber2tmp, botNumber3tmp);
                    team3_id = team3_idtmp;
                    botNumber3 = Math.max(botNumber2tmp, botNumber3tmp);
                } else {
                    // team1 < team2 < team3
                    team1_id = team1_idtmp;
                    botNumber1 = botNumbertmp;
                    team2_id = team2_idtmp;
                    botNumber2 = botNumber2tmp;
                    team3_id = team3_idtmp;
                    botNumber3 = botNumber3tmp;
                }
            } else if (team2_idtmp < team1_idtmp) {
                if(team3_idtmp < team2_idtmp) {
                    // team 3 < team 2 < team 1
                    team1_id = team3_idtmp;
                    botNumber1 = botNumber3tmp;
                    team2_id = team2_idtmp;
                    botNumber2 = botNumber2tmp;
                    team3_id = team1_idtmp;
                    botNumber3 = botNumbertmp;
                } else if (team3_idtmp == team2_idtmp) {
                    // team 2 == team 3 < team 1
                    team1_id = team2_idtmp;
                    botNumber1 = Math.min(botNumber2tmp, botNumber3tmp);
                    team2_id = team3_idtmp;
                    botNumber2 = Math.max(botNumber2tmp, botNumber3tmp);
                    team3_id = team1_idtmp;
                    botNumber3 = botNumbertmp;
                } else if (team3_idtmp < team1_idtmp) {
                    // team 2 < team3 < team 1
                    team1_id = team2_idtmp;
                    botNumber1 = botNumber2tmp;
                    team2_id = team3_idtmp;
                    botNumber2 = botNumber3tmp;
                    team3_id = team1_idtmp;
                    botNumber3 = botNumbertmp;
                } else if (team3_idtmp == team1_idtmp) {
                    // team 2 < team1 == team3
                    team1_id = team2_idtmp;
                    botNumber1 = botNumber2tmp;
                    team2_id = team1_idtmp;
                    botNumber2 = Math.min(botNumbertmp, botNumber3tmp);
                    team3_id = team3_idtmp;
                    botNumber3 = Math.max(botNumbertmp, botNumber3tmp);
                } else {
                    // team2 < team1 < team3
                    team1_id = team2_idtmp;
                    botNumber1 = botNumber2tmp;
                    team2_id = team1_idtmp;
                    botNumber2 = botNumbertmp;
                    team3_id = team3_idtmp;
                    botNumber3 = botNumber3tmp;
                }
            } else {
                if(team3_idtmp < team1_idtmp) {
                    // team 3 < team2 == team1
                    team1_id = team3_idtmp;
                    botNumber1 = botNumber3tmp;
                    team2_id = team1_idtmp;
                    botNumber2 = Math.min(botNumbertmp, botNumber2tmp);
                    team3_id = team2_idtmp;
                    botNumber3 = Math.max(botNumbertmp, botNumber2tmp);
                } else if (team3_idtmp > team1_idtmp) {
                    // team2 == team1 < team3
                    team1_id = team1_idtmp;
                    botNumber1 = Math.min(botNumbertmp, botNumber2tmp);
                    team2_id = team2_idtmp;
                    botNumber2 = Math.max(botNumbertmp, botNumber2tmp);
                    team3_id = team3_idtmp;
                    botNumber3 = botNumber3tmp;
                } else {
                    // team1 == team2 == team3
                    team1_id = team1_idtmp;
                    // When all teams are equal, the bots are sorted as min, median and max. For
                    // bots 3,1,2 the median is max(min(3,1), min(max(3,1),2)) = max(1,2) = 2.
                    botNumber1 = Math.min(Math.min(botNumbertmp, botNumber2tmp), botNumber3tmp);
                    team2_id = team2_idtmp;
                    botNumber2 = Math.max(Math.min(botNumbertmp, botNumber2tmp), Math.min(Math.max(botNumbertmp, botNumber2tmp), botNumber3tmp));
                    team3_id = team2_idtmp;
                    botNumber3 = Math.max(Math.max(botNumbertmp, botNumber2tmp), botNumber3tmp);
                }
            }
            // Stays true unless some slot already holds a non-null owner. Any taken slot blocks
            // the whole claim.
            boolean ableToGrab = true;
            
            PreparedStatement getStatement1 = connection.prepareStatement(getGetStatement(botNumber1));
            getStatement1.setInt(1, team1_id);
            getStatement1.setInt(2, round_id);
            ResultSet rs = getStatement1.executeQuery();
            // If no row exists, the slot counts as free.
            if (rs.next())
            {
                String token = rs.getString(VALUE_PREFIX + botNumber1);
                if (token != null)
                {
                    ableToGrab = false;
                }
            }
            
            PreparedStatement getStatement2 = connection.prepareStatement(getGetStatement(botNumber2));
            getStatement2.setInt(1, team2_id);
            getStatement2.setInt(2, round_id);
            rs = getStatement2.executeQuery();
            if (rs.next())
            {
                String token = rs.getString(VALUE_PREFIX + botNumber2);
                if (token != null)
                {
                    ableToGrab = false;
                }
            }
            
            PreparedStatement getStatement3 = connection.prepareStatement(getGetStatement(botNumber3));
            getStatement3.setInt(1, team3_id);
            getStatement3.setInt(2, round_id);
            rs = getStatement3.executeQuery();
            if (rs.next())
            {
                String token = rs.getString(VALUE_PREFIX + botNumber3);
                if (token != null)
                {
                    ableToGrab = false;
                }
            }
            
            // Writes happen only after all three reads have passed. Each write stores instanceId
            // in one sorted slot.
            if (ableToGrab)
            {
                PreparedStatement putStatement1 = connection.prepareStatement(getPutStatement(botNumber1));
                putStatement1.setString(1, instanceId);
                putStatement1.setInt(2, team1_id);
                putStatement1.setInt(3, round_id);
                
                putStatement1.executeUpdate();
                
                PreparedStatement putStatement2 = connection.prepareStatement(getPutStatement(botNumber2));
                putStatement2.setString(1, instanceId);
                putStatement2.setInt(2, team2_id);
                putStatement2.setInt(3, round_id);
                
                putStatement2.executeUpdate();
                
                PreparedStatement putStatement3 = connection.prepareStatement(getPutStatement(botNumber3));
                putStatement3.setString(1, instanceId);
                putStatement3.setInt(2, team3_id);
                putStatement3.setInt(3, round_id);
                
                putStatement3.executeUpdate();
                putStatement1.close();
                putStatement2.close();
                putStatement3.close();
            }
            getStatement1.close();
            getStatement2.close();
            getStatement3.close();
            // A single commit covers both the reads and the writes, so the check and the claim
            // form one serializable transaction.
            connection.commit();
            return ableToGrab;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This is reached only after an SQLException. The rollback discards any slot already
        // written in this call, and false is returned, as if the slots were taken. A failing
        // rollback is ignored.
        try {
            connection.rollback();
        } catch (SQLException e) {
            //don't care
        }
        return false;
    }

    /**
     * Nulls one slot without checking which instance owns it, then commits. It returns true
     * whenever no exception is thrown.
     */
    public boolean releaseLocksFor(int round_id, int team_id, int botNumber) throws SQLException {
        PreparedStatement putStatement = connection.prepareStatement(getPutStatement(botNumber));
        putStatement.setNull(1, Types.VARCHAR);
        putStatement.setInt(2, team_id);
        putStatement.setInt(3, round_id);

        putStatement.executeUpdate();
        putStatement.close();
        connection.commit();
        return true;
    }

    /**
     * Maps bot number 1 to bot1 and 2 to bot2. Every other value, such as 0 or 4, falls through to
     * the bot3 statement.
     */
    private String getPutStatement(int botNumber)
    {
        if(botNumber == 1)
        {
            return PUT_BOT1_STATEMENT;
        } else if(botNumber == 2)
        {
            return PUT_BOT2_STATEMENT;
        } else
        {
            return PUT_BOT3_STATEMENT;
        }
    }

    /**
     * This uses the same mapping as getPutStatement: 1 and 2 select their own column, and anything
     * else selects bot3.
     */
    private String getGetStatement(int botNumber)
    {
        if(botNumber == 1)
        {
            return GET_BOT1_STATEMENT;
        } else if(botNumber == 2)
        {
            return GET_BOT2_STATEMENT;
        } else
        {
            return GET_BOT3_STATEMENT;
        }
    }

    // CAN BE NULL
    public String getInstanceId(int round_id, int team_id, int botNumber) throws SQLException {
        // Returns the owner string of the slot, or null when the slot is free or no row exists.
        // The commit on both paths ends the read transaction that the manual-commit connection
        // would otherwise keep open.
        try (PreparedStatement getStatement = connection.prepareStatement(getGetStatement(botNumber))) {
            getStatement.setInt(1, team_id);
            getStatement.setInt(2, round_id);
            ResultSet rs = getStatement.executeQuery();
            if (!rs.next())
            {
                connection.commit();
                return null;
            }
            connection.commit();
            return rs.getString(VALUE_PREFIX + botNumber);
        }
    }

    /**
     * Frees every slot in every row but keeps the rows, so later grabs still find rows to update.
     */
    public void clearAllLocks() throws SQLException
    {
        PreparedStatement putStatement = connection.prepareStatement(SET_ALL_STATEMENT);
        putStatement.setNull(1, Types.VARCHAR);
        putStatement.setNull(2, Types.VARCHAR);
        putStatement.setNull(3, Types.VARCHAR);
        putStatement.executeUpdate();
        putStatement.close();
        connection.commit();
    }
    
    /**
     * Removes all rows. After this, insertTeam must run again before a grab can store anything.
     */
    public void deleteAllRows() throws SQLException {
    	PreparedStatement putStatement = connection.prepareStatement(DELETE_ALL_STATEMENT);
        putStatement.executeUpdate();
        putStatement.close();
        connection.commit();
    	
    }

}
