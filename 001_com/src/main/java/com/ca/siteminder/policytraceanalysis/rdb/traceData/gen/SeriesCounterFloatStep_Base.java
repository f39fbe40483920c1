/*
 * Holds one SERIES_COUNTER_FLOAT_STEP record as two maps keyed by the Field enum: current values
 * and the values as last loaded. The loaders fill the current map and then snapshot it with
 * setOriginalFields. The typed setters report the column to changingColumn before storing, and
 * hasFieldChanged compares the two maps column by column. Field is the column catalog: its
 * declaration order supplies the field numbers used by the int-indexed accessors, and each
 * constant records key role, data type, Java class and SQL name.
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

public abstract class SeriesCounterFloatStep_Base extends RdbUpdatableRowBase {
    static final String CONST_TableName = "SERIES_COUNTER_FLOAT_STEP";
    /**
     * Selects every column with *, so the positional reads in setFromResultSet assume the table's
     * column order matches Field order.
     */
    static final String CONST_SelectHeader = " * from SERIES_COUNTER_FLOAT_STEP";

    public enum Field {
        /**
         * seriesId and startTime are the two FTYPE_PrimaryKey constants; the other four are
         * FTYPE_Data.
         */
        seriesId( DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_int, int.class, "series_id" ),
        startTime( DataRow.FieldKeyType.FTYPE_PrimaryKey, DataRow.FieldDataType.FDATATYPE_Timestamp, Timestamp.class, "start_time" ),
        value( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_double, double.class, "value" ),
        maxValue( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_double, double.class, "max_value" ),
        minValue( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_double, double.class, "min_value" ),
        avValue( DataRow.FieldKeyType.FTYPE_Data, DataRow.FieldDataType.FDATATYPE_double, double.class, "av_value" );

        String fieldTitle = null;
        Class fieldClass;
        DataRow.FieldKeyType fieldKeyType;
        DataRow.FieldDataType fieldDataType;
        String sqlName;
        public String getFieldDesc() {
            // The constructor never sets fieldTitle, so unless it is assigned elsewhere, the
            // description is the constant name, e.g. "avValue" rather than the SQL name
            // "av_value".
            if (fieldTitle != null) {
                return fieldTitle;
            }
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
        Field( DataRow.FieldKeyType fieldKeyType, DataRow.FieldDataType fieldDataType, Class fieldClass, String sqlName ) {
            this.fieldClass = fieldClass;
            this.fieldKeyType = fieldKeyType;
            this.fieldDataType = fieldDataType;
            this.sqlName = sqlName;
        }
    }

    public String getTableName() {
        return CONST_TableName;
    }

    public String getSelectHeader() {
        return CONST_SelectHeader;
    }

    public int getNumFields() {
        return Field.values().length;
    }

    /**
     * Indexing Field.values() throws ArrayIndexOutOfBoundsException for any fieldNum outside 0 to
     * 5, and every int-indexed method below shares that range.
     */
    public Class getFieldClass(int fieldNum) {
        return Field.values()[fieldNum].getFieldClass();
    }

    public String getFieldDesc(int fieldNum) {
        return Field.values()[fieldNum].getFieldDesc();
    }

    public TraceDataDBConnection getConnection() {
        return (TraceDataDBConnection) factory.getRdbConnection();
    }

    /**
     * Current values; the map starts empty, so a key is absent until it is set, loaded or
     * restored.
     */
    HashMap<Field, Object> fieldValues = new HashMap<>();
    /**
     * Snapshot of the last loaded values; hasFieldChanged compares against it and
     * restoreFromOriginalFieldValues copies it back.
     */
    HashMap<Field, Object> origFieldValues = new HashMap<>();

    public int getSeriesId() {
        // Unboxing throws NullPointerException when seriesId was never set or loaded, and the cast
        // throws ClassCastException if setFieldValue stored a non-Integer; the other typed getters
        // behave the same way for their types.
        return (Integer) fieldValues.get(Field.seriesId);
    }

    public void setSeriesId(int newValue) {
        // changingColumn receives the ordinal before the new value replaces the old one;
        // setFieldValue stores a value without making this call.
        changingColumn( Field.seriesId.ordinal() );
        fieldValues.put(Field.seriesId, newValue);
    }

    public Timestamp getStartTime() {
        return (Timestamp) fieldValues.get(Field.startTime);
    }

    public void setStartTime(Timestamp newValue) {
        changingColumn( Field.startTime.ordinal() );
        fieldValues.put(Field.startTime, newValue);
    }

    public double getValue() {
        return (Double) fieldValues.get(Field.value);
    }

    public void setValue(double newValue) {
        changingColumn( Field.value.ordinal() );
        fieldValues.put(Field.value, newValue);
    }

    public double getMaxValue() {
        return (Double) fieldValues.get(Field.maxValue);
    }

    public void setMaxValue(double newValue) {
        changingColumn( Field.maxValue.ordinal() );
        fieldValues.put(Field.maxValue, newValue);
    }

    public double getMinValue() {
        return (Double) fieldValues.get(Field.minValue);
    }

    public void setMinValue(double newValue) {
        changingColumn( Field.minValue.ordinal() );
        fieldValues.put(Field.minValue, newValue);
    }

    public double getAvValue() {
        return (Double) fieldValues.get(Field.avValue);
    }

    public void setAvValue(double newValue) {
        changingColumn( Field.avValue.ordinal() );
        fieldValues.put(Field.avValue, newValue);
    }

    /**
     * Expects at least six elements in Field order, already boxed as Integer, Timestamp and
     * Double. They are stored unchecked and only cast in the getters.
     */
    public void setFromObjectArray( ArrayList<Object> oInData ) {
        fieldValues.put(Field.seriesId, oInData.get( 0 ) );
        fieldValues.put(Field.startTime, oInData.get( 1 ) );
        fieldValues.put(Field.value, oInData.get( 2 ) );
        fieldValues.put(Field.maxValue, oInData.get( 3 ) );
        fieldValues.put(Field.minValue, oInData.get( 4 ) );
        fieldValues.put(Field.avValue, oInData.get( 5 ) );
        setOriginalFields();
    }

    public void setFromResultSet( ResultSet row ) throws SQLException {
        // Reads JDBC columns 1 to 6 by position; getInt and getDouble return 0 for SQL NULL, while
        // getTimestamp returns null.
        fieldValues.put(Field.seriesId, row.getInt(1) );
        fieldValues.put(Field.startTime, row.getTimestamp(2) );
        fieldValues.put(Field.value, row.getDouble(3) );
        fieldValues.put(Field.maxValue, row.getDouble(4) );
        fieldValues.put(Field.minValue, row.getDouble(5) );
        fieldValues.put(Field.avValue, row.getDouble(6) );
        setOriginalFields();
    }

    public void setOriginalFields() {
        // putAll overwrites the entry for every key in fieldValues and removes none.
        origFieldValues.putAll( fieldValues );
        setNewData( false );
    }

    public void restoreFromOriginalFieldValues() {
        // Clearing first drops any key present only in fieldValues, so afterwards the two maps
        // hold the same entries.
        fieldValues.clear();
        fieldValues.putAll( origFieldValues );
    }

    public Object getFieldValue(int fieldNum) {
        Field field = Field.values()[fieldNum];
        return fieldValues.get(field);
    }

    public Object getOriginalFieldValue(int fieldNum) {
        Field field = Field.values()[fieldNum];
        return origFieldValues.get(field);
    }

    public void setFieldValue(int fieldNum, Object obj) {
        Field field = Field.values()[fieldNum];
        fieldValues.put( field, obj );
    }

    public DataRow.FieldKeyType getFieldKeyType(int fieldNum) {
        Field field = Field.values()[fieldNum];
        return field.getFieldKeyType();
    }

    public DataRow.FieldDataType getFieldDataType(int fieldNum) {
        Field field = Field.values()[fieldNum];
        return field.getFieldDataType();
    }

    public String getFieldValueAsString(int fieldNum) {
        // toString is called directly, so a field with no value throws NullPointerException; the
        // same holds for the original-value form below.
        return getFieldValue(fieldNum).toString();
    }

    public String getOriginalFieldValueAsString(int fieldNum) {
        return getOriginalFieldValue(fieldNum).toString();
    }

    public boolean hasFieldChanged( int fieldNum ) {
        // Compares the current value against the last snapshot through the inherited
        // areFieldsEqual, so the result depends on that comparison and not on whether a setter
        // ran.
        return !areFieldsEqual( getFieldValue(fieldNum), getOriginalFieldValue(fieldNum));
    }

    public String getFieldName(int fieldNum) {
        Field field = Field.values()[fieldNum];
        // name() gives the Java constant, e.g. "maxValue", whereas getFieldSqlName gives the
        // column "max_value".
        return field.name();
    }

    public String getFieldSqlName(int fieldNum) {
        Field field = Field.values()[fieldNum];
        return field.getSqlName();
    }

}
