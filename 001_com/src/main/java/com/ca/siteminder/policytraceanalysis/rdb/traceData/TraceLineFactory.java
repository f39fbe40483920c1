package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.TraceLineFactory_Base;

/**
 * An empty subclass that inherits everything from TraceLineFactory_Base.
 */
public class TraceLineFactory extends TraceLineFactory_Base {


}
