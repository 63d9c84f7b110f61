/*
 * Stores string key/value pairs in one table of a local SQLite file, tagging each row with a
 * namespace so several stores share the table. The JDBC connection is static, so all instances
 * share it: the first connect opens it and creates the table and a unique index on namespace and
 * key, later connects reuse it, and a disconnect from any instance closes it for all of them. Each
 * operation prepares a fresh statement in try-with-resources and wraps SQLException in
 * RuntimeException. connect must run before any other method.
 */
package melrirel.engine.db;

import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * The {@link SqliteStore} delegates the {@link KeyValueStore} functionality to
 * Sqlite.
 * 
 */
public class SqliteStore implements KeyValueStore {

    private static final String DBNAME = "sqlite.db";
    private static final String TABLENAME = "melrirel";

    /**
     * Both parts use IF NOT EXISTS, so connect can run on every start-up; the unique index on
     * namespace and key is what lets PUT_STATEMENT replace an existing row.
     */
    private static final String CREATE_STATEMENT =
            "CREATE TABLE IF NOT EXISTS " + TABLENAME + " (namespace TEXT, key TEXT, value TEXT);" +
            "CREATE UNIQUE INDEX IF NOT EXISTS key_idx ON " + TABLENAME + "(namespace, key)";
    /**
     * INSERT OR REPLACE makes put an upsert: a second put for the same namespace and key replaces
     * the old row through the unique index instead of adding a duplicate.
     */
    private static final String PUT_STATEMENT =
            "INSERT OR REPLACE INTO " + TABLENAME + "(namespace, key, value) VALUES (?, ?, ?)";
    private static final String DELETE_STATEMENT =
            "DELETE FROM " + TABLENAME + " WHERE namespace=? AND key=?";
    private static final String GET_STATEMENT =
            "SELECT value FROM " + TABLENAME + " WHERE namespace=? AND key=?";
    private static final String RESET_STATEMENT =
            "DELETE FROM " + TABLENAME +" WHERE namespace=?";
    private static final String GETALL_STATEMENT =
    	    "SELECT key, value FROM " + TABLENAME + " WHERE namespace=?";
    
    private String namespace;

    /**
     * Static and therefore shared by every instance; null until the first connect.
     */
    private static Connection connection = null;

    public SqliteStore(String namespace) {
        // Enforced only when assertions are enabled.
        assert(namespace != null);
        this.namespace = namespace;
    }
    
    @Override
    public void put(String key, String value) {
        // A new statement is prepared on each call and closed when the try block exits.
        try (PreparedStatement putStatement = connection.prepareStatement(PUT_STATEMENT)) {
            putStatement.setString(1, namespace);
            putStatement.setString(2, key);
            putStatement.setString(3, value);
            putStatement.executeUpdate();

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void delete(String key) {
        try (PreparedStatement deleteStatement = connection.prepareStatement(DELETE_STATEMENT)) {
            deleteStatement.setString(1, namespace);
            deleteStatement.setString(2, key);
            // Deleting an absent key changes no rows and raises no error.
            deleteStatement.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String get(String key) {
        try (PreparedStatement getStatement = connection.prepareStatement(GET_STATEMENT)) {
            getStatement.setString(1, namespace);
            getStatement.setString(2, key);
            ResultSet rs = getStatement.executeQuery();
            // No row yields null, and the unique index allows at most one row per namespace and
            // key. Closing the statement closes its result set.
            if(! rs.next()){
                return null;
            } else {
                return rs.getString("value");
            }
            
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void connect() {
        try {
            // An open shared connection is reused, so several stores calling connect open the file
            // only once.
            if (connection != null && ! connection.isClosed()) {
                return;
            }
            // Loads the SQLite JDBC driver class so that DriverManager can resolve the jdbc:sqlite
            // URL.
            Class.forName("org.sqlite.JDBC");
            // The relative file name resolves against the working directory, and SQLite creates
            // the file if it does not exist.
            connection = DriverManager.getConnection("jdbc:sqlite:" + DBNAME);

            try (Statement statement = connection.createStatement()) {
                // Limits the table-creation statement to 30 seconds.
                statement.setQueryTimeout(30); // set timeout to 30 sec.

                // create table if not exist
                statement.executeUpdate(CREATE_STATEMENT);
            }

        } catch (SQLException e) {
            // Closes a half-opened connection before rethrowing, so the next connect sees it
            // closed and opens a fresh one.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e1) {
                // A failure while closing is thrown in place of the original exception.
                throw new RuntimeException(e1);
            }
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see melrirel.engine.db.KeyValueStore#disconnect()
     */
    @Override
    public void disconnect() {
        try {
            if (connection != null) {
                // Closes the shared connection, ending it for every store instance until connect
                // runs again.
                connection.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void reset() {
        try (PreparedStatement resetStatement = connection.prepareStatement(RESET_STATEMENT)) {
            resetStatement.setString(1, namespace);
            // Removes every row of this namespace and no others.
            resetStatement.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

	@Override
	public Map<String, String> getAll() {
		try (PreparedStatement getAllStatement = connection.prepareStatement(GETALL_STATEMENT)) {
			// Built fresh on each call; a namespace with no rows yields an empty map.
			Map<String, String> output = Maps.newHashMap();

            getAllStatement.setString(1, namespace);
            ResultSet rs = getAllStatement.executeQuery();
            // The unique index allows each key only once per namespace, so no entry overwrites
            // another.
            while(rs.next()) {
            	String key = rs.getString("key");
            	String value = rs.getString("value");
            	output.put(key, value);
            }
			
			return output;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
