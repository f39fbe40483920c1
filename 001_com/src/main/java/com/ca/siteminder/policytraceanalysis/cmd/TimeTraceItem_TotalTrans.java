package com.ca.siteminder.policytraceanalysis.cmd;

/**
 * The time item for SubType enqueue. It runs as TimeTraceItem_Basic, timing each transaction from
 * its start line to its end line on the same pid and thread.
 */
public class TimeTraceItem_TotalTrans extends TimeTraceItem_Basic {

	public TimeTraceItem_TotalTrans(String itemTemplateName) {
		super(itemTemplateName);
	}
}
