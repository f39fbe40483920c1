package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

/**
 * An item that times transactions, built by TimeTraceItemFactory from its SubType.
 */
public interface TimeTraceItem extends TraceItem
{
	void read(RuntimeProperties runtimeProperties);
}
