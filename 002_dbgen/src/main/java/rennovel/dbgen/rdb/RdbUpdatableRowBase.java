/*
 * Gives a table row what it needs to write itself back through JDBC. Subclasses keep current and
 * original field values, and save compares them to choose between inserting the whole row and
 * updating only the changed columns. Inserts bind every field positionally into a prepared
 * statement cached per table on the factory's RdbConnection. Updates and deletes build a where
 * clause over primary-key and row-id fields and bind their original values. After a successful
 * write the original values are refreshed and the row is marked as stored, so saving again with no
 * edits does nothing. buildWhereClause must run before fillWhereClauseValues, since both walk the
 * key fields in the same order to line up placeholders.
 */
package rennovel.dbgen.rdb;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import rennovel.dbgen.db.DataException;
import rennovel.dbgen.db.DataRow;
import rennovel.dbgen.db.UpdatableDataRow;

/**
 *  Class relating to a row in a table
 */
public abstract class RdbUpdatableRowBase extends RdbRowBase implements UpdatableDataRow {
    
    /**
     *  Returns debug status, set in the RdbConnection
     *
     *@return    State flag
     * @see    RdbConnection#isDebug()
     */
    public static boolean isDebug() {
        return RdbConnection.isDebug();
    }
    
    /**
     * Starts true, so a freshly built row is inserted on its first save and counts as fully
     * changed; clearing it switches save to updates and lets delete act.
     */
    protected boolean  newDataFlg = true;

    public boolean isNewData() {
        return newDataFlg;
    }

    public void setNewData(boolean newDataFlg) {
        this.newDataFlg = newDataFlg;
    }

    public abstract String getTableName();
    
    public abstract String getFieldSqlName(int fieldNum);
    public abstract void setOriginalFields();
    public abstract Object getOriginalFieldValue(int iFieldNum);
    public abstract String getOriginalFieldValueAsString(int iFieldNum);
    public abstract void setFromObjectArray(ArrayList<Object> oInData);
    
    String sFields = "";
    /**
     * Instance scratch text rewritten by buildWhereClause and then prefixed with " where " by
     * performUpdate and delete; fillWhereClauseValues empties it again, so it only holds a clause
     * between those calls.
     */
    String sWhere = "";
    String sUpdateType = "";
    String sParameter = "";
    
    /**
     * Compares the live value with the copy kept by setOriginalFields, using the inherited
     * areFieldsEqual.
     */
    public boolean hasFieldChanged(int i) {
        Object obj = getFieldValue(i);
        Object origObj = getOriginalFieldValue(i);
        
        if (!areFieldsEqual(obj, origObj)) return true;
        return false;
    }

    public boolean hasObjectChanged() {
        // A new row reports a change without looking at its fields, so its first save always runs
        // an insert.
        if (newDataFlg == true) return true;
        
        int iMaxFields = getNumFields();

        for (int i = 0; i < iMaxFields; i++) {
            if (hasFieldChanged(i)) return true;
        }
        return false;
    }
    
    /**
     * For a stored row of 5 fields with 2 edited this returns 2; a new row returns all 5.
     */
    public int getNumOfChangedFields() {
        if (newDataFlg == true) {
            return getNumFields();
        }
        else {
            int count = 0;
            int iMaxFields = getNumFields();
            
            for (int i = 0; i < iMaxFields; i++) {
                if (hasFieldChanged(i)) {
                    count++;
                }
            }
            return count;
        }
    }
    
    /**
     *  Inform object that the given column is to be changed, so subclasses
     *  may alter some other columns or do other processing.
     *
     *@param  columnNum  column number
     */
    public void changingColumn(int columnNum) {
    }

    /**
     *  Save record onto database.
     */
    public void save() {
        try {
            // With nothing changed no SQL runs and the original values are left as they are.
            if (hasObjectChanged()) {
                if (newDataFlg) {
                    performInsert();
                }
                else {
                    performUpdate();
                }
                // Reached only after the SQL succeeded; an SQLException skips it, so the row keeps
                // its new flag and its originals and a retry repeats the same write.
                postSave();
            }
        }
        catch(SQLException e) {
            e.printStackTrace();
            // The checked SQLException is turned into an unchecked DataException that carries only
            // its message.
            throw new DataException(e.getMessage());
        }
    }
    
