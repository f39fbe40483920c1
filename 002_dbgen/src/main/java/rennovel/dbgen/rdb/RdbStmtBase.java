/*
 * Builds SQL select text for one table type and runs it through JDBC, handing back row objects
 * made by a factory. The factory must be set first, because setting it also creates the metadata
 * row that every field-name lookup, where builder and select header reads. The addWhere,
 * addOrderBy and addFirstClause methods build up clause strings in fields. execute wraps them in a
 * lazy collection: size runs a cached count query, and each iterator call runs buildQuery and
 * turns JDBC rows into objects through buildObjectFromRow, closing the statement once the rows run
 * out.
 */
package rennovel.dbgen.rdb;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import rennovel.dbgen.db.DataConnection;
import rennovel.dbgen.db.DataException;
import rennovel.dbgen.db.DataFactory;
import rennovel.dbgen.db.DataRow;
import rennovel.dbgen.db.DataStmtBase;
import rennovel.dbgen.util.Utils;

/*
 * Statement object for re-useable queries
 */
public abstract class RdbStmtBase<T extends RdbRowBase> implements DataStmtBase<T> {

	/**
	 * Debug output for the whole statement layer follows the connection class's static flag, so
	 * the query printing and stack traces below switch together.
	 */
	public static boolean isDebug() {
		return RdbConnection.isDebug();
	}

	// factory that creates the rows for this statement
	public RdbFactoryBase<T> factory;
	@Override
	public DataConnection getDataConnection() {
		return factory.getRdbConnection();
	}

	@Override
	public DataFactory<T> getDataFactory() {
		return factory;
	}

	public RdbFactoryBase<T> getRdbFactory() {
		return this.factory;
	}

	public Connection getJdbcConnection() {
		return getRdbFactory().getRdbConnection().getJdbcConnection();
	}

	/**
	 * Must run before any metadata, where, order-by or query method, since all of them read
	 * delegatedResultSet, which stays null until this sets it from the factory.
	 */
	public void setFactory(RdbFactoryBase<T> newFactory) {
		factory = newFactory;
		// The fresh row is never returned to callers; it only answers questions about field names,
		// types and the select header.
		delegatedResultSet = factory.newRow();
	}

	// variables to store the statement select, adds
	String sWhere = "";
	String sOrderBy = "";
	String sParameters = "";
	protected int iNumRows = 0;
	protected int iCurrentRow = 0;

	// constructor
	public RdbStmtBase() {
	}

	/*
	 * Delegates
	 */

	// row instance used to get the metadata for the table
	protected T delegatedResultSet = null;

	public String getSelectFields() {
		return delegatedResultSet.getSelectFields();
	}

	public String getSelectTables() {
		return delegatedResultSet.getSelectTables();
	}

	public String getSelectHeader() {
		return delegatedResultSet.getSelectHeader();
	}

	public String getTableName() {
		return delegatedResultSet.getTableName();
	}

	public int getNumFields() {
		return delegatedResultSet.getNumFields();
	}

	public DataRow.FieldKeyType getFieldKeyType(int iFieldNum) {
		return delegatedResultSet.getFieldKeyType(iFieldNum);
	}

	public DataRow.FieldDataType getFieldDataType(int iFieldNum) {
		return delegatedResultSet.getFieldDataType(iFieldNum);
	}

	public String getFieldName(int iFieldNum) {
		return delegatedResultSet.getFieldName(iFieldNum);
	}

	public String getFieldSqlName(int iFieldNum) {
		return delegatedResultSet.getFieldSqlName(iFieldNum);
	}

	// state-building methods
	public void addWhere(String sValue) {
		if (sWhere.length() == 0) {
			sWhere = " where ";
		} else {
			sWhere = sWhere + " and ";
		}
		sWhere = sWhere + sValue;
	}

	/**
	 * Accepts only string-typed columns and throws DataException for any other type, so numeric,
	 * date and binary columns must use the typed overloads.
	 */
	public void addWhere(int iColumn, String sValue) {
		if (getFieldDataType(iColumn) != DataRow.FieldDataType.FDATATYPE_String) {
			throw new DataException("Invalid Select where clause "+getFieldName(iColumn)+" "+sValue);
		}
		String sNewValue;

		// double check quotes
		sNewValue = Utils.CheckForQuotes(sValue);

		// The value is checked by Utils.CheckForQuotes and then wrapped by Utils.Quote, so callers
		// pass the raw text and not a quoted literal.
		String sNewWhere = getFieldSqlName(iColumn) + " = " + Utils.Quote(sNewValue);
		addWhere(sNewWhere);
	}

