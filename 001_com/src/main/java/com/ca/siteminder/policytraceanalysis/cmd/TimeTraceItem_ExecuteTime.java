package com.ca.siteminder.policytraceanalysis.cmd;

/**
 * The time item for SubType executetime. It runs as TimeTraceItem_Basic: transactions are kept
 * per pid and thread, and a transaction's time is the ExecutionTime field of its closing line when
 * that line carries one (SmTransactionInfo.getTransTimeMicroSec).
 */
public class TimeTraceItem_ExecuteTime extends TimeTraceItem_Basic {

	public TimeTraceItem_ExecuteTime(String itemTemplateName) {
		super(itemTemplateName);
	}
}