    void postSave() {
        // The change test runs before the new flag is cleared: a new row always reports a change
        // here, so its originals get copied even if its fields equal their defaults.
        if (hasObjectChanged()) {
            setOriginalFields();
        }
        if (isNewData()) {
            setNewData(false);
        }
    }
    
    /**
     * Same two steps as postSave.
     */
    void postCommit() {
        if (hasObjectChanged()) {
            setOriginalFields();
        }
        if (isNewData()) {
            setNewData(false);
        }
    }
    
    /**
     *  When rolling back changes, reset all columns to original value.
     */
    public void rollback() {
        // Only field values are restored; the new-data flag is left unchanged.
        restoreFromOriginalFieldValues();
    }
    
    public abstract void restoreFromOriginalFieldValues();
    
    /**
     * Grows by doubling and keeps its grown length for later calls on this row.
     */
    String paramString = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
    
    String getParamString(int numParams) {
        // Each marker after the first adds a comma, so n markers take 2n-1 characters. For 3 that
        // is "?,?,?". For 20 it is 39 characters, longer than the 29 held at first, so the text
        // doubles to 59 and is cut back to 39.
        int size = numParams*2-1;
        while (size >= paramString.length()) {
            paramString = paramString+","+paramString;
        }
        return paramString.substring(0,size);
    }
    
    void performInsert() throws SQLException {
        int maxFields = getNumFields();
        String tableName = getTableName();
        RdbConnection con = getRdbFactory().getRdbConnection();
        PreparedStatement stmt = null;

        // Looking up and registering under the connection lock keeps two rows of the same table
        // from each preparing and storing a statement.
        synchronized (con) {
            stmt = con.getInsertStmtForTable(tableName);
            if (stmt == null) {
                String sqlStmt = "insert into " + getTableName()
                + " values ( " + getParamString(maxFields) + ")";
                
                if (isDebug()) System.out.println("prepare :" + sqlStmt);
                stmt = getJdbcConnection().prepareStatement(sqlStmt);
                con.setInsertStmtForTable(tableName, stmt);
            }
        }
        if (isDebug()) System.out.println("insert :" + tableName);

        int numRows=0;

        // The cached statement is shared by every row of the table, so binding and executing under
        // its lock keeps parameters from two threads from mixing.
        synchronized (stmt) {
            int fieldChangeCount = 0;

            for (int i = 0; i < maxFields; i++) {
                Object obj = getFieldValue(i);
                // Date values are passed through applyOffsetForUTC before binding, as in
                // performUpdate.
                if (obj instanceof java.util.Date){
                    obj = applyOffsetForUTC((java.util.Date)obj);
                }
                // JDBC parameters start at 1, hence the increment before setObject. With no column
                // list in the SQL, field order must match the table's column order.
                fieldChangeCount++;
                stmt.setObject(fieldChangeCount, obj);
                if (isDebug()) System.out.println(" " + fieldChangeCount + " " + getFieldName (i) + "= " + obj);
            }
            numRows = stmt.executeUpdate();
        }
    }
    
    void XperformInsert() throws SQLException {
        
        int maxFields = getNumFields();
        String sqlStmt = "insert into " + getTableName() + " values ( " + getParamString(maxFields) + ")";
        
        if (isDebug()) System.out.println( sqlStmt);
        
        PreparedStatement stmt = getJdbcConnection().prepareStatement(sqlStmt);
        int fieldChangeCount = 0;
        
        for (int i = 0; i < maxFields; i++) {
            Object obj = getFieldValue(i);
            
            fieldChangeCount++;
            stmt.setObject(fieldChangeCount, obj);
            if (isDebug())System.out.println( " " + fieldChangeCount + " " + getFieldName (i) + "= " + obj);
            
        }
        stmt.executeUpdate();
        
        stmt.close();
    }
    
    /**
     * performUpdate calls this for each row-id field before building the set list; here it does
     * nothing.
     */
    void incrementRowIdField(int iFieldNum) {
        
    }
    
