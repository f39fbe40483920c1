/*
 * Holds the ASA WebLogic agent trace entry point as a static instance whose data is a
 * TraceReportData_AsaWebLogicAgentLog. getTraceMain returns that instance, getNewTraceMain
 * replaces it, and getBufferedReader gives each caller a new log reader.
 */
package com.ca.siteminder.asaweblogic.cmd;

import com.ca.siteminder.asaweblogic.data.TraceReportData_AsaWebLogicAgentLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class TraceMain_AsaWebLogicAgent extends SmPolicyTraceMain_Abstract {

    
    static TraceMain_AsaWebLogicAgent traceMain = new TraceMain_AsaWebLogicAgent();
   
	static public TraceMain_AsaWebLogicAgent getTraceMain() { return traceMain; }
	
    /**
     * Replaces the shared instance, so later getTraceMain calls return the new one.
     */
    public static TraceMain_AsaWebLogicAgent getNewTraceMain() { 
        traceMain = new TraceMain_AsaWebLogicAgent();
        return traceMain;
   }
    
    
	TraceMain_AsaWebLogicAgent() {
		init();
	}
	
	protected void init() {
		traceData  = new TraceReportData_AsaWebLogicAgentLog();
	}
	
    

    
    public TraceLogReader getBufferedReader() {
        return new TraceLogReader_AsaWebLogicAgentLog();
    }
    
    
   protected String getReportHeader() {
	   return "Analysis of Site Minder ASA Agent Trace Log Files";
   }
   
  
   
}
