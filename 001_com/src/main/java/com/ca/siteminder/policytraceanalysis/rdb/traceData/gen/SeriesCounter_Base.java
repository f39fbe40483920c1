/*
 * Holds one SERIES_COUNTER row, made up of seriesId, seriesType and seriesName, as a map from the
 * Field enum to boxed values. A second map snapshots the values whenever setOriginalFields runs.
 * Both loaders end with that call, so right after a load the two maps match. The typed setters
 * then change only the current map, hasFieldChanged compares the two maps per field, and
 * restoreFromOriginalFieldValues puts the snapshot back. Enum declaration order fixes the fieldNum
 * of each column and the positions read from a result set.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import rennovel.dbgen.db.DataRow;
import rennovel.dbgen.rdb.RdbUpdatableRowBase;

public abstract class SeriesCounter_Base extends RdbUpdatableRowBase
{	
	// -------------
	// MetaData generated:
	
	// SQL
	static final String CONST_TableName = "SERIES_COUNTER";
	/**
	 * Starts with a space and holds no SELECT keyword, only the wildcard and table name.
	 */
	static final String CONST_SelectHeader = " * from " + CONST_TableName;	

	// Meta Data
	
	public static enum Field {
	/**
	 * Ordinals are seriesId 0, seriesType 1, seriesName 2, and setFromResultSet reads JDBC
	 * positions one higher; only seriesName is typed as primary key.
	 */
	seriesId(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_int, int.class , "series_id" ),
seriesType(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_String, String.class , "series_type" ),
seriesName(DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_String, String.class , "series_name" );
 
		/**
		 * Nothing shown assigns fieldTitle, so getFieldDesc returns the constant's name, e.g.
		 * seriesType.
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
		// Returns 3, so fieldNum must be 0 to 2, or Field.values()[fieldNum] throws
		// ArrayIndexOutOfBoundsException.
		return(Field.values().length);
	}
	
	public Class getFieldClass(int fieldNum) {
		return(Field.values()[fieldNum].getFieldClass());
	}
	
	public String getFieldDesc(int fieldNum) {
		return(Field.values()[fieldNum].getFieldDesc());
	}
	

	public TraceDataDBConnection getConnection() {
		// The cast throws ClassCastException if the factory's connection is of another type.
		return((TraceDataDBConnection) factory.getRdbConnection());
	}
		
	
	
	// table data
	HashMap<Field, Object> fieldValues = new HashMap<Field, Object>();
	/**
	 * Snapshot taken by setOriginalFields.
	 */
	HashMap<Field, Object> origFieldValues = new HashMap<Field, Object>();

	
	
public int getSeriesId() {
// Unboxing throws NullPointerException if seriesId was never stored.
return((Integer)fieldValues.get(Field.seriesId));
}

public void setSeriesId(int newValue) {
// changingColumn runs before the put, while the old value is still in the map.
changingColumn(Field.seriesId.ordinal());
fieldValues.put(Field.seriesId, newValue);
}
public String getSeriesType() {
// A plain String cast, so an unset or SQL NULL series_type returns null instead of throwing.
return((String)fieldValues.get(Field.seriesType));
}

public void setSeriesType(String newValue) {
changingColumn(Field.seriesType.ordinal());
fieldValues.put(Field.seriesType, newValue);
}
public String getSeriesName() {
return((String)fieldValues.get(Field.seriesName));
}

public void setSeriesName(String newValue) {
changingColumn(Field.seriesName.ordinal());
fieldValues.put(Field.seriesName, newValue);
}

	
	
	
	public void setFromObjectArray(ArrayList<Object> oInData) {
		// List positions 0 to 2 map to the enum order, with no type check before the getters cast.
		fieldValues.put(Field.seriesId, oInData.get(0));
fieldValues.put(Field.seriesType, oInData.get(1));
fieldValues.put(Field.seriesName, oInData.get(2));
			
		setOriginalFields();
	}
	
	
	public void setFromResultSet(ResultSet row) throws SQLException {		
		// getInt gives 0 for a SQL NULL series_id, while getString gives null for the two text
		// columns.
		fieldValues.put(Field.seriesId, row.getInt(1));
fieldValues.put(Field.seriesType, row.getString(2));
fieldValues.put(Field.seriesName, row.getString(3));
		
		setOriginalFields();
	}
	
	
	public void setOriginalFields() {
		// Every loader goes through here, so each loaded row ends with setNewData(false) applied.
		origFieldValues.putAll(fieldValues);
		setNewData(false);
	}
	
	public void restoreFromOriginalFieldValues() {
		// Clearing first drops any field that is absent from the snapshot.
		fieldValues.clear();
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
		// Stores the object without calling changingColumn, unlike the typed setters.
		Field f = Field.values()[fieldNum];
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
		// Throws NullPointerException when the field holds null, which getString can produce for
		// either text column.
		return(getFieldValue(fieldNum).toString());	
		
	}
	
	public String getOriginalFieldValueAsString(int fieldNum) {
		return(getOriginalFieldValue(fieldNum).toString());	
		
	}

	
	public boolean hasFieldChanged(int fieldNum) {
		// True whenever areFieldsEqual judges the current value and the snapshot value unequal.
		return(!areFieldsEqual(getFieldValue(fieldNum), getOriginalFieldValue(fieldNum)));
	}
	
	
	public String getFieldName(int fieldNum) {
		Field f = Field.values()[fieldNum];		
		return(f.name());
	}
	
	
	
	public String getFieldSqlName(int fieldNum) {
		// For fieldNum 1 this returns series_type, while getFieldName(1) returns seriesType.
		Field f = Field.values()[fieldNum];		
		return(f.getSqlName());
	}
	

}