    void performUpdate() throws SQLException{
        int maxFields = getNumFields();
        int fieldChangeCount = 0;
        String setFields = "";
        
        for (int i = 0; i < maxFields; i++) {
            FieldKeyType iType = getFieldKeyType(i);
            // The hook runs before the change test, so a subclass that changes the row-id value
            // gets that column into the set list.
            if (iType == DataRow.FieldKeyType.FTYPE_RowID) {
                incrementRowIdField(i);
            }
            
            // With fields a, b and c where b and c changed, setFields becomes "b=?,c=?".
            if (hasFieldChanged(i)) {
                if (fieldChangeCount != 0) setFields = setFields.concat(",");
                fieldChangeCount++;
                setFields = setFields + getFieldSqlName(i) + "=?";
            }
            
        }
        
        buildWhereClause();
        // With no key or row-id fields no row can be singled out, so the update is refused.
        if ( sWhere.length() == 0) throw new DataException("No key fields to update " + getTableName() + " by");
        sWhere = " where " + sWhere;
        
        String sqlStmt = "update " + getTableName() + " set " + setFields + sWhere;
        
        if (isDebug()) System.out.println("SQL : " + sqlStmt);
        
        // Prepared fresh and closed on each call, unlike the cached insert, because the set list
        // depends on which fields changed.
        PreparedStatement stmt = getJdbcConnection().prepareStatement(sqlStmt);
        fieldChangeCount = 0;
        
        for (int i = 0; i < maxFields; i++) {
            FieldKeyType iType = getFieldKeyType(i);
            
            // Must select the same fields in the same order as the first loop so each value lands
            // on its own placeholder; no field values change between the loops.
            if (hasFieldChanged(i)) {
                Object obj = getFieldValue(i);
                if (obj instanceof java.util.Date){
                    obj = applyOffsetForUTC((java.util.Date)obj);
                }
                fieldChangeCount++;
                stmt.setObject(fieldChangeCount, obj);
                if (isDebug()) System.out.println(" " + fieldChangeCount + ", " + obj);
            }
        }
        // work out which columns are key columns... in case of change
        // of primary key
        fillWhereClauseValues(stmt, fieldChangeCount);

        stmt.executeUpdate();
        stmt.close();
    }
    
    /**
     * delete from database where primary key = ?
     */
    public void delete() {
        try {
            // A row never inserted has nothing in the table to remove.
            if (newDataFlg) {
                return; // not saved yet
            }
            buildWhereClause();
            if ( sWhere.length() == 0) throw new DataException("No key fields to delete " + getTableName() + " by");
            sWhere = " where " + sWhere;
            String deleteStmt = "delete from " + getTableName() + ' ' + sWhere;
            PreparedStatement stmt = getJdbcConnection().prepareStatement(deleteStmt);
            try {
                // Delete has no set list, so key values start at parameter 1.
                fillWhereClauseValues(stmt,0);
                stmt.executeUpdate();
            }
            finally {
                stmt.close();
            }
        }
        catch(SQLException e) {
            throw new DataException(e.getMessage());
        }
    }
    
    /* add or concat to sWheres, but parameters are not expanded */
    void buildWhereClause() {
        // For a primary key id and a row-id rev the clause becomes "id=? and rev=?", with values
        // bound later by fillWhereClauseValues.
        int maxFields = getNumFields();
        sWhere = "";
        for (int i = 0; i < maxFields; i++) {
            FieldKeyType iType = getFieldKeyType(i);
            if (iType == DataRow.FieldKeyType.FTYPE_PrimaryKey
                    || iType == DataRow.FieldKeyType.FTYPE_RowID) {
                if (sWhere.length() != 0) sWhere = sWhere.concat(" and ");
                sWhere = sWhere.concat(getFieldSqlName(i)) + "=?" ;
            }
        }
    }
    
    /* expand parameters */
    void fillWhereClauseValues(PreparedStatement stmt, int lastValue) throws SQLException{
        // lastValue is the number of parameters already bound, so key values follow the set
        // values. Original rather than current key values are bound so the stored row is still
        // found after its key was edited.
        int iMaxFields = getNumFields();
        sWhere = "";
        
        for (int i = 0; i < iMaxFields; i++) {
            FieldKeyType iType = getFieldKeyType(i);
            if (iType == DataRow.FieldKeyType.FTYPE_PrimaryKey
                        || iType == DataRow.FieldKeyType.FTYPE_RowID) {
                    Object obj = getOriginalFieldValue(i);
                    
                    lastValue++;
                    stmt.setObject(lastValue, obj);
                    if (isDebug()) System.out.println(" " + lastValue + ", " + obj);
            }
        }
    }
}
