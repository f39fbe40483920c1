package com.ca.siteminder.smanalysismain.cmd;

import static com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport.assertFigures;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line end to end for the policy server trace, and its error paths.
 */
public class PolicyTraceAnalysisTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reportsTheTransactionsOfTheTrace() throws Exception
	{
		File dir = folder.getRoot();
		MainCmdTestSupport.copySample("smtracedefault.log", dir);
		// IsProtected calls of 200, 100, 400 and 60 ms; only the 400 ms one is over the cutoff.
		MainCmdTestSupport.run(dir, "PolicyTraceAnalysis", "-c300", "-step:500", "smtracedefault.log");

		String report = MainCmdTestSupport.readReport(dir, "TransReport.txt");
		MainCmdTestSupport.assertTransactions(report, 4, 190, 60, 400);
		assertFigures(report, "Over grace time \\(300 ms\\) \\| 1\n", "Long Transactions : IsProtected",
				// Lines per 500 ms step, from the first line's time on.
				"22:08:05\\.100 \\| 4\n\\S+ 22:08:05\\.600 \\| 2\n\\S+ 22:08:06\\.100 \\| 1\n");
		assertTrue(new File(dir, "reports/TransReport.pdf").length() > 0);
		assertTrue(Arrays.asList(new File(dir, "reports/LongTransactions").list()).toString(),
				new File(dir, "reports/LongTransactions").list().length == 1);
	}

	@Test
	public void errorPathsPrintTheirMessageAndTheUsage() throws Exception
	{
		File dir = folder.getRoot();
		String usage = "Batch Usage is";

		String out = MainCmdTestSupport.runRaw();
		assertTrue(out, out.contains("No command specified") && out.contains(usage));
		out = MainCmdTestSupport.runRaw("Policy");
		assertTrue(out, out.contains("Unknown command : Policy") && out.contains(usage));
		out = MainCmdTestSupport.runRaw("Help");
		assertTrue(out, out.contains("OracleLdapAccessAnalysis") && out.contains("-cutoff:") && out.contains("Version v"));

		out = MainCmdTestSupport.run(dir, "PolicyTraceAnalysis", "missing.log");
		assertTrue(out, out.contains("missing.log does Not exist") && out.contains(usage));

		Files.write(new File(dir, "noheader.log").toPath(), Arrays.asList("no header line here"));
		out = MainCmdTestSupport.run(dir, "PolicyTraceAnalysis", "noheader.log");
		assertTrue(out, out.contains("Unable to find trace file format") && out.contains(usage));

		out = MainCmdTestSupport.run(dir, "PolicyTraceAnalysis");
		assertTrue(out, out.contains("No trace files selected") && out.contains(usage));

		Files.write(new File(dir, "empty.log").toPath(), Arrays.asList("[Date][PreciseTime][Pid][Tid][Message]"));
		out = MainCmdTestSupport.run(dir, "PolicyTraceAnalysis", "empty.log");
		assertTrue(out, out.contains("No trace record found in file") && out.contains(usage));

		// Without -y and with no console, a warning is answered no.
		Files.write(new File(dir, "nosrc.log").toPath(), Arrays.asList("[Date][PreciseTime][Pid][Tid][Message]",
				"[06/03/2011][22:08:05.100][4711][100][Dequeuing an IsProtected request]"));
		out = MainCmdTestSupport.runRaw("PolicyTraceAnalysis", "-d" + dir.getPath(), "nosrc.log");
		assertTrue(out, out.contains("[SrcFile] field is missing from trace") && out.contains(usage));
	}

	/**
	 * A trace with no header gets a map file whose titles are guessed from its lines: a numeric
	 * message is no thread id, and a short line stops nothing.
	 */
	@Test
	public void writesAMapFileForATraceWithNoHeader() throws Exception
	{
		File dir = folder.getRoot();
		Files.write(new File(dir, "t.log").toPath(), Arrays.asList(
				"[06/03/2011][22:08:05.100][4711][100][Sm_Server.cpp:410][CSmServer::ProcessRequest][Dequeuing a request]",
				"[06/03/2011][22:08:05.120][4711][100][SmAz.cpp:120][CSmAz::IsProtected][200]",
				"[06/03/2011][22:08:05.200][4711][100][SmAz.cpp:150][CSmAz::IsProtected][300]", "[06/03/2011]"));
		String out = MainCmdTestSupport.run(dir, "PolicyTraceAnalysis", "t.log");
		assertTrue(out, out.contains("Unable to find trace file format"));
		String map = new String(Files.readAllBytes(new File(dir, "map.txt").toPath()));
		assertTrue(map, map.startsWith("fmt=[Date][PreciseTime][Pid][Tid][SrcFile][Function][Message]\n"));
	}
}
