/*
 * Looks up TraceLine rows by either of two column sets and creates statements and rows bound to
 * this factory. Both lookups build a fresh TraceLineStmt, apply one select method, execute it and
 * scan the results.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceLine;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceLineStmt;

import java.sql.Timestamp;
import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

public abstract class TraceLineFactory_Base extends RdbFactoryBase<TraceLine> {
    public TraceDataDBConnection getConnection() { return (TraceDataDBConnection)getRdbConnection(); }

    // Returns the last matching row, or null if none matches
    public TraceLine get(int findFileId, int findLineNum) {
        // The lookup matches on file id plus line number. Only the last returned row is kept, and
        // null comes back when nothing matches.
        TraceLineStmt newStmt = new TraceLineStmt();
        newStmt.setFactory(this);
        newStmt.select(findFileId, findLineNum );
        Iterator<TraceLine> iter = newStmt.execute().iterator();
        TraceLine row = null;
        while (iter.hasNext()) {
            row = iter.next();
        }
        return row;
    }
    /**
     * Uses the same scan-to-last pattern as get, but matches on trace time, pid, tid and line
     * number without a file id. If more than one row matches all four values, only the last one
     * returned is kept.
     */
    public TraceLine getViaTraceLineIdx1(Timestamp findTraceTime, String findPid, String findTid, int findLineNum) {
        TraceLineStmt newStmt = new TraceLineStmt();
        newStmt.setFactory(this);
        newStmt.selectViaTraceLineIdx1(findTraceTime, findPid, findTid, findLineNum );
        Iterator<TraceLine> iter = newStmt.execute().iterator();
        TraceLine row = null;
        while (iter.hasNext()) {
            row = iter.next();
        }
        return row;
    }

    /***************** Creation methods *******************************/
    @Override
    public TraceLineStmt newStmt() {
        TraceLineStmt newStmt = new TraceLineStmt();
        newStmt.setFactory(this);
        return newStmt;
    }

    @Override
    public TraceLine newRow() {
        TraceLine newObj = new TraceLine();
        newObj.setFactory(this);
        return newObj;
    }
}
