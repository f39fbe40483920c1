package com.ca.siteminder.smanalysismain.cmd;

import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.assertTransactions;
import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.runReport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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

	/**
	 * An entry that looks like a format line is dropped, and the entries after it are read.
	 */
	@Test
	public void wwsiAgentLogReadsOnAfterAFormatLine() throws Exception
	{
		File dir = folder.getRoot();
		File log = MainCmdTestSupport.copySample("wwsi_trace.log", dir);
		List<String> lines = Files.readAllLines(log.toPath());
		lines.add(3, "[08/29/11 14:51:02-4940/1736][CWWSIAgent::DumpHeaders] Request header [Date] Mon, 29 Aug 2011 14:51:02 GMT");
		Files.write(log.toPath(), lines);
		MainCmdTestSupport.run(dir, "WWSIAgentTraceAnalysis", "wwsi_trace.log");
		assertTransactions(MainCmdTestSupport.readReport(dir, "WWSIAgentTraceReport.txt"), 3, 2000, 1000, 3000);
	}
}
