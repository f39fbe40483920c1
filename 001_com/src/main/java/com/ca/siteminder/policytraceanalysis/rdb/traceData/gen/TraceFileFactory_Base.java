/*
 * Looks up and creates TraceFile rows. get builds a TraceFileStmt filtered on the file id, runs it
 * and returns one row, while newStmt and newRow hand out statements and rows already attached to
 * this factory.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceFile;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceFileStmt;

import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

public abstract class TraceFileFactory_Base extends RdbFactoryBase<TraceFile> {
    /**
     * Throws ClassCastException if this factory was attached to a connection that is not a
     * TraceDataDBConnection.
     */
    public TraceDataDBConnection getConnection() { return (TraceDataDBConnection)getRdbConnection(); }

    // Returns the last matching row, or null if none matches
    public TraceFile get(int findFileId) {
        TraceFileStmt newStmt = new TraceFileStmt();
        newStmt.setFactory(this);
        newStmt.select(findFileId );
        Iterator<TraceFile> iter = newStmt.execute().iterator();
        TraceFile row = null;
        // The loop walks the whole result and keeps only the last row: if the statement yields two
        // rows, the second is returned, and an empty result leaves null.
        while (iter.hasNext()) {
            row = iter.next();
        }
        return row;
    }

    /***************** Creation methods *******************************/
    @Override
    public TraceFileStmt newStmt() {
        TraceFileStmt newStmt = new TraceFileStmt();
        newStmt.setFactory(this);
        return newStmt;
    }

    @Override
    public TraceFile newRow() {
        TraceFile newObj = new TraceFile();
        newObj.setFactory(this);
        return newObj;
    }
}
