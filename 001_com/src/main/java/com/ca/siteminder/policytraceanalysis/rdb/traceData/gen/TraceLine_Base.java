/*
 * Holds one TRACE_LINE row as two maps keyed by the Field enum: the current values and a snapshot
 * of the values as they were loaded. A row is filled from a JDBC ResultSet or from a positional
 * list; both copy values into the current map and then take the snapshot. Typed setters report the
 * column's ordinal to changingColumn before storing the value. Generic index-based accessors
 * address columns by the enum's declaration order. hasFieldChanged compares current values against
 * the snapshot, and restoreFromOriginalFieldValues rolls the current map back to it.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import rennovel.dbgen.db.DataRow;
import rennovel.dbgen.rdb.RdbUpdatableRowBase;

/**
 * Generated Row for TRACE_LINE
 */
public abstract class TraceLine_Base extends RdbUpdatableRowBase
{
	static final String CONST_TableName = "TRACE_LINE";
	/**
	 * Because the select uses "*", columns come back in table order, and setFromResultSet reads
	 * them by position in that order.
	 */
	static final String CONST_SelectHeader = " * from TRACE_LINE";

	/**
	 * Declaration order is the column number: ordinal 0 to 6 maps to ResultSet indexes 1 to 7 and
	 * list positions 0 to 6. fileId and lineNum together form the primary key.
	 */
	public enum Field
	{
		fileId(DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_int, int.class, "file_id")
		,  lineNum(DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_int, int.class, "line_num")
		,  traceTime(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_Timestamp, java.sql.Timestamp.class, "trace_time")
		,  pid(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_String, String.class, "pid")
		,  tid(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_String, String.class, "tid")
		,  valueMapSer(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_ByteArray, byte[].class, "value_map_ser")
		,  zipValueMapSer(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_ByteArray, byte[].class, "zip_value_map_ser")
		;

		/**
		 * The constructor does not set fieldTitle, so while it stays null getFieldDesc returns the
		 * constant name, for example "traceTime".
		 */
		String fieldTitle=null;
		Class fieldClass;
		DataRow.FieldKeyType fieldKeyType;
		DataRow.FieldDataType fieldDataType;
		/**
		 * Database column name, which differs from the Java name: lineNum maps to "line_num".
		 */
		String sqlName;
		public String getFieldDesc()
		{ 
			if (fieldTitle != null)
				return fieldTitle;
			return toString();
		}
		public Class getFieldClass(){ return fieldClass;}
		public DataRow.FieldKeyType getFieldKeyType() { return fieldKeyType; }
		public DataRow.FieldDataType getFieldDataType() { return fieldDataType; }
		public String getSqlName() { return sqlName; }

		Field(DataRow.FieldKeyType fieldKeyType, DataRow.FieldDataType fieldDataType, Class fieldClass, String sqlName)
		{
		       this.fieldClass = fieldClass;
		       this.fieldKeyType = fieldKeyType;
		       this.fieldDataType = fieldDataType;
		       this.sqlName = sqlName;
		}
	}

	public String getTableName()	{ return CONST_TableName; }

	public String  getSelectHeader() {	return CONST_SelectHeader; }

	public int getNumFields() {	return Field.values().length; }
	/**
	 * fieldNum is an enum ordinal; a value outside 0 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	public Class  getFieldClass(int fieldNum) { return Field.values()[fieldNum].getFieldClass(); }  
	public String getFieldDesc(int fieldNum) 
	{ 
		return Field.values()[fieldNum].getFieldDesc();
	}

	//  Table specific methods

	public TraceDataDBConnection getConnection()
	{	return (TraceDataDBConnection) factory.getRdbConnection();
	}

	////  field support

	HashMap<Field, Object> fieldValues = new HashMap<Field, Object>();
	/**
	 * Snapshot taken by setOriginalFields, used for change detection and rollback.
	 */
	HashMap<Field, Object> origFieldValues = new HashMap<Field, Object>();

	//  Field access

	public int getFileId() { return (int)fieldValues.get(Field.fileId); } 
	public void setFileId(int newValue) 
	{ 
		// The column is reported by ordinal before the put, while fieldValues still holds the old
		// value.
		changingColumn(Field.fileId.ordinal());
		fieldValues.put(Field.fileId, newValue);
	} 
	public int getLineNum() { return (int)fieldValues.get(Field.lineNum); } 
	public void setLineNum(int newValue) 
	{ 
		changingColumn(Field.lineNum.ordinal());
		fieldValues.put(Field.lineNum, newValue);
	} 
	public java.sql.Timestamp getTraceTime() { return (java.sql.Timestamp)fieldValues.get(Field.traceTime); } 
	public void setTraceTime(java.sql.Timestamp newValue) 
	{ 
		changingColumn(Field.traceTime.ordinal());
		fieldValues.put(Field.traceTime, newValue);
	} 
	public String getPid() { return (String)fieldValues.get(Field.pid); } 
	public void setPid(String newValue) 
	{ 
		changingColumn(Field.pid.ordinal());
		fieldValues.put(Field.pid, newValue);
	} 
	public String getTid() { return (String)fieldValues.get(Field.tid); } 
	public void setTid(String newValue) 
	{ 
		changingColumn(Field.tid.ordinal());
		fieldValues.put(Field.tid, newValue);
	} 
	public byte[] getValueMapSer() { return (byte[])fieldValues.get(Field.valueMapSer); } 
	public void setValueMapSer(byte[] newValue) 
	{ 
		changingColumn(Field.valueMapSer.ordinal());
		fieldValues.put(Field.valueMapSer, newValue);
	} 
	public byte[] getZipValueMapSer() { return (byte[])fieldValues.get(Field.zipValueMapSer); } 
	public void setZipValueMapSer(byte[] newValue) 
	{ 
		changingColumn(Field.zipValueMapSer.ordinal());
		fieldValues.put(Field.zipValueMapSer, newValue);
	} 

