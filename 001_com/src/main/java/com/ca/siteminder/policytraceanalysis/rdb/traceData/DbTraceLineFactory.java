package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.DbTraceLineFactory_Base;

/**
 * Inherits everything from DbTraceLineFactory_Base and adds no code.
 */
public class DbTraceLineFactory extends DbTraceLineFactory_Base {

}
