/*
 * Describes the DB_TRACE_FILE table as a row object with two columns: an int file id as primary
 * key and a string file name. The Field enum holds each column's key type, data type, Java class
 * and SQL name, and the int-indexed overrides look a Field up by ordinal. Current values and
 * last-loaded values sit in two maps keyed by Field. Loading fills both maps, setters change only
 * the current map after calling changingColumn, and comparing the maps shows which fields changed.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import rennovel.dbgen.db.DataRow;
import rennovel.dbgen.rdb.RdbUpdatableRowBase;

@SuppressWarnings("all")
public abstract class DbTraceFile_Base extends RdbUpdatableRowBase {

   // Constants for table meta-data
  static final String CONST_TableName = "DB_TRACE_FILE";
  /**
   * Select text without the leading SELECT keyword; because it selects *, setFromResultSet relies
   * on the table's column order matching the enum order.
   */
  static final String CONST_SelectHeader = " * from DB_TRACE_FILE";

  /**
   * Declaration order matters: each constant's ordinal is the field number used by the int-indexed
   * methods and statement clauses, and its position matches the list index and result-set column
   * read when loading.
   */
  public enum Field {
    fileId( DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_int, int.class, "file_id" ),
    fileName( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_String, String.class, "file_name" ),
    ;

    String fieldTitle = null;
    Class fieldClass;
    DataRow.FieldKeyType fieldKeyType;
    DataRow.FieldDataType fieldDataType;
    String sqlName;

    /**
     * fieldTitle starts null, so unless it is assigned this returns the constant's name, such as
     * fileName.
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
   * fieldValues holds the current, possibly edited values and origFieldValues the values last
   * loaded or marked original; restoreFromOriginalFieldValues and hasFieldChanged copy or compare
   * between them.
   */
  HashMap<Field, Object> fieldValues = new HashMap<Field, Object>();
  HashMap<Field, Object> origFieldValues = new HashMap<Field, Object>();

  // Available fields
  public int getFileId() {
    // Unboxes the stored Integer, so the field must have been set or loaded first; a missing entry
    // throws NullPointerException here.
    return (Integer)fieldValues.get( Field.fileId );
  }

  public void setFileId(int newValue) {
    changingColumn( Field.fileId.ordinal() );
    fieldValues.put( Field.fileId, newValue );
  }

  public String getFileName() {
    return (String)fieldValues.get( Field.fileName );
  }

  public void setFileName(String newValue) {
    changingColumn( Field.fileName.ordinal() );
    fieldValues.put( Field.fileName, newValue );
  }

  @SuppressWarnings("unchecked")
	@Override
  public void setFromObjectArray(ArrayList<Object> oInData) {
    fieldValues.put( Field.fileId, oInData.get(0) );
    fieldValues.put( Field.fileName, oInData.get(1) );
    // Records the just-loaded values as the originals, so right after a load both maps hold the
    // same values.
    setOriginalFields();
  }

  @Override
  public void setFromResultSet(ResultSet row) throws SQLException {
    // Columns are read by position: 1 for file id and 2 for file name.
    fieldValues.put( Field.fileId, row.getInt(1) );
    fieldValues.put( Field.fileName, row.getString(2) );
    setOriginalFields();
  }

  @Override
  public void setOriginalFields() {
    origFieldValues.putAll( fieldValues );
    setNewData(false);
  }

  @Override
  public void restoreFromOriginalFieldValues() {
    // Clearing first drops any key with no original value, so fields set only after the last load
    // become unset again.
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
    // toString is called on the stored value directly, so the field must be non-null.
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
    Field field = Field.values()[fieldNum];
    return field.name();
  }

  @Override
  public String getFieldSqlName(int fieldNum) {
    Field field = Field.values()[fieldNum];
    return field.getSqlName();
  }

}
