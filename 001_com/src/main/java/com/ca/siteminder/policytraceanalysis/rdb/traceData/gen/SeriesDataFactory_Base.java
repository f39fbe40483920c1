/*
 * Creates SeriesData rows and statements bound to this factory, and looks up one series by name
 * through a fresh statement.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesData;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

/**
 * Factory for SeriesData rows. Every statement and row it creates is bound to it through
 * setFactory.
 */
public abstract class SeriesDataFactory_Base extends RdbFactoryBase<SeriesData> {
    public TraceDataDBConnection getConnection() {
        return (TraceDataDBConnection) getRdbConnection();
    }

    public SeriesData get(String findSeriesName) {
        SeriesDataStmt newStmt = new SeriesDataStmt();
        // The statement's getConnection reaches the connection through this factory, so it is
        // bound before select and execute.
        newStmt.setFactory(this);
        newStmt.select( findSeriesName );
        Iterator<SeriesData> iter = newStmt.execute().iterator();
        SeriesData row = null;
        // Walks every result and keeps the last one; with no match the method returns null.
        // series_name is the declared primary key, so at most one row should match.
        while( iter.hasNext() ) {
            row = iter.next();
        }
        return row;
    }

    @Override
    public SeriesDataStmt newStmt() {
        SeriesDataStmt newStmt = new SeriesDataStmt();
        newStmt.setFactory(this);
        return newStmt;
    }

    @Override
    public SeriesData newRow() {
        SeriesData newObj = new SeriesData();
        newObj.setFactory(this);
        return newObj;
    }
}
