package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesCounterIntStepStmt_Base;

/**
 * Adds no members; everything comes from SeriesCounterIntStepStmt_Base.
 */
public class SeriesCounterIntStepStmt extends SeriesCounterIntStepStmt_Base {

}
