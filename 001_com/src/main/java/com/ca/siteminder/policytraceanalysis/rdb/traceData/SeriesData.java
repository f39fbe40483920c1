package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesData_Base;

/**
 * Adds no members; all behaviour is inherited from SeriesData_Base.
 */
public class SeriesData extends SeriesData_Base {

}
