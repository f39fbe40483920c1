package com.ca.siteminder.policytraceanalysis.cmd;

import java.util.Collection;
import java.util.Set;

/**
 * An item that holds, by name, the counters, nested items and calculators of its children.
 */
public interface GroupTraceItem extends TraceItem
{
	String getGroupTagId();
	CountCalculator getCounter(String name);
	Collection<NestedTraceItem> getNestedTraceItemList();
	Set<String> getNestedTraceItemKeys();
	NestedTraceItem getNestedTraceItem(String name);
	AvTransTimeCalculator getTransCalculator(String name);
	SrcFileLineTimeCalculator getSrcFileLineCalculator(String name);
}
