/*
 * Adds no code to SeriesCounterFloatStepFactory_Base, so every method it has is inherited
 * unchanged.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesCounterFloatStepFactory_Base;

public class SeriesCounterFloatStepFactory extends
		SeriesCounterFloatStepFactory_Base {

	
}