	public void addWhere(int iColumn, String sValue, String sOperator) {
		URLEncoder.encode(" " + sOperator + " ");
		String sNewWhere, sNewValue;
		// String columns get their value quoted; any other type is placed into the SQL text as
		// given, so the caller must pass a literal the database accepts for that column.
		if (getFieldDataType(iColumn) == DataRow.FieldDataType.FDATATYPE_String) {
			// double check quotes
			sNewValue = Utils.CheckForQuotes(sValue);
			sNewWhere = getFieldSqlName(iColumn) + " " + sOperator + " " + Utils.Quote(sNewValue);
		} else {
			sNewValue = sValue;
			sNewWhere = getFieldSqlName(iColumn) + " " + sOperator + " " + sNewValue;
		}
		addWhere(sNewWhere);
	}

	/**
	 * Same as the three-argument addWhere, except that string values are checked but not wrapped
	 * in quotes, so the caller supplies the quoting or an expression.
	 */
	public void addWhereWithUnquotedValue(int iColumn, String sValue, String sOperator) {
		String sNewWhere, sNewValue;
		if (getFieldDataType(iColumn) == DataRow.FieldDataType.FDATATYPE_String) {
			// double check quotes
			sNewValue = Utils.CheckForQuotes(sValue);
			sNewWhere = getFieldSqlName(iColumn) + " " + sOperator + " " + sNewValue;
		} else {
			sNewValue = sValue;
			sNewWhere = getFieldSqlName(iColumn) + " " + sOperator + " " + sNewValue;
		}
		addWhere(sNewWhere);
	}
	public void addWhere(int iColumn, int iValue) {
		String sNewWhere = getFieldSqlName(iColumn) + "=" + Integer.toString(iValue);
		addWhere(sNewWhere);
	}
	public void addWhere(int iColumn, int iValue, String operator) {
		String sNewWhere = getFieldSqlName(iColumn) + " "+operator+" " + Integer.toString(iValue);
		addWhere(sNewWhere);
	}
	public void addWhere(int iColumn, boolean bValue) {
		String sNewWhere = getFieldSqlName(iColumn) + "=" + Boolean.toString(bValue);
		addWhere(sNewWhere);
	}
	public void addWhere(int iColumn, boolean bValue, String operator) {
		String sNewWhere = getFieldSqlName(iColumn) + " "+operator+" " + Boolean.toString(bValue);
		addWhere(sNewWhere);
	}
	public void addWhere(int iColumn, float value) {
		String sNewWhere = getFieldSqlName(iColumn) + "=" + Float.toString(value);
		addWhere(sNewWhere);
	}
	public void addWhere(int iColumn, float value, String operator) {
		String sNewWhere = getFieldSqlName(iColumn) + " "+operator+" " + Float.toString(value);
		addWhere(sNewWhere);
	}
	public void addWhere(int iColumn, double value) {
		String sNewWhere = getFieldSqlName(iColumn) + "=" + Double.toString(value);
		addWhere(sNewWhere);
	}
	public void addWhere(int iColumn, double value, String operator) {
		String sNewWhere = getFieldSqlName(iColumn) + " "+operator+" " + Double.toString(value);
		addWhere(sNewWhere);
	}
	/**
	 * Some databases keep long values in string columns, so the connection decides whether 42
	 * becomes 42 or '42' in the condition.
	 */
	public void addWhere(int iColumn, long lValue) {
		String sValue = Long.toString(lValue);
		// quote the value if the database stores longs as strings
		if (factory.getRdbConnection().getDBHandlesLongAsString()) sValue = "'"+sValue+"'";
		String sNewWhere = getFieldSqlName(iColumn) + "=" + sValue;
		addWhere(sNewWhere);
	}
	public void addWhere(int iColumn, long lValue, String sOperator) {
		String sValue = Long.toString(lValue);
		// quote the value if the database stores longs as strings
		if (factory.getRdbConnection().getDBHandlesLongAsString()) sValue = "'"+sValue+"'";
		String sNewWhere = getFieldSqlName(iColumn) + " " + sOperator + " " + sValue;
		addWhere(sNewWhere);
	}

