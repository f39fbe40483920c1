package com.ca.siteminder.smanalysismain.cmd;

import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.assertTransactions;
import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.runReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the agent trace commands as the command line runs them. The four bracketed agent trace
 * commands read agent_trace.log: three requests of 150, 250 and 350 ms on two threads. The WWSI
 * command reads wwsi_trace.log: three requests of 1, 2 and 3 s, one with a continuation line.
 */
public class AgentCommandsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	void assertAgentRequests(String cmd, String reportName) throws Exception
	{
		assertTransactions(runReport(folder.getRoot(), cmd, "agent_trace.log", reportName), 3, 250, 150, 350);
	}

	@Test
	public void agentTrace() throws Exception
	{
		assertAgentRequests("AgentTraceAnalysis", "AgentTransReport");
	}

	@Test
	public void spsAgentTrace() throws Exception
	{
		assertAgentRequests("SPSAgentTraceAnalysis", "SpsAgentTransReport");
	}

	@Test
	public void sdkAgentTrace() throws Exception
	{
		assertAgentRequests("SDKAgentTraceAnalysis", "SDKAgentTransReport");
	}

	@Test
	public void fwsAgentTrace() throws Exception
	{
		assertAgentRequests("FWSAgentTraceAnalysis", "FwsAgentTransReport");
	}

	@Test
	public void wwsiAgentLog() throws Exception
	{
		String report = runReport(folder.getRoot(), "WWSIAgentTraceAnalysis", "wwsi_trace.log", "WWSIAgentTraceReport");
		assertTransactions(report, 3, 2000, 1000, 3000);
	}
}
