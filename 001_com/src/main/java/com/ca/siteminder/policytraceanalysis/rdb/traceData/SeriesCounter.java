package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesCounter_Base;

/**
 * Empty subclass; every member comes from SeriesCounter_Base.
 */
public class SeriesCounter extends SeriesCounter_Base {

	
}
