/*
 * Factory for SeriesCounterFloatStep rows, which are keyed by series id and start time. Both get
 * and selectViaSeriesCounterFloatStepIdx1 build a fresh statement bound to this factory and add
 * the same two filters through it. get then reduces the result to one row, while the index variant
 * returns the whole executed collection. newStmt and newRow hand out objects already bound to this
 * factory.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterFloatStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterFloatStepStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

public abstract class SeriesCounterFloatStepFactory_Base extends RdbFactoryBase<SeriesCounterFloatStep> {
    public TraceDataDBConnection getConnection() {
        return (TraceDataDBConnection) getRdbConnection();
    }

    public SeriesCounterFloatStep get(int findSeriesId, Timestamp findStartTime) {
        SeriesCounterFloatStepStmt newStmt = new SeriesCounterFloatStepStmt();
        newStmt.setFactory(this);
        newStmt.select( findSeriesId, findStartTime );
        Iterator<SeriesCounterFloatStep> iter = newStmt.execute().iterator();
        SeriesCounterFloatStep row = null;
        // Each pass overwrites row, so it ends holding the last matching element, or null when
        // nothing matched the id and time pair.
        while( iter.hasNext() ) {
            row = iter.next();
        }
        return row;
    }

    public Collection<SeriesCounterFloatStep> selectViaSeriesCounterFloatStepIdx1(int findSeriesId, Timestamp findStartTime) {
        SeriesCounterFloatStepStmt newStmt = new SeriesCounterFloatStepStmt();
        newStmt.setFactory(this);
        newStmt.selectViaSeriesCounterFloatStepIdx1( findSeriesId, findStartTime );
        // Returns whatever execute yields without picking one element, so callers see every
        // matching row.
        return newStmt.execute();
    }

    /**
     * Covariant overrides return the concrete statement and row types, so callers can use their
     * where, orderBy and typed accessors without a cast.
     */
    @Override
    public SeriesCounterFloatStepStmt newStmt() {
        SeriesCounterFloatStepStmt newStmt = new SeriesCounterFloatStepStmt();
        newStmt.setFactory(this);
        return newStmt;
    }

    @Override
    public SeriesCounterFloatStep newRow() {
        SeriesCounterFloatStep newObj = new SeriesCounterFloatStep();
        newObj.setFactory(this);
        return newObj;
    }
}
