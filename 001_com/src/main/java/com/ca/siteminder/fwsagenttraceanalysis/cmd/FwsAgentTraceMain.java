package com.ca.siteminder.fwsagenttraceanalysis.cmd;

import com.ca.siteminder.fwsagenttraceanalysis.data.TraceReportData_FwsTrace;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smagenttraceanalysis.cmd.AgentTraceLogReader;

/**
 * Trace main of the Federation Web Services trace log (FWSAgentTraceAnalysis). The log has the
 * bracketed agent trace format with a header line, so it is read with AgentTraceLogReader.
 */
public class FwsAgentTraceMain extends SmPolicyTraceMain_Abstract {

	/**
	 * Shared instance returned by getTraceMain. getNewTraceMain swaps it out, and references taken
	 * before the swap still point to the old object.
	 */
	static FwsAgentTraceMain traceMain = new FwsAgentTraceMain();

    public static FwsAgentTraceMain getTraceMain() {
        return traceMain;
    }

    public static FwsAgentTraceMain getNewTraceMain() {
        traceMain = new FwsAgentTraceMain();
        return traceMain;
    }

    FwsAgentTraceMain() {
    	init();
    }

    protected void init() {
        traceData = new TraceReportData_FwsTrace();
    }

    /**
     * Builds a new reader on every call instead of asking traceData for one, so each caller gets
     * its own reader.
     */
    public TraceLogReader getBufferedReader() {
        return new AgentTraceLogReader();
	}
    
    protected String getReportHeader() {
    	return "Analysis of Federation Web Services Trace Files";
    }
    

}