	public void addWhere(String sColumn, boolean bValue) {
	}

	public void addWhere(String sColumn, Date oValue) {
	}

	/**
	 * The date is turned into SQL text by RdbRowBase.dateTimeToSQLString, so its format matches
	 * the one the row classes use.
	 */
	public void addWhere(int iColumn, Date oValue, String sOperator) {
		String sNewWhere = getFieldSqlName(iColumn) + " " + sOperator + " " + RdbRowBase.dateTimeToSQLString(oValue);
		addWhere(sNewWhere);
	}

	public void addWhere(int iColumn, Date oValue) {
		addWhere(iColumn, oValue, "=");
	}

	/**
	 * Binary values go through RdbRowBase.binaryToSQLString, the same conversion the row classes
	 * use, before being placed after the operator.
	 */
	public void addWhere(int iColumn, byte[] oValue, String sOperator) {
		String sNewWhere = getFieldSqlName(iColumn) + " " + sOperator + " " + RdbRowBase.binaryToSQLString(oValue);
		addWhere(sNewWhere);
	}


	public void addWhere(int iColumn, byte[] oValue) {
		addWhere(iColumn, oValue, "=");
	}

	/**
	 * Like addWhere, the first term adds " order by " and each later term adds a comma, so columns
	 * sort in the order they were added.
	 */
	public void addOrderBy(String sNewValue) {
		if (sOrderBy == "") {
			sOrderBy = " order by ";
		} else {
			sOrderBy = sOrderBy + ", ";
		}
		sOrderBy = sOrderBy + sNewValue;
	}

	public void addOrderBy(int iColumn) {
		String sNewOrderBy = this.getFieldSqlName(iColumn);
		addOrderBy(sNewOrderBy);
	}
	/**
	 * A direction matching neither ORDERBY_Asc nor ORDERBY_Desc adds no suffix, which leaves the
	 * database's default order in place.
	 */
	public void addOrderBy(int iColumn, int iDirection) {
		String sNewOrderBy = getFieldSqlName(iColumn);
		// 0 = ascending, 1 = descending
		if (iDirection == ORDERBY_Asc) {
			sNewOrderBy = sNewOrderBy + " asc";
		} else if (iDirection == ORDERBY_Desc) {
			sNewOrderBy = sNewOrderBy + " desc";
		}
		addOrderBy(sNewOrderBy);
	}

	/**
	 * Selects where the row limit goes: Firebird puts "first N" right after select, while Derby
	 * appends "fetch first N rows only" after the order-by.
	 */
	enum FirstImplType {
		FIRSTYPE_Derby,
		FIRSTYPE_Firebird
	}
	FirstImplType firstImplType = FirstImplType.FIRSTYPE_Derby;
	/**
	 * A value of -1 means no row limit; addFirstClause sets it and both buildQuery and the count
	 * query in size read it.
	 */
	int firstSize = -1;
	public void addFirstClause(int newSize) {
		firstSize = newSize;
	}

	// query methods
	public String buildQueryHeader() {
		String sQuery = "select ";
		if (firstImplType == FirstImplType.FIRSTYPE_Firebird && firstSize != -1) {
			sQuery = sQuery + "first "+Integer.toString(firstSize)+" ";
		}
		return sQuery;
	}

	/**
	 * With the Derby default, a limit of 10, the where text " where a=1" and an order-by on b,
	 * this yields "select", the row's select header, " where a=1 order by b fetch first 10 rows
	 * only".
	 */
	public String buildQuery() {
		String sQuery = buildQueryHeader();
		sQuery = sQuery + ' ' + delegatedResultSet.getSelectHeader();
		if (sWhere != "") {
			sQuery = sQuery + sWhere;
		}
		if (sOrderBy != "") {
			sQuery = sQuery + sOrderBy;
		}
		if (firstImplType == FirstImplType.FIRSTYPE_Derby && firstSize != -1) {
			sQuery = sQuery + " fetch first "+Integer.toString(firstSize)+" rows only";
		}

		return sQuery;
	}

