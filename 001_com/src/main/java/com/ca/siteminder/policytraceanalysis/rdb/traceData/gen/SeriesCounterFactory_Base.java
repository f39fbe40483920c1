/*
 * Builds and runs lookups for SeriesCounter rows on the connection held by the inherited factory
 * base. Each lookup creates a fresh SeriesCounterStmt and binds it to this factory with
 * setFactory. It then lets the statement add its filter, executes it and walks the result down to
 * one row.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounter;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

public abstract class SeriesCounterFactory_Base extends RdbFactoryBase<SeriesCounter> {
    /**
     * Narrows the inherited connection to TraceDataDBConnection; the cast throws
     * ClassCastException if the factory holds a connection of another type.
     */
    public TraceDataDBConnection getConnection() {
        return (TraceDataDBConnection) getRdbConnection();
    }

    public SeriesCounter get(String findSeriesName) {
        SeriesCounterStmt newStmt = new SeriesCounterStmt();
        newStmt.setFactory(this);
        newStmt.select( findSeriesName );
        Iterator<SeriesCounter> iter = newStmt.execute().iterator();
        SeriesCounter row = null;
        // Keeps only the final element the iterator yields: no match returns null, and when
        // several rows match, the last one wins.
        while( iter.hasNext() ) {
            row = iter.next();
        }
        return row;
    }

    public SeriesCounter getViaPrimaryKey4(int findSeriesId) {
        SeriesCounterStmt newStmt = new SeriesCounterStmt();
        newStmt.setFactory(this);
        newStmt.selectViaPrimaryKey4( findSeriesId );
        Iterator<SeriesCounter> iter = newStmt.execute().iterator();
        SeriesCounter row = null;
        while( iter.hasNext() ) {
            row = iter.next();
        }
        return row;
    }

    /**
     * The covariant return type gives callers the concrete statement with its filter methods,
     * without a cast.
     */
    @Override
    public SeriesCounterStmt newStmt() {
        SeriesCounterStmt newStmt = new SeriesCounterStmt();
        newStmt.setFactory(this);
        return newStmt;
    }

    @Override
    public SeriesCounter newRow() {
        SeriesCounter newObj = new SeriesCounter();
        newObj.setFactory(this);
        return newObj;
    }
}
