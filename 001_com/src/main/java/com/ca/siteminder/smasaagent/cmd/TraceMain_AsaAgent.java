/*
 * Sets up an ASA agent log analysis run on one shared instance that getNewTraceMain replaces; init
 * gives it ASA agent report data, and each getBufferedReader call returns a new ASA agent log
 * reader.
 */
package com.ca.siteminder.smasaagent.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smasaagent.data.TraceReportData_AsaAgentLog;

/**
 * Analysis of the ASA WebSphere agent log (SmWasAz.log).
 */
public class TraceMain_AsaAgent extends SmPolicyTraceMain_Abstract {

    
    static TraceMain_AsaAgent traceMain = new TraceMain_AsaAgent();
   
	static public TraceMain_AsaAgent getTraceMain() { return traceMain; }
	
    public static TraceMain_AsaAgent getNewTraceMain() { 
        // Replacing the static instance makes later getTraceMain calls return this fresh run, not
        // the previous one.
        traceMain = new TraceMain_AsaAgent();
        return traceMain;
   }
    
    
	TraceMain_AsaAgent() {
		init();
	}
	
	protected void init() {
		traceData  = new TraceReportData_AsaAgentLog();
	}
	
    
    public TraceLogReader getBufferedReader() {
        return new TraceLogReader_AsaAgentLog();
    }
    
    
   protected String getReportHeader() {
	   return "Analysis of Site Minder ASA Agent Trace Log Files";
   }
   
}
