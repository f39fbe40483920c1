/*
 * Entry object for agent trace analysis: it reuses the policy trace main flow but supplies agent
 * report data, an agent log reader and the agent report header.
 */
package com.ca.siteminder.smagenttraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smagenttraceanalysis.data.AgentTraceReportData;

public class SmAgentTraceMain extends SmPolicyTraceMain_Abstract 
{
	/**
	 * Created when the class loads. getNewTraceMain replaces it, and references already returned
	 * by getTraceMain keep the old instance.
	 */
	static SmAgentTraceMain traceMain = new SmAgentTraceMain(); 
	public static SmAgentTraceMain getTraceMain()
	{
		return traceMain;
	}

	public static SmAgentTraceMain getNewTraceMain()
	{
		traceMain = new SmAgentTraceMain();
		return traceMain;
	}

	SmAgentTraceMain()
	{
		init();
	}	
	
	protected void init()
	{
		// traceData is inherited; setting it here makes the shared flow use agent file names,
		// filters and readers.
		traceData = new AgentTraceReportData();
		
	}

	@Override
	public TraceLogReader getBufferedReader () 
	{
		return new AgentTraceLogReader ();
	}	
	
	@Override
	protected String getReportHeader()
	{
		return "Analysis of Siteminder WebAgent Trace Files";
	}

}
