/*
 * Keeps one replaceable shared instance whose constructor installs fresh query-log report data,
 * and supplies the base class with a matching line reader and report header.
 */
package com.ca.siteminder.cadirquerylog.cmd;

import com.ca.siteminder.cadirquerylog.data.TraceReportData_CaDirQueryLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class CaDirQueryLogTraceMain
		extends SmPolicyTraceMain_Abstract {

	static CaDirQueryLogTraceMain traceMain = new CaDirQueryLogTraceMain() ;

	public static CaDirQueryLogTraceMain getTraceMain() {
		return traceMain ;
	}

	/**
	 * Replaces the shared instance, so anyone still holding the old one from getTraceMain keeps a
	 * separate object.
	 */
	public static CaDirQueryLogTraceMain getNewTraceMain() {
		traceMain = new CaDirQueryLogTraceMain() ;
		return traceMain ;
	}


	CaDirQueryLogTraceMain() {
		init() ;
	}

	protected void init() {
		traceData = new TraceReportData_CaDirQueryLog() ;
	}


	@Override
	public TraceLogReader getBufferedReader() {
		// Builds a new reader on each call rather than sharing one.
		return new TraceLogReader_CaDirQueryLog();
	}


	@Override
	protected String getReportHeader() {
		return "Analysis of CA Directory Query Log Files" ;
	}


}
