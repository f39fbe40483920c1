package com.ca.siteminder.policytraceanalysis.cmd;

/**
 * Holds the trace main and the parent item of a child of the item tree.
 */
public abstract class SmTraceMainChild_Abstract implements SmTraceMainChild
{
	private static final long serialVersionUID = 1L;

	transient SmTraceMainInterface smTraceMain = null;
	GroupTraceItem parentItem = null;

	/**
	 * A child given only a parent finds the trace main through it.
	 */
	public SmTraceMainInterface getSmTraceMain()
	{
		if (smTraceMain == null && parentItem != null) return parentItem.getSmTraceMain();
		return smTraceMain;
	}

	public void setSmTraceMain(SmTraceMainInterface smTraceMain)
	{
		this.smTraceMain = smTraceMain;
	}

	public GroupTraceItem getParentItem()
	{
		return parentItem;
	}

	public void setParentItem(GroupTraceItem parentItem)
	{
		this.parentItem = parentItem;
	}
}
