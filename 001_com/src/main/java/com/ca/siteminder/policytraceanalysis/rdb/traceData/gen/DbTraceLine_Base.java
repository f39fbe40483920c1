/*
 * Describes the DB_TRACE_LINE table as a row object with seven columns: file id and line number
 * form the primary key, followed by trace time, process id, thread id and two byte-array columns.
 * The Field enum carries each column's metadata, and the int-indexed overrides find a Field by
 * ordinal. Two maps keyed by Field hold the current and last-loaded values. Loading fills both,
 * setters change only the current one after changingColumn, and the difference between the maps
 * shows which fields changed.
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

@SuppressWarnings("all")
public abstract class DbTraceLine_Base extends RdbUpdatableRowBase {

   // Constants for table meta-data
  static final String CONST_TableName = "DB_TRACE_LINE";
  /**
   * Select text without the SELECT keyword; with * the table's column order must match the order
   * setFromResultSet reads.
   */
  static final String CONST_SelectHeader = " * from DB_TRACE_LINE";

  /**
   * Ordinal order is part of the contract: fileId is 0, lineNum 1 and so on up to zipValueMapSer
   * at 6, matching the object-list index and, plus one, the result-set column read for each field.
   */
  public enum Field {
    fileId( DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_int, int.class, "file_id" ),
    lineNum( DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_long, long.class, "line_num" ),
    traceTime( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_Timestamp, Timestamp.class, "trace_time" ),
    pid( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_String, String.class, "pid" ),
    tid( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_String, String.class, "tid" ),
    valueMapSer( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_ByteArray, byte[].class, "value_map_ser" ),
    zipValueMapSer( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_ByteArray, byte[].class, "zip_value_map_ser" ),
    ;

    String fieldTitle = null;
    Class fieldClass;
    DataRow.FieldKeyType fieldKeyType;
    DataRow.FieldDataType fieldDataType;
    String sqlName;

    /**
     * Returns the constant name, such as traceTime, unless fieldTitle has been assigned.
     */
    public String getFieldDesc() {
      if ( fieldTitle != null )
        return fieldTitle;
      else
        return toString();
    }

    public Class getFieldClass() {
      return fieldClass;
    }

    public DataRow.FieldKeyType getFieldKeyType() {
      return fieldKeyType;
    }

    public DataRow.FieldDataType getFieldDataType() {
      return fieldDataType;
    }

    public String getSqlName() {
      return sqlName;
    }

    Field( DataRow.FieldKeyType fieldKeyType, DataRow.FieldDataType fieldDataType, Class fieldClass, String sqlName  ) {
      this.fieldClass = fieldClass;
      this.fieldKeyType = fieldKeyType;
      this.fieldDataType = fieldDataType;
      this.sqlName = sqlName;
    }
  }

  @Override
  public String getTableName() {
    return CONST_TableName;
  }

  @Override
  public String getSelectHeader() {
    return CONST_SelectHeader;
  }

  @Override
  public int getNumFields() {
    // Counts the enum constants, seven here, so valid fieldNum values run from 0 to 6.
    return Field.values().length;
  }

  @Override
  public Class getFieldClass(int fieldNum) {
    return Field.values()[fieldNum].getFieldClass();
  }

  @Override
  public String getFieldDesc(int fieldNum) {
    return Field.values()[fieldNum].getFieldDesc();
  }

  public TraceDataDBConnection getConnection() {
    return (TraceDataDBConnection)factory.getRdbConnection();
  }


  /**
   * The getters and setters use fieldValues, while origFieldValues keeps the values from the last
   * load so changes can be detected and undone.
   */
  HashMap<Field, Object> fieldValues = new HashMap<Field, Object>();
  HashMap<Field, Object> origFieldValues = new HashMap<Field, Object>();

  // Available fields
  public int getFileId() {
    // Unboxing needs a stored Integer; a row whose fileId was never set or loaded throws
    // NullPointerException here, and the same holds for getLineNum.
    return (Integer)fieldValues.get( Field.fileId );
  }

  public void setFileId(int newValue) {
    // changingColumn is called with the column ordinal while fieldValues still holds the old
    // value.
    changingColumn( Field.fileId.ordinal() );
    fieldValues.put( Field.fileId, newValue );
  }

  public long getLineNum() {
    return (Long)fieldValues.get( Field.lineNum );
  }

  public void setLineNum(long newValue) {
    changingColumn( Field.lineNum.ordinal() );
    fieldValues.put( Field.lineNum, newValue );
  }

  public Timestamp getTraceTime() {
    return (Timestamp)fieldValues.get( Field.traceTime );
  }

  public void setTraceTime(Timestamp newValue) {
    changingColumn( Field.traceTime.ordinal() );
    fieldValues.put( Field.traceTime, newValue );
  }

  public String getPid() {
    return (String)fieldValues.get( Field.pid );
  }

  public void setPid(String newValue) {
    changingColumn( Field.pid.ordinal() );
    fieldValues.put( Field.pid, newValue );
  }

  public String getTid() {
    return (String)fieldValues.get( Field.tid );
  }

  public void setTid(String newValue) {
    changingColumn( Field.tid.ordinal() );
    fieldValues.put( Field.tid, newValue );
  }

  public byte[] getValueMapSer() {
    return (byte[])fieldValues.get( Field.valueMapSer );
  }

  public void setValueMapSer(byte[] newValue) {
    changingColumn( Field.valueMapSer.ordinal() );
    fieldValues.put( Field.valueMapSer, newValue );
  }

  public byte[] getZipValueMapSer() {
    return (byte[])fieldValues.get( Field.zipValueMapSer );
  }

  public void setZipValueMapSer(byte[] newValue) {
    changingColumn( Field.zipValueMapSer.ordinal() );
    fieldValues.put( Field.zipValueMapSer, newValue );
  }

  @SuppressWarnings("unchecked")
	@Override
  public void setFromObjectArray(ArrayList<Object> oInData) {
    // The list must hold at least seven entries in enum order, each already of the field's class,
    // because values are stored without conversion; for example, index 1 must be a Long for
    // getLineNum to work.
    fieldValues.put( Field.fileId, oInData.get(0) );
    fieldValues.put( Field.lineNum, oInData.get(1) );
    fieldValues.put( Field.traceTime, oInData.get(2) );
    fieldValues.put( Field.pid, oInData.get(3) );
    fieldValues.put( Field.tid, oInData.get(4) );
    fieldValues.put( Field.valueMapSer, oInData.get(5) );
    fieldValues.put( Field.zipValueMapSer, oInData.get(6) );
    setOriginalFields();
  }

  @Override
  public void setFromResultSet(ResultSet row) throws SQLException {
    // Column 1 is read as int, 2 as long, 3 as Timestamp, 4 and 5 as strings, and 6 and 7 as
    // bytes, following the enum order.
    fieldValues.put( Field.fileId, row.getInt(1) );
    fieldValues.put( Field.lineNum, row.getLong(2) );
    fieldValues.put( Field.traceTime, row.getTimestamp(3) );
    fieldValues.put( Field.pid, row.getString(4) );
    fieldValues.put( Field.tid, row.getString(5) );
    fieldValues.put( Field.valueMapSer, row.getBytes(6) );
    fieldValues.put( Field.zipValueMapSer, row.getBytes(7) );
    // Records these loaded values as the originals, so right after a load both maps hold the same
    // values.
    setOriginalFields();
  }

  @Override
  public void setOriginalFields() {
    origFieldValues.putAll( fieldValues );
    setNewData(false);
  }

  @Override
  public void restoreFromOriginalFieldValues() {
    // Clearing first removes entries that have no original, undoing setters called on a row that
    // was never loaded.
    fieldValues.clear();
    fieldValues.putAll( origFieldValues );
  }

  @Override
  public Object getFieldValue(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return fieldValues.get( field );
  }

  @Override
  public Object getOriginalFieldValue(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return origFieldValues.get( field );
  }

  @Override
  public void setFieldValue(int fieldNum, Object obj) {
    Field field = Field.values()[fieldNum];
    fieldValues.put( field, obj );
  }

  @Override
  public DataRow.FieldKeyType getFieldKeyType(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return field.getFieldKeyType();
  }

  @Override
  public DataRow.FieldDataType getFieldDataType(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return field.getFieldDataType();
  }

  @Override
  public String getFieldValueAsString(int fieldNum) {
    // Calls toString on the stored value, so the field must be non-null; for byte arrays the
    // result is the array's identity string, not its contents.
    return getFieldValue(fieldNum).toString();
  }

  @Override
  public String getOriginalFieldValueAsString(int fieldNum) {
    return getOriginalFieldValue(fieldNum).toString();
  }

  @Override
  public boolean hasFieldChanged(int fieldNum) {
    return !areFieldsEqual( getFieldValue(fieldNum), getOriginalFieldValue(fieldNum) );
  }

  @Override
  public String getFieldName(int fieldNum) {
    // Returns the enum constant name, such as lineNum, whereas getFieldSqlName returns the column
    // name, such as line_num.
    Field field = Field.values()[fieldNum];
    return field.name();
  }

  @Override
  public String getFieldSqlName(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return field.getSqlName();
  }

}
