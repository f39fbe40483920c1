/*
 * Holds one instance of each of the seven factories for the trace-data tables and ties each of
 * them to this connection. The constructor builds every factory and passes it this object through
 * setRdbConnection. That lets the factories, their statements and their rows cast
 * getRdbConnection() back to TraceDataDBConnection and reach sibling factories through the getters
 * here. The getters return the instances stored in the fields, and no shown code replaces them
 * after construction.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceFileFactory;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceLineFactory;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterFactory;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterFloatStepFactory;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterIntStepFactory;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStepFactory;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataFactory;

import rennovel.dbgen.rdb.RdbConnection;

public abstract class TraceDataDBConnection_Base extends RdbConnection {
    /**
     * These fields are package-private and only the constructor assigns them in the shown code;
     * the null initializers run first and are overwritten before the constructor body ends.
     */
    DbTraceFileFactory dbTraceFileFactory = null;
    DbTraceLineFactory dbTraceLineFactory = null;
    SeriesCounterFactory seriesCounterFactory = null;
    SeriesCounterFloatStepFactory seriesCounterFloatStepFactory = null;
    SeriesCounterIntStepFactory seriesCounterIntStepFactory = null;
    SeriesDataFactory seriesDataFactory = null;
    SeriesDataCountStepFactory seriesDataCountStepFactory = null;

    public TraceDataDBConnection_Base() {
        // This runs after the superclass constructor but before any subclass constructor body, so
        // each factory receives this connection while subclass fields are still unset.
        dbTraceFileFactory = new DbTraceFileFactory();
        dbTraceFileFactory.setRdbConnection(this);
        dbTraceLineFactory = new DbTraceLineFactory();
        dbTraceLineFactory.setRdbConnection(this);
        seriesCounterFactory = new SeriesCounterFactory();
        seriesCounterFactory.setRdbConnection(this);
        seriesCounterFloatStepFactory = new SeriesCounterFloatStepFactory();
        seriesCounterFloatStepFactory.setRdbConnection(this);
        seriesCounterIntStepFactory = new SeriesCounterIntStepFactory();
        seriesCounterIntStepFactory.setRdbConnection(this);
        seriesDataFactory = new SeriesDataFactory();
        seriesDataFactory.setRdbConnection(this);
        seriesDataCountStepFactory = new SeriesDataCountStepFactory();
        seriesDataCountStepFactory.setRdbConnection(this);
     }

    public DbTraceFileFactory getDbTraceFileFactory() {
        return dbTraceFileFactory;
        }

    public DbTraceLineFactory getDbTraceLineFactory() {
        return dbTraceLineFactory;
        }

    public SeriesCounterFactory getSeriesCounterFactory() {
        return seriesCounterFactory;
        }

    public SeriesCounterFloatStepFactory getSeriesCounterFloatStepFactory() {
        return seriesCounterFloatStepFactory;
        }

    public SeriesCounterIntStepFactory getSeriesCounterIntStepFactory() {
        return seriesCounterIntStepFactory;
        }

    public SeriesDataFactory getSeriesDataFactory() {
        return seriesDataFactory;
        }

    public SeriesDataCountStepFactory getSeriesDataCountStepFactory() {
        return seriesDataCountStepFactory;
        }

}
