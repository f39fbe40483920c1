package com.ca.siteminder.smanalysismain.cmd;

import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.assertFigures;
import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.assertTransactions;
import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.runReport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the CA Directory query log, ODBC trace and Oracle access log commands on small samples.
 * In the two directory logs operations overlap, so each result must find its operation by its
 * transaction id.
 */
public class DirectoryAndOdbcCommandsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Operations of 10, 50 and 30 ms; a repeated SEARCH line ending in xAllowSearch is dropped,
	 * and an UNBIND is no operation. Each row of the default 1 s steps is labelled with its start.
	 */
	@Test
	public void caDirQueryLog() throws Exception
	{
		File dir = folder.getRoot();
		File log = MainCmdTestSupport.copySample("cadir_query.log", dir);
		Files.write(log.toPath(), Arrays.asList("[1] 20170620.085636.100 3.2 UNBIND :"), StandardOpenOption.APPEND);
		MainCmdTestSupport.run(dir, "CADirQueryLogAnalysis", "cadir_query.log");
		String report = MainCmdTestSupport.readReport(dir, "CaDirQueryLogTransReport.txt");
		assertTransactions(report, 3, 30, 10, 50);
		assertFigures(report, "Not completed \\| 0\n", "\n2017-06-20 08:56:35\\.300 \\| 2 \\| 0\\.09\n");
	}

	/**
	 * SQLConnect calls of 100, 300 and 200 ms on three threads; times are given in microseconds.
	 */
	@Test
	public void odbcTraceLog() throws Exception
	{
		String report = runReport(folder.getRoot(), "ODBCTraceAnalysis", "odbc_odbctrace.out", "OdbcTraceLogTransReport");
		assertTransactions(report, 3, 200, 100, 300);
	}

	/**
	 * Operations of 1, 3, 2 and 2 s, two of them open at once on one connection; the connection
	 * lines and the UNBIND are no operations.
	 */
	@Test
	public void oracleLdapAccessLog() throws Exception
	{
		String report = runReport(folder.getRoot(), "OracleLdapAccessAnalysis", "oracle_access",
				"OracleLdapAccessLogTransReport");
		assertTransactions(report, 4, 2000, 1000, 3000);
	}
}
