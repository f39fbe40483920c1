package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.Serializable;

/**
 * A part of the item tree: it knows its trace main and its parent item.
 */
public interface SmTraceMainChild extends Serializable
{
	SmTraceMainInterface getSmTraceMain();
	void setSmTraceMain(SmTraceMainInterface smTraceMain);
	GroupTraceItem getParentItem();
	void setParentItem(GroupTraceItem parentItem);
}
