/*
 * Builds queries on the trace-file table. Each method turns a column into its TraceFile_Base.Field
 * ordinal (fileId 0, fileName 1) and passes that ordinal, with the value, to the inherited
 * addWhere or addOrderBy.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceFile;

import rennovel.dbgen.rdb.RdbStmtBase;

public abstract class TraceFileStmt_Base extends RdbStmtBase<TraceFile> {
    public TraceDataDBConnection getConnection() { return (TraceDataDBConnection)factory.getRdbConnection(); }

    /******************** Select methods **************************/
    public void select(int findFileId ) {
        // Adds the same fileId condition as whereFileId(int); TraceFileFactory_Base.get calls this
        // on a fresh statement.
        addWhere(TraceFile_Base.Field.fileId.ordinal(), findFileId );
    }

    /******************* Where creation methods *************************/
    public void whereFileId(int newValue) {addWhere(TraceFile_Base.Field.fileId.ordinal(), newValue);}
    /**
     * The compareOperator string goes to addWhere unchanged.
     */
    public void whereFileId(int newValue, String compareOperator) { addWhere(TraceFile_Base.Field.fileId.ordinal(), newValue, compareOperator);}
    public void whereFileName(String newValue) {addWhere(TraceFile_Base.Field.fileName.ordinal(), newValue);}
    public void whereFileName(String newValue, String compareOperator) { addWhere(TraceFile_Base.Field.fileName.ordinal(), newValue, compareOperator);}

    /***************** Order By methods ****************************/
    public void orderByFileId() {addOrderBy(TraceFile_Base.Field.fileId.ordinal());}
    /**
     * Each Desc variant passes an extra argument of 1 to addOrderBy, which the ascending ones
     * leave out.
     */
    public void orderByFileIdDesc() {addOrderBy(TraceFile_Base.Field.fileId.ordinal(), 1);}
    public void orderByFileName() {addOrderBy(TraceFile_Base.Field.fileName.ordinal());}
    public void orderByFileNameDesc() {addOrderBy(TraceFile_Base.Field.fileName.ordinal(), 1);}

}
