/*
 * Loads MySQL connection settings from a key-value file into public fields that SQLTableStore
 * reads when it opens a connection. Tests skip the file and fill the fields directly after calling
 * the no-argument constructor.
 */
package melrirel.ec2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import melrirel.engine.Parameters;

public class SQLInfo {
    
    public String SQL_DATABASE_HOST;
    public int SQL_DATABASE_PORT;
    public String SQL_DATABASE_NAME;
    public String SQL_DATABASE_USERNAME;
    public String SQL_DATABASE_PASSWORD;
    
    public SQLInfo(String file) throws FileNotFoundException {
        Map<String, String> values = Parameters.getMapFromFile(new File(file));
        SQL_DATABASE_HOST = values.get("HOST");
        // A PORT value that is not a plain integer makes parseInt throw NumberFormatException, so
        // construction fails instead of leaving a zero port.
        SQL_DATABASE_PORT = Integer.parseInt(values.get("PORT"));
        SQL_DATABASE_NAME = values.get("DATABASE_NAME");
        SQL_DATABASE_USERNAME = values.get("USERNAME");
        SQL_DATABASE_PASSWORD = values.get("PASSWORD");
    }
    
    // For testing
    public SQLInfo() {}
}
