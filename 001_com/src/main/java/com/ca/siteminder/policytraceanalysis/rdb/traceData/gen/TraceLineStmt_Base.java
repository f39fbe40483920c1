/*
 * Builds queries on trace-line rows. Each method maps a column to its TraceLine_Base.Field ordinal
 * and hands it, with a value, to the inherited addWhere or addOrderBy. The two select methods add
 * a fixed set of conditions that match the two lookups in TraceLineFactory_Base. The where methods
 * each add one condition with an optional compare operator, and the orderBy methods each add one
 * sort column.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceLine;

import java.sql.Timestamp;

import rennovel.dbgen.rdb.RdbStmtBase;

public abstract class TraceLineStmt_Base extends RdbStmtBase<TraceLine> {
    /**
     * This casts the factory's connection, so setFactory must have been called first;
     * TraceLineFactory_Base does that right after it constructs a statement.
     */
    public TraceDataDBConnection getConnection() { return (TraceDataDBConnection)factory.getRdbConnection(); }

    /******************** Select methods **************************/
    public void select(int findFileId, int findLineNum ) {
        // Calls addWhere once per column, fileId and then lineNum, matching the argument order of
        // TraceLineFactory_Base.get.
        addWhere(TraceLine_Base.Field.fileId.ordinal(), findFileId );
        addWhere(TraceLine_Base.Field.lineNum.ordinal(), findLineNum );
    }
    public void selectViaTraceLineIdx1(Timestamp findTraceTime, String findPid, String findTid, int findLineNum ) {
        // Adds four conditions in the order traceTime, pid, tid, lineNum; fileId is not among
        // them.
        addWhere(TraceLine_Base.Field.traceTime.ordinal(), findTraceTime );
        addWhere(TraceLine_Base.Field.pid.ordinal(), findPid );
        addWhere(TraceLine_Base.Field.tid.ordinal(), findTid );
        addWhere(TraceLine_Base.Field.lineNum.ordinal(), findLineNum );
    }

    /******************* Where creation methods *************************/
    public void whereFileId(int newValue) {addWhere(TraceLine_Base.Field.fileId.ordinal(), newValue);}
    /**
     * compareOperator reaches addWhere as given; nothing here checks its text.
     */
    public void whereFileId(int newValue, String compareOperator) { addWhere(TraceLine_Base.Field.fileId.ordinal(), newValue, compareOperator);}
    public void whereLineNum(int newValue) {addWhere(TraceLine_Base.Field.lineNum.ordinal(), newValue);}
    public void whereLineNum(int newValue, String compareOperator) { addWhere(TraceLine_Base.Field.lineNum.ordinal(), newValue, compareOperator);}
    public void whereTraceTime(Timestamp newValue) {addWhere(TraceLine_Base.Field.traceTime.ordinal(), newValue);}
    public void whereTraceTime(Timestamp newValue, String compareOperator) { addWhere(TraceLine_Base.Field.traceTime.ordinal(), newValue, compareOperator);}
    public void wherePid(String newValue) {addWhere(TraceLine_Base.Field.pid.ordinal(), newValue);}
    public void wherePid(String newValue, String compareOperator) { addWhere(TraceLine_Base.Field.pid.ordinal(), newValue, compareOperator);}
    public void whereTid(String newValue) {addWhere(TraceLine_Base.Field.tid.ordinal(), newValue);}
    public void whereTid(String newValue, String compareOperator) { addWhere(TraceLine_Base.Field.tid.ordinal(), newValue, compareOperator);}
    /**
     * Both serialized-map columns take raw byte arrays, which are passed to addWhere as given.
     */
    public void whereValueMapSer(byte[] newValue) {addWhere(TraceLine_Base.Field.valueMapSer.ordinal(), newValue);}
    public void whereValueMapSer(byte[] newValue, String compareOperator) { addWhere(TraceLine_Base.Field.valueMapSer.ordinal(), newValue, compareOperator);}
    public void whereZipValueMapSer(byte[] newValue) {addWhere(TraceLine_Base.Field.zipValueMapSer.ordinal(), newValue);}
    public void whereZipValueMapSer(byte[] newValue, String compareOperator) { addWhere(TraceLine_Base.Field.zipValueMapSer.ordinal(), newValue, compareOperator);}

    /***************** Order By methods ****************************/
    public void orderByFileId() {addOrderBy(TraceLine_Base.Field.fileId.ordinal());}
    /**
     * Each Desc variant passes 1 as a second argument to addOrderBy, while the ascending ones pass
     * only the ordinal.
     */
    public void orderByFileIdDesc() {addOrderBy(TraceLine_Base.Field.fileId.ordinal(), 1);}
    public void orderByLineNum() {addOrderBy(TraceLine_Base.Field.lineNum.ordinal());}
    public void orderByLineNumDesc() {addOrderBy(TraceLine_Base.Field.lineNum.ordinal(), 1);}
    public void orderByTraceTime() {addOrderBy(TraceLine_Base.Field.traceTime.ordinal());}
    public void orderByTraceTimeDesc() {addOrderBy(TraceLine_Base.Field.traceTime.ordinal(), 1);}
    public void orderByPid() {addOrderBy(TraceLine_Base.Field.pid.ordinal());}
    public void orderByPidDesc() {addOrderBy(TraceLine_Base.Field.pid.ordinal(), 1);}
    public void orderByTid() {addOrderBy(TraceLine_Base.Field.tid.ordinal());}
    public void orderByTidDesc() {addOrderBy(TraceLine_Base.Field.tid.ordinal(), 1);}
    /**
     * The byte-array columns get ordering methods too, built the same way as the others.
     */
    public void orderByValueMapSer() {addOrderBy(TraceLine_Base.Field.valueMapSer.ordinal());}
    public void orderByValueMapSerDesc() {addOrderBy(TraceLine_Base.Field.valueMapSer.ordinal(), 1);}
    public void orderByZipValueMapSer() {addOrderBy(TraceLine_Base.Field.zipValueMapSer.ordinal());}
    public void orderByZipValueMapSerDesc() {addOrderBy(TraceLine_Base.Field.zipValueMapSer.ordinal(), 1);}

}
