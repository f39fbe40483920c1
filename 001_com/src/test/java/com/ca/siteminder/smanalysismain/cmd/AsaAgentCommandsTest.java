package com.ca.siteminder.smanalysismain.cmd;

import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.assertTransactions;
import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.runReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the two ASA agent commands on a small SmWasAz.log holding three isProtected calls of
 * 200, 400 and 300 ms, two of them on different threads at the same time.
 */
public class AsaAgentCommandsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void webLogicAgentLog() throws Exception
	{
		String report = runReport(folder.getRoot(), "AsaWebLogicAgentTraceAnalysis", "asa_SmWasAz.log",
				"AsaWebLogicAgentTransReport");
		assertTransactions(report, 3, 300, 200, 400);
	}

	@Test
	public void webSphereAgentLog() throws Exception
	{
		String report = runReport(folder.getRoot(), "AsaWebSphereAgentTraceAnalysis", "asa_SmWasAz.log",
				"AsaAgentTransReport");
		assertTransactions(report, 3, 300, 200, 400);
	}
}