	//  Row setup

	public void setFromObjectArray(ArrayList<Object> oInData)
	{
		// Positions follow enum order. The list needs at least seven elements, or get throws
		// IndexOutOfBoundsException. Values are stored unchecked, so a wrong type surfaces later
		// as a ClassCastException in the typed getter.
		fieldValues.put(Field.fileId, oInData.get(0));
		fieldValues.put(Field.lineNum, oInData.get(1));
		fieldValues.put(Field.traceTime, oInData.get(2));
		fieldValues.put(Field.pid, oInData.get(3));
		fieldValues.put(Field.tid, oInData.get(4));
		fieldValues.put(Field.valueMapSer, oInData.get(5));
		fieldValues.put(Field.zipValueMapSer, oInData.get(6));
		// After the snapshot, hasFieldChanged is false for every loaded field, and the row is
		// marked as not new.
		setOriginalFields();
	}

	public void setFromResultSet(ResultSet row) throws SQLException
	{
		// JDBC indexes start at 1. getInt returns 0 for SQL NULL, while getTimestamp, getString
		// and getBytes return null.
		fieldValues.put(Field.fileId, row.getInt(1));
		fieldValues.put(Field.lineNum, row.getInt(2));
		fieldValues.put(Field.traceTime, row.getTimestamp(3));
		fieldValues.put(Field.pid, row.getString(4));
		fieldValues.put(Field.tid, row.getString(5));
		fieldValues.put(Field.valueMapSer, row.getBytes(6));
		fieldValues.put(Field.zipValueMapSer, row.getBytes(7));
		setOriginalFields();
	}

	public void setOriginalFields() 
	{ 
		// putAll copies references, so both maps share the same byte arrays; editing an array in
		// place changes the snapshot too and is not seen as a change.
		origFieldValues.putAll(fieldValues); 
		setNewData(false);
	}

	public void restoreFromOriginalFieldValues() 
	{ 
		// Clearing first drops any key that was set after loading but is absent from the snapshot.
		fieldValues.clear(); 
		fieldValues.putAll(origFieldValues); 
	}

	//  get field info

	public Object getFieldValue(int fieldNum)
	{
		Field field = Field.values()[fieldNum];
		return fieldValues.get(field);
	}

	public Object getOriginalFieldValue(int fieldNum)
	{
		Field field = Field.values()[fieldNum];
		return origFieldValues.get(field);
	}

	/**
	 * Unlike the typed setters, this stores the value without calling changingColumn.
	 */
	public void setFieldValue(int fieldNum, Object obj)
	{
		Field field = Field.values()[fieldNum];
		fieldValues.put(field, obj);
	}

	public DataRow.FieldKeyType getFieldKeyType(int fieldNum) 
	{ 
		Field field = Field.values()[fieldNum];
		return field.getFieldKeyType(); 
	}

	public DataRow.FieldDataType getFieldDataType(int fieldNum) 
	{ 
		Field field = Field.values()[fieldNum];
		return field.getFieldDataType(); 
	}

	/**
	 * A null value, such as a NULL pid column, makes toString throw NullPointerException. Byte
	 * arrays print their identity, not their contents.
	 */
	public String getFieldValueAsString(int fieldNum) { return getFieldValue(fieldNum).toString(); }

	public String getOriginalFieldValueAsString(int fieldNum) { return getOriginalFieldValue(fieldNum).toString(); }

	//  is the field dirty from the original field values?
	public boolean hasFieldChanged(int fieldNum)
	{
		return !areFieldsEqual(getFieldValue(fieldNum), getOriginalFieldValue(fieldNum));
	}

	public String getFieldName(int fieldNum)
	{
		Field field = Field.values()[fieldNum];
		// Returns the Java constant name, such as "lineNum", while getFieldSqlName returns
		// "line_num".
		return field.name();
	}

	public String getFieldSqlName(int fieldNum)
	{
		Field field = Field.values()[fieldNum];
		return field.getSqlName();
	}
}
