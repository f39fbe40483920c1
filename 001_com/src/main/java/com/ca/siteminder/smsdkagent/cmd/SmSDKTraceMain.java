/*
 * Keeps one shared instance of this trace main class, built around SDK agent log report data; that
 * data object supplies the log reader, and the class adds its own report header text.
 */
package com.ca.siteminder.smsdkagent.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smsdkagent.data.TraceReportData_SmSDKLog;

public class SmSDKTraceMain extends SmPolicyTraceMain_Abstract {
	
	static SmSDKTraceMain traceMain = new SmSDKTraceMain();
	
    public static SmSDKTraceMain getTraceMain() { 
        return traceMain;
    }

    public static SmSDKTraceMain getNewTraceMain() {
        // Swaps in a fresh instance, so later getTraceMain calls see new report data.
        traceMain = new SmSDKTraceMain();
        return traceMain;
    }

    SmSDKTraceMain() {
    	init();
    }

    protected void init() {
        traceData = new TraceReportData_SmSDKLog();
    }

	@Override
	public TraceLogReader getBufferedReader() {
		return traceData.getTraceLogReader();
	}

	@Override
	protected String getReportHeader() {
		return "Analysis of Siteminder SDK Agent Trace Log Files";
	}

}
