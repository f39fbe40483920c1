package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.TraceFileFactory_Base;

/**
 * An empty subclass of TraceFileFactory_Base with no members of its own.
 */
public class TraceFileFactory extends TraceFileFactory_Base {

	
}
