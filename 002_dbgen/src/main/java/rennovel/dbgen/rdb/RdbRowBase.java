/*
 * Base for generated table rows: subclasses supply the table name, per-field SQL names, data and
 * key types and ResultSet loading, while this class turns field values into SQL literal text,
 * builds default select clauses and derives primary keys. Connection access goes through the
 * factory field, so setFactory must run before any method that reaches the connection. Primary
 * keys are gathered from fields whose key type is primary key, in field order, and cached in
 * origPrimaryKey, which RdbRowCache uses for lookup.
 */
package rennovel.dbgen.rdb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

import rennovel.dbgen.abstractdata.AbstractDataRow;
import rennovel.dbgen.db.DataConnection;
import rennovel.dbgen.db.DataFactory;
import rennovel.dbgen.db.DataRow;

public abstract class RdbRowBase extends AbstractDataRow
{

	
	
	/**
	 * Owner of this row; the connection getters and the quoting of long fields dereference it, so
	 * it must be set first.
	 */
	public RdbFactoryBase<? extends RdbRowBase> factory;

	@Override
	public abstract DataRow.FieldDataType getFieldDataType(int iFieldNum);
	
	@Override
	public abstract DataRow.FieldKeyType getFieldKeyType(int iFieldNum);
	
	
	
	public RdbRowBase()
	{
		super();
	}

	
	public DataConnection getDataConnection()
	{
		return factory.getRdbConnection();
	}
		
	public DataFactory<? extends RdbRowBase> getDataFactory()
	{
		return factory;
	}

	public RdbFactoryBase<? extends RdbRowBase> getRdbFactory()
	{
		return factory;
	}

	public Connection getJdbcConnection()
	{
		return getRdbFactory().getRdbConnection().getJdbcConnection();
	}
	
	
	public void setFactory(RdbFactoryBase<? extends RdbRowBase> newFactory)
	{
		factory = newFactory;
	}

	public abstract String getTableName();
	
	public abstract String getFieldSqlName(int iFieldNum);
	
	public abstract void setFromResultSet(ResultSet rs)
			throws SQLException ;
	
	public String getSelectFields()
	{
		return "*";
	}
	
	public String getSelectTables()
	{
		return getTableName(); 
	}

	/**
	 * Builds the text that follows a select keyword, which callers add: by default a row for table
	 * T yields "* from T", and subclasses can override the field or table part.
	 */
	public String getSelectHeader()
	{
		return getSelectFields() + " from "+getSelectTables();
	}

	
	
	
	/**
	 * Formats a date-only literal between # marks as month/day/year, adding 1900 to the deprecated
	 * year field and 1 to the zero-based month, so month index 2 prints as 3; null gives null.
	 */
	public static String dateToSQLString(Date oDate)
	{
		if (oDate == null) return null;
		
		int iYear = oDate.getYear() + 1900;
		int iMonth = oDate.getMonth() + 1;
		
		return "#"+iMonth+"/"+oDate.getDate()+"/"+iYear +"#";
	}
	
	
	
	/**
	 * Masks each byte to 0..255 and pads to two hex digits, so {10, -1} becomes X'0aff'.
	 */
	public static String binaryToSQLString( byte[] data)
	{
		String value= "X'";;
		for (int i=0;i<data.length;i++)
		{
			byte b = data[i];
			int bValue = b &255;
			// two hex digits per byte
			if (bValue < 16) value = value + "0";
			value = value + Integer.toHexString(bValue);
		}
		
		value = value + "'";
		
		return value;
	}
	
	public static String dateTimeToSQLString(Date oDate)
	{
		if (oDate == null) return null;
		
		// Timestamp.toString prints in the default zone, so shifting the instant back by that
		// zone's offset (3600000 ms in a zone one hour ahead) makes the text show the UTC wall
		// time.
		Timestamp ts = applyOffsetForUTC(oDate);
		return "timestamp('"+ts.toString()+"')";
	}

