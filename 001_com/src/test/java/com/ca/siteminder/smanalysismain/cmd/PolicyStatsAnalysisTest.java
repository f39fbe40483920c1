package com.ca.siteminder.smanalysismain.cmd;

import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.assertFigures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PolicyStatsAnalysis run as the command line runs it, on a smps.log with three rounds of
 * statistics lines a minute apart. The all-zero connections line after "Server Publishing
 * Initiated" is skipped, and one message runs on over two lines.
 */
public class PolicyStatsAnalysisTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void chartsConnectionAndThreadPoolStatistics() throws Exception
	{
		String report = MainCmdTestSupport.runReport(folder.getRoot(), "PolicyStatsAnalysis", "smps_sample.log",
				"SmPsLogStatsReport");
		// Current, Max, Limit and Exceeded limit of the connections lines
		assertFigures(report, "11:36:55\\.000 \\| 0 \\| 0 \\| 0 \\| 0\n", "11:37:55\\.000 \\| 12 \\| 20 \\| 256 \\| 0\n",
				"11:38:55\\.000 \\| 8 \\| 20 \\| 256 \\| 1\n");
		// Current Threads, Max Threads, Max Depth and Msgs of the thread pool lines
		assertFigures(report, "11:36:55\\.000 \\| 2 \\| 40 \\| 0 \\| 0\n", "11:37:55\\.000 \\| 4 \\| 40 \\| 0 \\| 21\n",
				"11:38:55\\.000 \\| 6 \\| 40 \\| 3 \\| 81\n");
	}
}
