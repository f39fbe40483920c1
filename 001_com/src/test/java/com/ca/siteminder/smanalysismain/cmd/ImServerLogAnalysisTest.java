package com.ca.siteminder.smanalysismain.cmd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IMServerLogAnalysis run as the command line runs it.
 */
public class ImServerLogAnalysisTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The sample holds three tasks on two threads, of 300, 500 and 700 ms, one with a stack trace
	 * inside it.
	 */
	@Test
	public void reportsTheTasksOfServerLog() throws Exception
	{
		String report = MainCmdTestSupport.runReport(folder.getRoot(), "IMServerLogAnalysis", "im_server.log",
				"ImServerLogTransReport");
		MainCmdTestSupport.assertTransactions(report, 3, 500, 300, 700);
	}
}
