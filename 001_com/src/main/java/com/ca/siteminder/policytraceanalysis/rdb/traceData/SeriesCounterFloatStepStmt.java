/*
 * An empty subclass; all statement behaviour comes from SeriesCounterFloatStepStmt_Base.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesCounterFloatStepStmt_Base;

public class SeriesCounterFloatStepStmt extends SeriesCounterFloatStepStmt_Base {

}
