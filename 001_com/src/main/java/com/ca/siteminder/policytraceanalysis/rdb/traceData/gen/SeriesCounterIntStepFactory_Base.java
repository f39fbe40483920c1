/*
 * Factory for SeriesCounterIntStep rows. Lookups build a SeriesCounterIntStepStmt bound to this
 * factory, add the seriesId and startTime filters, and execute it. get collapses the result to a
 * single row, while selectViaSeriesCountIntStepIdx1 returns the whole collection. newStmt and
 * newRow give callers objects of the concrete types, already bound to this factory.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterIntStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterIntStepStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

public abstract class SeriesCounterIntStepFactory_Base extends RdbFactoryBase<SeriesCounterIntStep> {
    public TraceDataDBConnection getConnection() {
        return (TraceDataDBConnection) getRdbConnection();
    }

    public SeriesCounterIntStep get(int findSeriesId, Timestamp findStartTime) {
        SeriesCounterIntStepStmt newStmt = new SeriesCounterIntStepStmt();
        newStmt.setFactory(this);
        newStmt.select( findSeriesId, findStartTime );
        Iterator<SeriesCounterIntStep> iter = newStmt.execute().iterator();
        SeriesCounterIntStep row = null;
        // With no match, row stays null; with several, each pass overwrites it, so the last
        // element from the iterator is returned.
        while( iter.hasNext() ) {
            row = iter.next();
        }
        return row;
    }

    public Collection<SeriesCounterIntStep> selectViaSeriesCountIntStepIdx1(int findSeriesId, Timestamp findStartTime) {
        SeriesCounterIntStepStmt newStmt = new SeriesCounterIntStepStmt();
        newStmt.setFactory(this);
        newStmt.selectViaSeriesCountIntStepIdx1( findSeriesId, findStartTime );
        // Not reduced to one row; the caller receives every element that execute produced.
        return newStmt.execute();
    }

    /**
     * Covariant overrides spare callers a cast to the concrete statement and row types.
     */
    @Override
    public SeriesCounterIntStepStmt newStmt() {
        SeriesCounterIntStepStmt newStmt = new SeriesCounterIntStepStmt();
        newStmt.setFactory(this);
        return newStmt;
    }

    @Override
    public SeriesCounterIntStep newRow() {
        SeriesCounterIntStep newObj = new SeriesCounterIntStep();
        newObj.setFactory(this);
        return newObj;
    }
}
