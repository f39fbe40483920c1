package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.TraceLine_Base;

/**
 * Adds no code; all of its members come from TraceLine_Base.
 */
public class TraceLine extends TraceLine_Base {

	
}
