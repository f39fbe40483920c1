/*
 * Holds one static ODBC trace analysis object whose trace data is a TraceReportData_OdbcTraceLog.
 * getTraceMain returns the current instance. getNewTraceMain replaces it, so later getTraceMain
 * calls get the new one.
 */
package com.ca.siteminder.odbctracelog.cmd;

import com.ca.siteminder.odbctracelog.data.TraceReportData_OdbcTraceLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class OdbcTraceLogTraceMain extends SmPolicyTraceMain_Abstract {
	static OdbcTraceLogTraceMain traceMain = new OdbcTraceLogTraceMain();

	public static OdbcTraceLogTraceMain getTraceMain() {
		return traceMain;
	}

	public static OdbcTraceLogTraceMain getNewTraceMain() {
		traceMain = new OdbcTraceLogTraceMain();
		return traceMain;
	}
	
	/**
	 * Package-private, so new instances are made inside this package or through getNewTraceMain.
	 */
	OdbcTraceLogTraceMain() {
		init();
	}

	protected void init() {
		traceData = new TraceReportData_OdbcTraceLog();
	}

	@Override
	public TraceLogReader getBufferedReader() {
		return new TraceLogReader_OdbcTraceLog();
	}

	@Override
	protected String getReportHeader() {
		return "Analysis of ODBC Trace Log Files";
	}
}
