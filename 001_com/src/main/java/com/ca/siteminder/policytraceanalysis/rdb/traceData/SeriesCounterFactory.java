package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesCounterFactory_Base;

/**
 * Adds nothing to SeriesCounterFactory_Base, so all of its behaviour is inherited.
 */
public class SeriesCounterFactory extends SeriesCounterFactory_Base {

	
}
