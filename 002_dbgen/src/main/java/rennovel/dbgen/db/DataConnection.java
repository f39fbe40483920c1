package rennovel.dbgen.db;

// Interface representing the minimum API that a database connection needs to support
public interface DataConnection {
	
	// Connect to the database, creating a new connection
	void connect(String url, String user, String password);

	// Set whether or not auto-commit mode is on or off.
	void setAutoCommit(boolean newValue);
	
	// Return the current auto-commit mode
	boolean getAutoCommit();
	
	// Commit any data changes since the last commit
	void commit();

	// Rollback any data changes from the last commit
	void rollback();
	
	// Start a transaction, turning off auto-commit.
	void startTransaction();
	
	// Commit any data changes
	void commitTransaction();

	// Return true if the connection is in a transaction state
	boolean inTransaction();

	// Rollback the data changes from the start of the last transaction
	void rollbackTransaction();

	// Disconnect from the database
	void disconnect();




}