	public static Timestamp applyOffsetForUTC(Date localtimestamp)
	{
		long time = localtimestamp.getTime();
        long timeoffset = TimeZone.getDefault().getOffset(time);
        time = time - timeoffset;
        return new Timestamp(time);
	}
	
	public static String XXdateTimeToSQLString(Date oDate)
	{
		if (oDate == null) return null;
		
		Timestamp ts = null;
		if (oDate instanceof Timestamp)
		{
			ts = (Timestamp) oDate;
		}
		else
		{
			ts = new Timestamp(oDate.getTime());
		}
		
		String value= "timestamp('"+ts.toString()+"')";
		return value;
	}
	
 
	
	public static String XdateTimeToSQLString(Date oDate)
	{
		if (oDate == null) return null;
		
		int iYear = oDate.getYear() + 1900;
		int iMonth = oDate.getMonth() + 1;
		
		String sValue = "#"+iMonth+"/"+oDate.getDate()+"/"+iYear 
		+' '+ oDate.getHours()+":"+oDate.getMinutes()+":"+oDate.getSeconds()+"#";
	
		return sValue;
	}
	
	public static String booleanToSQLString(boolean bValue)
	{
		if (bValue) return "1";
		return "0";
	}
	
	
	
	
	/**
	 * Doubles each single quote so the value stays inside one SQL string literal: it's becomes
	 * it''s.
	 */
	private static String escapeSqlQuotes(String sValue)
	{
		return sValue.replace("'", "''");
	}
	
	/**
	 * A null value gives the bare keyword null; string fields are quoted and escaped, long fields
	 * only when the connection reports that it handles longs as strings, and every other type is
	 * returned unquoted as getFieldValueAsString produced it.
	 */
	public String getFieldValueAsQuotedString(int iFieldNum)
	{
		String sResult = getFieldValueAsString(iFieldNum);
		if (sResult == null) return "null";
		
		
	
		
		FieldDataType fieldType = getFieldDataType(iFieldNum);
		if (fieldType == FieldDataType.FDATATYPE_String)
		{
			String sQuote = "'";
			sResult  =sQuote + escapeSqlQuotes(sResult) +sQuote;
		}
		else if (fieldType == FieldDataType.FDATATYPE_long) 
		{
			if (this.factory.getRdbConnection().getDBHandlesLongAsString())
			{
				String sQuote = "'";
				sResult  =sQuote + escapeSqlQuotes(sResult) +sQuote;
			}
		}
		
				
		return sResult;		
	}

	

	
	/**
	 * Same rules as getFieldValueAsQuotedString, applied to the original value.
	 */
	public String getFieldOriginalValueAsQuotedString(int iFieldNum)
	{
		String sResult = getFieldOriginalValueAsString(iFieldNum);
		if (sResult == null) return "null";
		
		
	
		
		FieldDataType fieldType = getFieldDataType(iFieldNum);
		if (fieldType == FieldDataType.FDATATYPE_String)
		{
			String sQuote = "'";
			sResult  =sQuote + escapeSqlQuotes(sResult) +sQuote;
		}		
		else if (fieldType == FieldDataType.FDATATYPE_long) 
		{
			if (this.factory.getRdbConnection().getDBHandlesLongAsString())
			{
				String sQuote = "'";
				sResult  =sQuote + escapeSqlQuotes(sResult) +sQuote;
			}
		}

		
				
		return sResult;		
	}

	
	/**
	 * Returns the current value here, so original and current coincide unless a subclass overrides
	 * this.
	 */
	public String getFieldOriginalValueAsString(int iFieldNum)
	{
		return getFieldValueAsString(iFieldNum);
	}

	
	
	/**
	 * No change tracking at this level: every field reports unchanged, and update does nothing.
	 */
	public boolean hasBeenChanged(int iFieldNum)
	{
		return false;
	}


	public void update()
	{
	}

	
	public boolean isFieldInPrimaryKey(int iFieldNum)
	{
		FieldKeyType value = getFieldKeyType(iFieldNum);
		if (value == FieldKeyType.FTYPE_PrimaryKey) return true;
		return false;
	}
	
