package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataStmt_Base;

/**
 * Adds no members; all behaviour is inherited from SeriesDataStmt_Base.
 */
public class SeriesDataStmt extends SeriesDataStmt_Base {

}
