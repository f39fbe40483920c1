/*
 * Holds one TRACE_FILE row in two maps keyed by the Field enum: fieldValues for current values and
 * origFieldValues for the values as last loaded. Rows are filled by position, from a list or a
 * JDBC result set, and each load copies the values into the original map. Setters change only
 * fieldValues, so hasFieldChanged compares against that snapshot and
 * restoreFromOriginalFieldValues rolls back to it. The int-indexed accessors take the Field
 * ordinal as the column number.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import rennovel.dbgen.db.DataRow;
import rennovel.dbgen.rdb.RdbUpdatableRowBase;

public abstract class TraceFile_Base extends RdbUpdatableRowBase {

    static final String CONST_TableName = "TRACE_FILE";
    /**
     * The text starts at the column list. setFromResultSet reads columns 1 and 2 by position, so
     * it depends on * returning file_id before file_name.
     */
    static final String CONST_SelectHeader = " * from TRACE_FILE";

    public enum Field {
        /**
         * Declaration order sets each ordinal, fileId 0 and fileName 1. Every int-indexed accessor
         * and the statement classes use that ordinal as the column number, so reordering the
         * constants shifts all of them.
         */
        fileId(DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_int, int.class,"file_id")
        , fileName(DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_String, String.class,"file_name")
;
        String fieldTitle = null;
        Class fieldClass;
        DataRow.FieldKeyType fieldKeyType;
        DataRow.FieldDataType fieldDataType;
        String sqlName;
        /**
         * fieldTitle is never assigned in the shown code, so this returns the constant name, for
         * example "fileName".
         */
        public String getFieldDesc() { if (fieldTitle != null) return fieldTitle; else return this.toString();}
        public Class getFieldClass() { return fieldClass; }
        public DataRow.FieldKeyType getFieldKeyType () { return fieldKeyType;}
        public DataRow.FieldDataType getFieldDataType () { return fieldDataType;}
        public String getSqlName() {return sqlName;}

        Field(DataRow.FieldKeyType fieldKeyType, DataRow.FieldDataType fieldDataType, Class fieldClass, String sqlName)
            {this.fieldClass = fieldClass;
             this.fieldKeyType = fieldKeyType;
             this.fieldDataType = fieldDataType;
             this.sqlName = sqlName;}
    }

    public String getTableName() {  return CONST_TableName;}
    public String getSelectHeader() { return CONST_SelectHeader; }
    public int getNumFields() { return Field.values().length;}
    /**
     * A fieldNum outside 0..1 throws ArrayIndexOutOfBoundsException here and in the other
     * int-indexed accessors.
     */
    public Class getFieldClass(int fieldNum) { return Field.values()[fieldNum].getFieldClass(); }
    public String getFieldDesc(int fieldNum) { return Field.values()[fieldNum].getFieldDesc();}

    public TraceDataDBConnection getConnection() { return (TraceDataDBConnection)factory.getRdbConnection(); }

    /**
     * Both maps are empty on a new row until a load or setter fills them. getFileId unboxes its
     * entry, so it throws NullPointerException before fileId is set.
     */
    HashMap<Field,Object> fieldValues = new HashMap<>();
    HashMap<Field,Object> origFieldValues = new HashMap<>();

    // Auto-generated get methods
    public int getFileId() { return (Integer)fieldValues.get(Field.fileId); }
    // Auto-generated set methods
    public void setFileId(int newValue) { changingColumn(Field.fileId.ordinal()); fieldValues.put(Field.fileId, newValue); }

    public String getFileName() { return (String)fieldValues.get(Field.fileName); }
    public void setFileName(String newValue) { changingColumn(Field.fileName.ordinal()); fieldValues.put(Field.fileName, newValue); }

    public void setFromObjectArray(ArrayList<Object> oInData) {
        // Auto-generated field retrieval
        fieldValues.put(Field.fileId, oInData.get(0));
        // Index 0 holds fileId and index 1 holds fileName. The list needs at least two entries,
        // and values are stored as given, so a non-Integer at index 0 makes getFileId throw
        // ClassCastException.
        fieldValues.put(Field.fileName, oInData.get(1));
        setOriginalFields();
    }

    public void setFromResultSet(ResultSet row) throws SQLException {
        // Auto-generated field retrieval from result set
        fieldValues.put(Field.fileId, row.getInt(1));
        // JDBC columns are 1-based, so column 1 fills ordinal 0 and column 2 fills ordinal 1.
        fieldValues.put(Field.fileName, row.getString(2));
        setOriginalFields();
    }

    // Set the original field values from the current values.  This
    // creates another map of the original settings for the field.
    public void setOriginalFields() {
        // putAll overwrites matching keys with the current values; setNewData(false) then clears
        // the inherited new-data flag.
        origFieldValues.putAll(fieldValues);
        setNewData(false);
    }

    // Resets the modified field settings back to their original state.
    public void restoreFromOriginalFieldValues() {
        // Clearing first also drops any key that is absent from the snapshot, so such a field
        // reads as null afterwards.
        fieldValues.clear();
        fieldValues.putAll(origFieldValues);
    }
    // Returns the content of the nth field.  If the field has been edited, then it will be
    // different from the original.
    public Object getFieldValue(int fieldNum) { Field field = Field.values()[fieldNum]; return fieldValues.get(field); }
    public Object getOriginalFieldValue(int fieldNum) { Field field = Field.values()[fieldNum]; return origFieldValues.get(field); }
    /**
     * Unlike setFileId and setFileName, this stores the value without calling changingColumn.
     */
    public void setFieldValue(int fieldNum, Object obj) { Field field = Field.values()[fieldNum]; fieldValues.put(field, obj); }
    public DataRow.FieldKeyType getFieldKeyType (int fieldNum) {  Field field = Field.values()[fieldNum]; return field.getFieldKeyType();  }
    public DataRow.FieldDataType getFieldDataType (int fieldNum) {  Field field = Field.values()[fieldNum]; return field.getFieldDataType();  }
    /**
     * Throws NullPointerException when the field holds no value; the original-value variant below
     * behaves the same way.
     */
    public String getFieldValueAsString(int fieldNum) { return getFieldValue(fieldNum).toString();}
    public String getOriginalFieldValueAsString(int fieldNum) { return getOriginalFieldValue(fieldNum).toString();}
    /**
     * Compares the current value against the snapshot value through the inherited areFieldsEqual.
     */
    public boolean hasFieldChanged(int fieldNum) { return !areFieldsEqual(getFieldValue(fieldNum), getOriginalFieldValue(fieldNum));}
    public String getFieldName(int fieldNum) { Field field = Field.values()[fieldNum]; return field.name();}
    public String getFieldSqlName(int fieldNum) {  Field field = Field.values()[fieldNum]; return field.getSqlName();  }

}