	public boolean isFieldRowId(int iFieldNum)
	{
	
		FieldKeyType value = getFieldKeyType(iFieldNum);
		if (value == FieldKeyType.FTYPE_RowID) return true;
		return false;
	}

	public String getFieldKeyTypeDesc(FieldKeyType fieldKeyType)
	{
		switch (fieldKeyType)
		{
		case FTYPE_PrimaryKey :
			return "Key";
		case FTYPE_Data:
			return "Data";
		case FTYPE_RowID:
			// The returned text carries a trailing space; any key type not listed falls through to
			// an empty string.
			return "RowID ";					
		}	
		return "";
	}
	
	public String getFieldDataTypeDesc(FieldDataType fieldDataType)
	{
		switch (fieldDataType)
		{
		case  FDATATYPE_int:
			return "int";
		case FDATATYPE_long :
			return "long";
		case FDATATYPE_String:
			return "String";
		case FDATATYPE_boolean:
			return "boolean";
		case  FDATATYPE_Date:
			return "Date";
		case FDATATYPE_Timestamp :		
			return "Timestamp";
		case FDATATYPE_Time:
			return "Time";
		case FDATATYPE_char:
			return "char";					
		case FDATATYPE_float:
			return "float";
		case FDATATYPE_double:
			return "double";
		case FDATATYPE_ByteArray:
			return "byte[]";

		 
		}	
		return "";
	}

	public void buildFromRow(RdbRowBase row)
	{
		setRowFromRowObject(row);	
	}
	
	
	
	RdbRowPrimaryKey origPrimaryKey = null;
	
	public RdbRowPrimaryKey getPrimaryKey()
	{
		return getOriginalPrimaryKey();
	}
	/**
	 * Built lazily on the first call from each primary-key field's original value in field order,
	 * then cached, so later calls return the same object until getNewPrimaryKey replaces it.
	 */
	public RdbRowPrimaryKey getOriginalPrimaryKey()
	{
		if (origPrimaryKey == null)
		{
			RdbRowPrimaryKey key = new RdbRowPrimaryKey();
			
			for (int i=0;i<this.getNumFields();i++)
			{			
				if (isFieldInPrimaryKey(i))
				{
					key.add(getOriginalFieldValue(i));
				}
			}
			
			
			origPrimaryKey = key;
		}
		return origPrimaryKey;
	}
	
	private Object getFieldOriginalValue(int i) {
		return null;
	}


	/**
	 * Collects the current values of the primary-key fields and also overwrites the cached key, so
	 * getPrimaryKey afterwards returns this new key; a row stored in RdbRowCache before this is
	 * still filed under its old key.
	 */
	public RdbRowPrimaryKey getNewPrimaryKey()
	{
		
	
		RdbRowPrimaryKey key = new RdbRowPrimaryKey();
		
		for (int i=0;i<this.getNumFields();i++)
		{			
			if (isFieldInPrimaryKey(i))
			{
				key.add(getFieldValue(i));
			}
		}
		
		
		origPrimaryKey = key;
		
		return key;
	}
	
	
	@Override
	public String toString()
	{
		String result = "";
		int iMaxFields = getNumFields();
		
		
		for (int i=0;i<iMaxFields;i++)
		{
			// One tab-separated line per field: index, key type, name, current value, original
			// value, data type.
			result = result + i  + "\t" + getFieldKeyTypeDesc(getFieldKeyType(i)) + "\t"+ getFieldName(i) + "\t"
			+ 
			getFieldValueAsString(i) + "\t"+ getFieldOriginalValueAsString(i) + "\t"+
			getFieldDataTypeDesc(getFieldDataType(i)) + "\n";
		}
	
		
		return result;
	}
	
	
	/**
	 * Any input that Long.parseLong rejects, including null or text such as 12a, yields 0.
	 */
	public static long parseLongFromString(String input)
	{
		try
		{
			return Long.parseLong(input);				
		}
		catch (NumberFormatException e1)
		{
			return 0L;			 
		}
	}
	
	
}
