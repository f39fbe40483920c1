/*
 * Maps one SERIES_DATA_COUNT_STEP row to typed getters and setters, plus int-indexed accessors
 * that the row base uses generically. A row is filled from a JDBC ResultSet or from an Object
 * list, and both paths end in setOriginalFields, which snapshots the values and sets the new-data
 * flag to false. Each typed setter calls changingColumn with the field's ordinal before it stores
 * the value. hasFieldChanged later compares the current value against the snapshot.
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
 * Row base for SERIES_DATA_COUNT_STEP: one saved time tick of a series kept by name. Current
 * values live in fieldValues, keyed by Field. origFieldValues holds the values from the last
 * load, and hasFieldChanged compares against them.
 */
public abstract class SeriesDataCountStep_Base extends RdbUpdatableRowBase
{	
	// -------------
	// MetaData generated:
	
	// SQL
	static final String CONST_TableName = "SERIES_DATA_COUNT_STEP";
	/**
	 * The header starts with a space and holds no select keyword, so the caller supplies it.
	 * select * returns columns in table order, and the loaders read them by position.
	 */
	static final String CONST_SelectHeader = " * from " + CONST_TableName;	

	// Meta Data
	
	public static enum Field {
	/**
	 * Declaration order is the field number used by the int-indexed accessors. It must match
	 * result set columns 1 to 6 and list indexes 0 to 5 in the loaders, so reordering breaks both.
	 * seriesName and timeTick together form the primary key.
	 */
	seriesName(DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_String, String.class , "series_name" ),
timeTick(DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_long, long.class , "time_tick" ),
value(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_long, long.class , "value" ),
maxValue(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_long, long.class , "max_value" ),
minValue(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_long, long.class , "min_value" ),
avValue(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_double, double.class , "av_value" );
 
		/**
		 * The constructor leaves this null, so getFieldDesc falls back to the enum name, e.g.
		 * "maxValue".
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
		// Six, taken from the enum, so it follows any field added there.
		return(Field.values().length);
	}
	
	public Class getFieldClass(int fieldNum) {
		// fieldNum is a Field ordinal; any value outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException here and in every other int-indexed accessor.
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
	 * Only setOriginalFields writes here, so the typed setters never touch the snapshot.
	 */
	HashMap<Field, Object> origFieldValues = new HashMap<Field, Object>();

	
	
public String getSeriesName() {
return((String)fieldValues.get(Field.seriesName));
}

public void setSeriesName(String newValue) {
changingColumn(Field.seriesName.ordinal());
fieldValues.put(Field.seriesName, newValue);
}
public long getTimeTick() {
// Unboxes the stored Long. With no entry yet it throws NullPointerException; with a value of
// another type stored through setFieldValue it throws ClassCastException.
return((Long)fieldValues.get(Field.timeTick));
}

public void setTimeTick(long newValue) {
changingColumn(Field.timeTick.ordinal());
fieldValues.put(Field.timeTick, newValue);
}
public long getValue() {
return((Long)fieldValues.get(Field.value));
}

public void setValue(long newValue) {
changingColumn(Field.value.ordinal());
fieldValues.put(Field.value, newValue);
}
public long getMaxValue() {
return((Long)fieldValues.get(Field.maxValue));
}

public void setMaxValue(long newValue) {
changingColumn(Field.maxValue.ordinal());
fieldValues.put(Field.maxValue, newValue);
}
public long getMinValue() {
return((Long)fieldValues.get(Field.minValue));
}

public void setMinValue(long newValue) {
changingColumn(Field.minValue.ordinal());
fieldValues.put(Field.minValue, newValue);
}
public double getAvValue() {
// Casts to Double, so a Long stored for avValue through setFieldValue throws ClassCastException
// here.
return((Double)fieldValues.get(Field.avValue));
}

public void setAvValue(double newValue) {
changingColumn(Field.avValue.ordinal());
fieldValues.put(Field.avValue, newValue);
}

	
	
	
	/**
	 * Values are stored without type checks, so entries must be String, Long, Long, Long, Long and
	 * Double in that order to suit the getters' casts. A list shorter than six throws
	 * IndexOutOfBoundsException after some fields are already replaced and before the snapshot is
	 * taken.
	 */
	public void setFromObjectArray(ArrayList<Object> oInData) {
		fieldValues.put(Field.seriesName, oInData.get(0));
fieldValues.put(Field.timeTick, oInData.get(1));
fieldValues.put(Field.value, oInData.get(2));
fieldValues.put(Field.maxValue, oInData.get(3));
fieldValues.put(Field.minValue, oInData.get(4));
fieldValues.put(Field.avValue, oInData.get(5));
			
		setOriginalFields();
	}
	
	
	public void setFromResultSet(ResultSet row) throws SQLException {		
		// JDBC reads return 0 for SQL NULL in numeric columns, so nulls load as zero. getString
		// returns null instead.
		fieldValues.put(Field.seriesName, row.getString(1));
fieldValues.put(Field.timeTick, row.getLong(2));
fieldValues.put(Field.value, row.getLong(3));
fieldValues.put(Field.maxValue, row.getLong(4));
fieldValues.put(Field.minValue, row.getLong(5));
fieldValues.put(Field.avValue, row.getDouble(6));
		
		setOriginalFields();
	}
	
	
	public void setOriginalFields() {
		// putAll overwrites each key present in fieldValues; a key absent there keeps its older
		// snapshot value.
		origFieldValues.putAll(fieldValues);
		setNewData(false);
	}
	
	public void restoreFromOriginalFieldValues() {
		// Clearing first drops any key that was set after the load and is missing from the
		// snapshot.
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

	/**
	 * Unlike the typed setters, this neither calls changingColumn nor checks the value's type.
	 */
	public void setFieldValue(int fieldNum, Object o) {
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
		// Throws NullPointerException when the field has no value.
		return(getFieldValue(fieldNum).toString());	
		
	}
	
	public String getOriginalFieldValueAsString(int fieldNum) {
		return(getOriginalFieldValue(fieldNum).toString());	
		
	}

	
	public boolean hasFieldChanged(int fieldNum) {
		// Example: load value 5, then call setValue(7); hasFieldChanged(2) hands Long 7 and Long 5
		// to areFieldsEqual and returns the negation of its answer.
		return(!areFieldsEqual(getFieldValue(fieldNum), getOriginalFieldValue(fieldNum)));
	}
	
	
	public String getFieldName(int fieldNum) {
		Field f = Field.values()[fieldNum];		
		// Returns the enum constant name, e.g. "avValue", while getFieldSqlName gives the column
		// "av_value".
		return(f.name());
	}
	
	
	
	public String getFieldSqlName(int fieldNum) {
		Field f = Field.values()[fieldNum];		
		return(f.getSqlName());
	}
	

}
