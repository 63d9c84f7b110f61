/*
 * Shared fixture that gives every SQL store test the same SQLInfo, aimed at a local MySQL database
 * and built once in a static initializer.
 */
package melrirel.ec2.test;

import melrirel.ec2.SQLInfo;

public class BasicEC2Test {
    
    public static final SQLInfo SQLINFO;
    
    static {
        SQLINFO = new SQLInfo();
        SQLINFO.SQL_DATABASE_HOST = "localhost";
        SQLINFO.SQL_DATABASE_PORT = 3306;
        SQLINFO.SQL_DATABASE_NAME = "melrirel";
        SQLINFO.SQL_DATABASE_USERNAME = "testuser";
        SQLINFO.SQL_DATABASE_PASSWORD = "";
    }
}
