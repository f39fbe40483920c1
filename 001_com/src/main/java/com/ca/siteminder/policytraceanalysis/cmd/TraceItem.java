package com.ca.siteminder.policytraceanalysis.cmd;

public interface TraceItem
{
	String getItemTemplateName();
	String getItemDisplayName();

	SmTraceMainInterface getSmTraceMain();
	void setSmTraceMain(SmTraceMainInterface smTraceMain);

	GroupTraceItem getParentItem();
	public void setParentItem(GroupTraceItem parentItem);

	/**
	 * Add the trace line for this item
	 * @param msg The trace line
	 */
	public abstract void addLine(SmTraceLine msg);

	/**
	 * Called when the trace log restarts. The implementations shown use it to abort open
	 * transactions.
	 */
	public void detectedLogRestart(SmTraceLine line);

	/**
	 * Close data for this report.
	 */
	public abstract void closeTrace();
	
	/**
	 * Limit memory usage by removing any un-needed data.
	 */
	public abstract void limitMemoryUsage();

	/**
	 * Process a time tick for this item.
	 * @param timestamp New timestamp
	 */
	public void mainCheckTimeTick(long timestamp);

	/**
	 * Check for a time tick.
	 * @param timestamp New timestamp
	 */
	public void checkTimeTick(long timestamp);

}
