package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesCounterStmt_Base;

/**
 * An empty subclass of SeriesCounterStmt_Base, inheriting all of its behaviour.
 */
public class SeriesCounterStmt extends SeriesCounterStmt_Base {

	
	
}
