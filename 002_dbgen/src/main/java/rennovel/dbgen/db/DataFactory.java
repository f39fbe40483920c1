/*
 * Supplies the connection, a new statement and a new empty row for row type T.
 */
package rennovel.dbgen.db;

public interface DataFactory<T> {

	public DataConnection getDataConnection();

	public DataStmtBase<T> newStmt();

	public T newRow();

}
