package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataCountStep_Base;

/**
 * Adds no members; all behaviour is inherited from SeriesDataCountStep_Base. The time tick is
 * kept as milliseconds since the epoch.
 */
public class SeriesDataCountStep extends SeriesDataCountStep_Base {

}