	/**
	 * No SQL runs here; the returned collection only queries when size or iterator is called, and
	 * every iterator call runs a fresh query.
	 */
	public Collection<T> execute() {
		return new RdbStmtResultSet(sWhere);
	}

	/**
	 * Generic buildObjectFromRow... override this method if you are using your own derived object
	 */
	protected T buildObjectFromRow(ResultSet row) throws Exception {
		T obj = factory.newRow();
		obj.setFromResultSet(row);
		return obj;
	}

	/**
	 * A read-only collection over the query results that runs no query until size or iterator is
	 * called.
	 */
	class RdbStmtResultSet extends AbstractCollection<T> {
		String whereClause = "";
		RdbStmtResultSet(String newWhereClause) {
			whereClause = " "+newWhereClause;
		}

	    int resultSize = -1;
		@Override
		public int size() {
			// The -1 sentinel makes the count query run at most once per collection, so later
			// where changes are not reflected in the cached size.
			if (resultSize == -1) {
				try  {
					Statement stmt = getJdbcConnection().createStatement();
					String stmtsql = buildQueryHeader();
					// The count uses the table list and the where text saved when execute was
					// called, not the order-by, because ordering does not change a count.
					stmtsql = stmtsql+" count(*) from ";
					stmtsql = stmtsql+delegatedResultSet.getSelectTables();
					if (whereClause != "") {
						stmtsql = stmtsql+" "+whereClause;
					}
					if (firstImplType == FirstImplType.FIRSTYPE_Derby && firstSize != -1) {
						stmtsql = stmtsql + " fetch first "+Integer.toString(firstSize)+" rows only";
					}
					if (isDebug()) System.out.println(stmtsql);
					ResultSet rset = stmt.executeQuery(stmtsql);
					// A count(*) query always returns exactly one row, so reading the first column
					// after a single next gets the total.
					rset.next();
					resultSize = rset.getInt(1);
					// The limit is applied again here: with 12 matching rows and
					// addFirstClause(5), size reports 5, matching what the iterator returns.
					if (firstSize != -1 && resultSize > firstSize) resultSize = firstSize;
					rset.close();
					stmt.close();
				} catch (Exception e) {
					if (isDebug()) e.printStackTrace();
					// Collection.size cannot throw checked exceptions, so SQL failures leave as an
					// Error carrying only the message.
					throw new Error(e.getMessage());
				}
			}
			return resultSize;
		}
		@Override
		public Iterator<T> iterator() {
			// The iterator builds its query from buildQuery, so it uses the statement's where and
			// order-by state at the moment iteration begins.
			return new RdbStmtIterator(whereClause);
		}

		@Override
		public boolean contains(Object o) {
			return false;
		}
	}

