/*
 * Keeps one shared, replaceable instance of this trace main class, set up with Secure Proxy Server
 * web agent report data, and supplies its report header.
 */
package com.ca.siteminder.spsagenttraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smagenttraceanalysis.cmd.AgentTraceLogReader;
import com.ca.siteminder.spsagenttraceanalysis.data.TraceReportData_SpsTrace;

public class SpsAgentTraceMain extends SmPolicyTraceMain_Abstract {

	static SpsAgentTraceMain traceMain = new SpsAgentTraceMain();

    public static SpsAgentTraceMain getTraceMain() {
        return traceMain;
    }

    public static SpsAgentTraceMain getNewTraceMain() {
        // Replaces the shared instance; later getTraceMain calls return this one.
        traceMain = new SpsAgentTraceMain();
        return traceMain;
    }

    SpsAgentTraceMain() {
    	init();
    }

    protected void init() {
        traceData = new TraceReportData_SpsTrace();
    }

    public TraceLogReader getBufferedReader() {
        // Gives a new agent trace reader on every call rather than one from the report data.
        return new AgentTraceLogReader();
	}
    
    protected String getReportHeader() {
    	return "Analysis of Siteminder Secure Proxy Server WebAgent Trace Files";
    }
    

}
