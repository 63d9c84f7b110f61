/*
 * Base for the table stores: it opens one JDBC MySQL connection from an SQLInfo when constructed.
 * Subclasses run their statements on the protected field, and callers close it through
 * getConnection when done, as the tests do.
 */
package melrirel.ec2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public abstract class SQLTableStore {
    
    protected Connection connection;
    
    public SQLTableStore(SQLInfo info) throws SQLException {
        connection = DriverManager.getConnection(
                new StringBuilder()
                    .append("jdbc:mysql://")
                    .append(info.SQL_DATABASE_HOST)
                    .append(":")
                    .append(info.SQL_DATABASE_PORT)
                    .append("/")
                    .append(info.SQL_DATABASE_NAME)
                    .toString(),
                info.SQL_DATABASE_USERNAME, 
                info.SQL_DATABASE_PASSWORD);
    }
    
    public Connection getConnection() {
        return connection;
    }
}