	/**
	 * Reads one row ahead: the constructor moves to the first row, and each next builds an object
	 * from the current row and then advances. hasNext only checks the flag, so it never touches
	 * the database.
	 */
	class RdbStmtIterator implements Iterator<T> {
		ResultSet rset = null;
		boolean noMoreData = false;
		RdbStmtIterator() {
			// iterCounter tracks live iterator objects and drops in finalize; iterResutSetCounter
			// tracks open result sets and drops in close.
			iterCounter++;
			iterResutSetCounter++;
			try {
				Statement stmt = getJdbcConnection().createStatement();
				String query = buildQuery();
				if (isDebug()) System.out.println(query);
				rset = stmt.executeQuery(query);
				// check if the resultset is empty
				if (!rset.next()) {
					this.close();
					noMoreData = true;
				}
			} catch (SQLException e) {
				if (isDebug()) e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
		RdbStmtIterator(String whereClause) {
			iterCounter++;
			iterResutSetCounter++;
			Statement stmt = null;
			try {
				stmt = getJdbcConnection().createStatement();
				String query = buildQuery();
				if (isDebug()) System.out.println(query);
				rset = stmt.executeQuery(query);
				// check if the resultset is empty
				if (!rset.next()) {
					this.close();
					noMoreData = true;
				}
			} catch (SQLException e) {
				if (isDebug()) e.printStackTrace();
				// On failure the statement is closed before rethrowing, because no iterator is
				// returned that could close it later.
				try { if (stmt != null) stmt.close(); } catch (SQLException e2) { }
				throw new RuntimeException(e.getMessage());
			}
		}


		@Override
		public boolean hasNext() {
			if (noMoreData) return false;
			return true;
		}
		@Override
		public T next() {
			try {
				// Throwing NoSuchElementException after the end follows the Iterator contract; the
				// catch below rethrows it unchanged rather than wrapping it.
				if (noMoreData) throw new NoSuchElementException("After last state in select");

				// build the result row here
				T nextRow = buildObjectFromRow(rset);

				// advance the cursor, closing once the data is exhausted
				if (!rset.next()) {
					this.close();
					noMoreData = true;
				}
				return nextRow;
			} catch (NoSuchElementException e) {
				throw e;
			} catch (Exception e) {
				if (isDebug()) e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported by StateIterator");
		}

		/**
		 * Closes the statement that produced the result set as well as the set itself. Nulling
		 * rset makes a second call a no-op, so the counter drops only once.
		 */
		void close() throws SQLException {
			if (rset != null) {
				iterResutSetCounter--;
				// close the underlying statement object
				Statement stmt = rset.getStatement();
				if (stmt != null) {
					stmt.close();
				}
				// close the resultset
				rset.close();
				rset = null;
			}
		}

		/**
		 * If a caller stops iterating early, the statement stays open until the garbage collector
		 * finalizes this object, which closes it here.
		 */
		protected void finalize() {
			iterCounter--;
			if (!noMoreData) {
				try {
					this.close();
				} catch (Exception e) { }
				noMoreData = true;
			}
		}
	}

	/**
	 * Uses cursor-position checks instead of reading ahead: the cursor starts before the first row
	 * and next moves it, then builds the object.
	 */
	class XRdbStmtIterator implements Iterator<T> {
		ResultSet rset = null;
		boolean noMoreData = false;
		XRdbStmtIterator() {
			iterCounter++;
			iterResutSetCounter++;
			try {
				Statement stmt = getJdbcConnection().createStatement();
				rset = stmt.executeQuery(buildQuery());
				// check if the resultset is empty
				if (!rset.isBeforeFirst()) {
					this.close();
					noMoreData = true;
				}
			} catch (SQLException e) {
				if (isDebug()) e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
		XRdbStmtIterator(String whereClause) {
			iterCounter++;
			iterResutSetCounter++;
			try {
				Statement stmt = getJdbcConnection().createStatement();
				rset = stmt.executeQuery(buildQuery());
				// check if the resultset is empty
				if (!rset.isBeforeFirst()) {
					this.close();
					noMoreData = true;
				}
			} catch (SQLException e) {
				if (isDebug()) e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}


		@Override
		public boolean hasNext() {
			try {
				if (noMoreData) return false;
				// Finishing when the cursor is on the last row means hasNext reports false once
				// that row has been returned by next.
				if (rset.isLast()) {
					this.close();
					noMoreData = true;
				} else if (rset.isAfterLast()) {
					this.close();
					noMoreData = true;
				}
				if (noMoreData) return false;
			} catch (SQLException e) {
				if (isDebug()) e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
			return true;
		}
		@Override
		public T next() {
			try {
				if (noMoreData) throw new NoSuchElementException("After last state in select");
				if (rset.isAfterLast()) {
					this.close();
					noMoreData = true;
					throw new NoSuchElementException("After last state in select");
				}
				rset.next();

				T nextRow = buildObjectFromRow(rset);

				return nextRow;
			} catch (Exception e) {
				if (isDebug()) e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
		}
		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported by StateIterator");
		}

		void close() throws SQLException {
			if (rset != null) {
				iterResutSetCounter--;
				// close the underlying statement object
				Statement stmt = rset.getStatement();
				if (stmt != null) {
					stmt.close();
				}
				// close the resultset
				rset.close();
				rset = null;
			}
		}

		protected void finalize() {
			iterCounter--;
			if (!noMoreData) {
				try {
					this.close();
				} catch (Exception e) { }
				noMoreData = true;
			}
		}
	}

	// some basic debugging counters
	// not synch'd so may not be 100%
	static int iterCounter = 0;
	static int iterResutSetCounter = 0;

	/**
	 * Prints both debug counters; a gap between them points to iterators that were closed but not
	 * yet finalized, or the other way round.
	 */
	public static void printStats() {
		System.out.println(" counter : "+iterCounter+" resultset : "+iterResutSetCounter);
	}


    String sCurrentLine;
}
