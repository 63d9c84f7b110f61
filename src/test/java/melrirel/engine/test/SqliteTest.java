/*
 * Exercises the SQLite JDBC driver directly against the file test.db: it recreates one two-column
 * text table, inserts five rows, reads them back, deletes two, updates one and then all, and
 * finally deletes the rest. Each step checks row contents or affected-row counts against the
 * static lists, so the lists must stay in step with each other. Any SQLException fails the test,
 * and the connection is closed in finally.
 */
package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class SqliteTest {

	static final String DBNAME = "test.db";
	static final String TABLENAME = "testtable";
	
	private static final String CONNSTRING = "jdbc:sqlite:" + DBNAME;
	private static final String UPDATE_VALUE = "THIS IS A NEW VALUE";
	private static final String UPDATE_KEY = "longer-key-value-with-dashes";
	private static final String UNIVERSAL_VALUE = "universal studios";
	
	private static String longvalue;
	static {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5*1000*1000; i++) {
			sb.append((char) ((i % 26) + 97));
		}
		longvalue = sb.toString();
	}
	
	static List<String> insertKeys = Lists.newArrayList(
			"key",
			"longer-key-value-with-dashes",
			"010102323",
			"punctuation!?!?",
			"   "
			);
	
	/**
	 * Paired by index with insertKeys; the quoted "NULL" is stored as four-letter text, not SQL
	 * NULL, and the empty string must read back as empty.
	 */
	static List<String> insertValues = Lists.newArrayList(
			"",
			"not-deleted",
			"NULL",
			"something with\nnewlines",
			longvalue
			);

	
	static List<String> deleteKeys = Lists.newArrayList(
			"key",
			"010102323"
			);
	
	/**
	 * What deleteKeys leaves, in insertion order; remainingValues pairs with it by index.
	 */
	static List<String> remainingKeys = Lists.newArrayList(
			"longer-key-value-with-dashes",
			"punctuation!?!?",
			"   "
			);
	
	static List<String> remainingValues = Lists.newArrayList(
			"not-deleted",
			"something with\nnewlines",
			longvalue
			);
	
	@Test
	public void testSqlite() {
		try {
			// Loads the driver class so DriverManager can find it; without the SQLite JDBC jar on
			// the classpath the test fails here.
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e1) {
			Assert.fail(e1.getMessage());
		}
		
		Connection connection = null;
		
		try {
			connection = DriverManager.getConnection(CONNSTRING);
			Statement statement = connection.createStatement();
			statement.setQueryTimeout(30);

			// create new table
			statement.executeUpdate("drop table if exists " + TABLENAME);
			statement.executeUpdate("create table " + TABLENAME + " (key text, value text)");
			
			// insert particular values
			assert insertKeys.size() == insertValues.size();
			statement.executeUpdate("delete from " + TABLENAME);
			
			for (int i = 0; i < insertKeys.size(); i++) {
				// Keys and values are spliced into the SQL text inside single quotes, so no entry
				// in the lists may contain a single quote.
				String query = String.format("insert into %s values ('%s', '%s')", TABLENAME, insertKeys.get(i), insertValues.get(i));
				statement.executeUpdate(query);				
			}
			
			// check values in table
			ResultSet rs = statement.executeQuery("select * from " + TABLENAME );
			int i = 0;
			while(rs.next())
			{
				String key = rs.getString("key");
				String value = rs.getString("value");
				
				// Rows are compared by position, so this relies on select returning rows in
				// insertion order.
				Assert.assertEquals(insertKeys.get(i), key);
				Assert.assertEquals(insertValues.get(i), value);
				
				i += 1;
			}
			
			// delete some values
			for (String key : deleteKeys) {
				int affected = statement.executeUpdate(String.format("delete from %s where key='%s'", TABLENAME, key));
				// These Java assert checks only run when the JVM has assertions enabled, while the
				// Assert calls run regardless.
				assert affected == 1;
			}
			
			// check remaining values
			rs = statement.executeQuery("select * from " + TABLENAME );
			i = 0;
			while(rs.next())
			{
				String key = rs.getString("key");
				String value = rs.getString("value");
				
				assert remainingKeys.get(i).equals(key);
				assert remainingValues.get(i).equals(value);
				
				i += 1;
			}
			
			// update a key to a new value, then read it back
			String query = String.format("update %s set value='%s' where key='%s'", 
					TABLENAME,
					SqliteTest.UPDATE_VALUE,
					SqliteTest.UPDATE_KEY);
			int affected = statement.executeUpdate(query);
			assert affected == 1;
			rs = statement.executeQuery(String.format("select value from %s where key='%s'",
					TABLENAME,
					SqliteTest.UPDATE_KEY));
			Assert.assertTrue(rs.next());
			String value = rs.getString("value");
			assert SqliteTest.UPDATE_VALUE.equals(value);
			
			affected = statement.executeUpdate(String.format("update %s set value='%s'", 
					TABLENAME,
					SqliteTest.UNIVERSAL_VALUE));
			// Three rows remain after the two deletes, so an update without a where clause touches
			// all three.
			assert affected == 3;
			
			rs = statement.executeQuery("select value from " + TABLENAME);
			while (rs.next()) {
				value = rs.getString("value");
				assert(SqliteTest.UNIVERSAL_VALUE.equals(value));
			}
			
			affected = statement.executeUpdate("delete from " + TABLENAME);
			assert affected == 3;
			
			rs = statement.executeQuery("select value from " + TABLENAME);
			int count = 0;
			while (rs.next()) {
				count++;
			}
			assert count == 0;
		} catch (SQLException e) {
			Assert.fail(e.getMessage());
		} finally {

			try {
				if (connection != null)
					connection.close();
			} catch (SQLException e) {
				Assert.fail(e.getMessage());
			}
		}
	}
}
