/*
 * Base factory for relational rows. It holds one RdbConnection set through setRdbConnection and
 * returns it both as a DataConnection and as its concrete type, while subclasses create the
 * statements and rows.
 */
package rennovel.dbgen.rdb;

import rennovel.dbgen.db.DataConnection;
import rennovel.dbgen.db.DataFactory;

public abstract class RdbFactoryBase<T extends RdbRowBase> implements DataFactory<T>  {

	public RdbConnection connection;
	
	public void setRdbConnection(RdbConnection newCon) {
		connection = newCon;
	}

	public DataConnection getDataConnection() {
		return connection;
	}

	public RdbConnection getRdbConnection() {
		return connection;
	}
		
	abstract public RdbStmtBase<T> newStmt();

	abstract public T newRow();

}
