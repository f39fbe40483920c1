/*
 * Implements DataConnection over one JDBC Connection held in con. connect must run before the
 * other methods, since they dereference con. Each SQLException from a JDBC call is rethrown as a
 * DataException. A flag tracks transactions begun with startTransaction. Prepared statements are
 * cached per table name and closed by disconnect. The debug and long-as-string flags are static,
 * so all instances share them.
 */
package rennovel.dbgen.rdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import rennovel.dbgen.db.DataConnection;
import rennovel.dbgen.db.DataException;

public class RdbConnection implements DataConnection {

	static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		RdbConnection.debug = debug;
	}

	static {

		// Runs once at class load; any value starting with t or T, such as "true", turns debug on,
		// and setDebug can still change it.
		String debugflg = System.getProperty("rennovel.rdbgen.debug", "false");
		if (debugflg.toLowerCase().startsWith("t")) {
			debug = true;
		}
	}


	Connection con;

	static boolean dbHandlesLongAsString = false;

	// Load the JDBC driver class so that it registers itself with the DriverManager
	public void loadDriver(String dbDriverClassName) {
		if (dbDriverClassName == null) {
			throw new RuntimeException("Unable to find dbdriver attribute in properties file");
		}

		try {
			// Loading the class runs the driver's static initializer, which registers it with
			// DriverManager.
			Class.forName(dbDriverClassName);
		} catch (ClassNotFoundException e) {
			System.out.println("Driver " + dbDriverClassName + " not found in class path");
			System.out.println(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public Connection getJdbcConnection() {
		return con;
	}

	public void setJdbcConnection(Connection newConn) {
		con = newConn;
	}

	public static void setDBHandlesLongAsString(boolean newValue) {
		dbHandlesLongAsString = newValue;
	}

	public static boolean getDBHandlesLongAsString() {
		return dbHandlesLongAsString;
	}

	@Override
	public void connect(String dburl, String user, String password) {
		Properties props = new Properties();
		// A null user or password is left out of the properties instead of being stored as a
		// value.
		if (user != null) {
			props.put("user", user);
		}
		if (password != null) {
			props.put("password", password);
		}
		connect(dburl, props);

	}

	public void connect(String dburl) {
		connect(dburl, new Properties());
	}

	public void connect(String dburl, Properties props) {
		try {
			con = DriverManager.getConnection(dburl, props);
		} catch (SQLException e1) {
			throw new DataException(e1);
		}
	}

	@Override
	public void setAutoCommit(boolean newValue) {
		try {
			con.setAutoCommit(newValue);
		} catch (SQLException e) {
			throw new DataException(e);
		}

	}

	@Override
	public boolean getAutoCommit() {
		try {
			return con.getAutoCommit();
		} catch (SQLException e) {
			throw new DataException(e);
		}
	}

	@Override
	public boolean inTransaction() {
		return inTransaction;
	}

	/**
	 * Set only by startTransaction and cleared only by a successful commit or rollback, so a plain
	 * setAutoCommit(false) does not set it.
	 */
	boolean inTransaction = false;

	@Override
	public void startTransaction() {
		try {
			// This DataException is not an SQLException, so the catch below lets it pass
			// unchanged.
			if (inTransaction) {
				throw new DataException("Attempt to start transaction while already in a transaction");
			}
			con.setAutoCommit(false);
			inTransaction = true;

		} catch (SQLException e) {
			throw new DataException(e);
		}

	}

	@Override
	public void commit() {
		// Routed through the transaction methods so the flag is cleared here too.
		commitTransaction();
	}

	@Override
	public void rollback() {
		rollbackTransaction();
	}

	@Override
	public void commitTransaction() {
		try {
			// The flag is cleared only after the commit succeeds, and auto-commit stays off
			// afterwards.
			con.commit();
			inTransaction = false;
		} catch (SQLException e) {
			throw new DataException(e);
		}

	}

	@Override
	public void rollbackTransaction() {
		try {
			// Outside a startTransaction block this does nothing, even when auto-commit is off.
			if (inTransaction) {
				con.rollback();
				inTransaction = false;
			}
		} catch (SQLException e) {
			throw new DataException(e);
		}

	}

	@Override
	public void disconnect() {
		try {
			// Cached statements are closed before their connection.
			closePreparedStmts();
			con.close();
		} catch (SQLException e) {
			throw new DataException(e);
		}

	}

	/**
	 * Keyed by table name, so each table holds at most one cached insert statement.
	 */
	HashMap<String, PreparedStatement> preparedStmtMap = new HashMap<String, PreparedStatement>();

	PreparedStatement getInsertStmtForTable(String tableName) {
		return preparedStmtMap.get(tableName);
	}

	void setInsertStmtForTable(String tableName, PreparedStatement stmt) {
		preparedStmtMap.put(tableName, stmt);
	}

	public void closePreparedStmts() throws SQLException {
		for (PreparedStatement stmt : preparedStmtMap.values()) {
			// A failure on one statement is swallowed so the rest still close; the map is then
			// cleared.
			try {
				if (!stmt.isClosed()) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
		}
		preparedStmtMap.clear();
	}

}
