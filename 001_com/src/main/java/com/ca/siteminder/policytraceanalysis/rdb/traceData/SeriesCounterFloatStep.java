package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesCounterFloatStep_Base;

/**
 * Inherits all members from SeriesCounterFloatStep_Base without change.
 */
public class SeriesCounterFloatStep extends SeriesCounterFloatStep_Base {

}
