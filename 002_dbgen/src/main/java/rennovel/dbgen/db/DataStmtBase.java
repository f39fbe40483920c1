/*
 * Contract for a query over one row type T. Fields are addressed by an index, and the index's key
 * type, data type and name come from the metadata getters. A caller adds where conditions by field
 * index, by field name or as a raw clause, adds order-by terms and a first clause, then calls
 * execute to get the rows. Where overloads with an operator also exist for numbers, strings and
 * dates.
 */
package rennovel.dbgen.db;

import java.util.Collection;
import java.util.Date;

// Base interface for implementing a generic object level interface
// for accessing databases and returning a collection of the row objects
public interface DataStmtBase<T> {

	/**
	 * Direction codes for the direction argument of addOrderBy(int, int).
	 */
	public static final int ORDERBY_Asc = 0;
	public static final int ORDERBY_Desc = 1;

	public DataConnection getDataConnection();

	public DataFactory<T> getDataFactory();
	
	/**
	 * Field indexes given to the other methods are read against this count.
	 */
	int getNumFields();
	DataRow.FieldKeyType getFieldKeyType(int i);
	DataRow.FieldDataType getFieldDataType(int field);
	String getFieldName(int i);
	
	public void addWhere(String newWhereClause);

	public void addWhere(int field, String value);

	public void addWhere(int field, String value, String operator);

	public void addWhereWithUnquotedValue(int field, String value, String operator);

	public void addWhere(int field, int value);

	public void addWhere(int field, int value, String operator);

	public void addWhere(int field, double value);

	public void addWhere(int field, double value, String operator);

	public void addWhere(int field, long value);

	public void addWhere(int field, long value, String operator);

	public void addWhere(String field, boolean value);

	public void addWhere(String field, Date value);

	public void addWhere(int field, Date value, String operator);

	public void addWhere(int field, Date value);

	public void addOrderBy(String field);

	public void addOrderBy(int field);

	public void addOrderBy(int field, int direction);

	public void addFirstClause(int newValue);

	/**
	 * Runs the query built from the terms added so far and returns the rows as T objects.
	 */
	public Collection<T> execute();

}
