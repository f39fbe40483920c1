/*
 * Holds one SERIES_DATA row in a single-entry map, reached through getSeriesName and setSeriesName
 * or through int-indexed accessors, where 0 is the only valid field number. Loading from a
 * ResultSet or an Object list ends in setOriginalFields, which copies the current values into the
 * snapshot and sets the new-data flag to false. restoreFromOriginalFieldValues copies them back
 * the other way.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import rennovel.dbgen.db.DataRow;
import rennovel.dbgen.rdb.RdbUpdatableRowBase;

/**
 * Row base for SERIES_DATA, the list of series kept by name. series_name is the only field and the
 * primary key. Values are kept in a Field-keyed map, with a snapshot from the last load used for
 * change detection.
 */
public abstract class SeriesData_Base extends RdbUpdatableRowBase
{	
	// -------------
	// MetaData generated:
	
	// SQL
	static final String CONST_TableName = "SERIES_DATA";
	/**
	 * select * returns the table's columns, and only column 1 is read, so series_name must be the
	 * first column.
	 */
	static final String CONST_SelectHeader = " * from " + CONST_TableName;	

	// Meta Data
	
	public static enum Field {
	/**
	 * Declaration order gives the field number. It must match result set column 1 and list index 0
	 * in the loaders.
	 */
	seriesName(DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_String, String.class , "series_name" );
 
		/**
		 * The constructor leaves this null, so getFieldDesc returns the enum name "seriesName".
		 */
		String fieldTitle = null;
		public String getFieldDesc() {
			if (fieldTitle != null) {
				return fieldTitle;
			}
			else {
				return this.toString();
			}
		}
		Class fieldClass;		
		public Class getFieldClass() {
			return(fieldClass);
		}
		
		DataRow.FieldKeyType fieldKeyType;
		public DataRow.FieldKeyType getFieldKeyType() {
			return(fieldKeyType);
		}
		
		DataRow.FieldDataType fieldDataType;
		public DataRow.FieldDataType getFieldDataType() {
			return(fieldDataType);
		}
		
		String sqlName;
		public String getSqlName() {
			return(sqlName);
		}
		Field (DataRow.FieldKeyType _fieldKeyType, DataRow.FieldDataType _fieldDataType, Class _fieldClass, String _sqlName ) {
			fieldClass=_fieldClass;
			fieldKeyType = _fieldKeyType;
			fieldDataType = _fieldDataType;
			this.sqlName = _sqlName;
		}
		
		
	}
	
	public String getTableName() {
		return(CONST_TableName);
	}
	
	public String getSelectHeader() {
		return(CONST_SelectHeader);
	}
	
	public int getNumFields() {
		// Always 1, so fieldNum 1 or more throws ArrayIndexOutOfBoundsException in every
		// int-indexed accessor.
		return(Field.values().length);
	}
	
	public Class getFieldClass(int fieldNum) {
		return(Field.values()[fieldNum].getFieldClass());
	}
	
	public String getFieldDesc(int fieldNum) {
		return(Field.values()[fieldNum].getFieldDesc());
	}
	

	public TraceDataDBConnection getConnection() {
		// Throws ClassCastException if the factory's connection is not a TraceDataDBConnection.
		return((TraceDataDBConnection) factory.getRdbConnection());
	}
		
	
	
	// table data
	HashMap<Field, Object> fieldValues = new HashMap<Field, Object>();
	/**
	 * Only setOriginalFields writes here; setSeriesName leaves it unchanged.
	 */
	HashMap<Field, Object> origFieldValues = new HashMap<Field, Object>();

	
	
public String getSeriesName() {
return((String)fieldValues.get(Field.seriesName));
}

public void setSeriesName(String newValue) {
// Passes ordinal 0, the same field number the int-indexed accessors use.
changingColumn(Field.seriesName.ordinal());
fieldValues.put(Field.seriesName, newValue);
}

	
	
	
	public void setFromObjectArray(ArrayList<Object> oInData) {
		// The list needs at least one entry, a String. Another type surfaces later as
		// ClassCastException in the getter.
		fieldValues.put(Field.seriesName, oInData.get(0));
			
		setOriginalFields();
	}
	
	
	public void setFromResultSet(ResultSet row) throws SQLException {		
		// getString returns null for SQL NULL, and that null is copied into the snapshot as well.
		fieldValues.put(Field.seriesName, row.getString(1));
		
		setOriginalFields();
	}
	
	
	public void setOriginalFields() {
		// putAll overwrites each key present in fieldValues; keys absent there keep their older
		// snapshot values.
		origFieldValues.putAll(fieldValues);
		setNewData(false);
	}
	
	public void restoreFromOriginalFieldValues() {
		fieldValues.clear();
		// Clearing first drops any key set after the load that the snapshot lacks.
		fieldValues.putAll(origFieldValues);
	}
	
	public Object getFieldValue(int fieldNum) {
		Field f = Field.values()[fieldNum];
		return(fieldValues.get(f));		
	}
	
	public Object getOriginalFieldValue(int fieldNum) {
		Field f = Field.values()[fieldNum];
		return(origFieldValues.get(f));		
	}

	public void setFieldValue(int fieldNum, Object o) {
		Field f = Field.values()[fieldNum];
		// Stores without calling changingColumn and without checking that the value is a String.
		fieldValues.put(f, o);		
	}
	
	public DataRow.FieldKeyType getFieldKeyType(int fieldNum) {
		Field f = Field.values()[fieldNum];		
		return(f.getFieldKeyType());		
	}
	
	public DataRow.FieldDataType getFieldDataType(int fieldNum) {
		Field f = Field.values()[fieldNum];		
		return(f.getFieldDataType());
	}
	
	public String getFieldValueAsString(int fieldNum) {
		// Throws NullPointerException when no value has been loaded or set.
		return(getFieldValue(fieldNum).toString());	
		
	}
	
	public String getOriginalFieldValueAsString(int fieldNum) {
		return(getOriginalFieldValue(fieldNum).toString());	
		
	}

	
	public boolean hasFieldChanged(int fieldNum) {
		// Example: load "a", then call setSeriesName("b"); hasFieldChanged(0) hands "b" and "a" to
		// areFieldsEqual and returns the negation of its answer.
		return(!areFieldsEqual(getFieldValue(fieldNum), getOriginalFieldValue(fieldNum)));
	}
	
	
	public String getFieldName(int fieldNum) {
		Field f = Field.values()[fieldNum];		
		return(f.name());
	}
	
	
	
	/**
	 * Returns the column name "series_name"; getFieldName returns the enum name "seriesName".
	 */
	public String getFieldSqlName(int fieldNum) {
		Field f = Field.values()[fieldNum];		
		return(f.getSqlName());
	}
	

}
