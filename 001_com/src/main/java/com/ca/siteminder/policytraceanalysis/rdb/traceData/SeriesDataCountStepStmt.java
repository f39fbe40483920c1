package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataCountStepStmt_Base;

/**
 * Adds no members; all behaviour is inherited from SeriesDataCountStepStmt_Base.
 */
public class SeriesDataCountStepStmt extends SeriesDataCountStepStmt_Base {

}
