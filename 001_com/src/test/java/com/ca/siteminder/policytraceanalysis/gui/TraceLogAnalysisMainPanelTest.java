package com.ca.siteminder.policytraceanalysis.gui;

import static org.junit.Assert.assertTrue;

import com.ca.siteminder.arcotflow.gui.ArcotFlowLogAnalysisMainFrame;
import com.ca.siteminder.l7ssglog.gui.LogAnalysisMainFrame_L7SSGLog;
import com.ca.siteminder.smanalysismain.cmd.MainCmdTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The analysis of the two screens, run through the screen's own code with no display.
 */
public class TraceLogAnalysisMainPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The sample holds three flows on two threads, of 400, 800 and 600 ms. The file chooser's
	 * filter lets the user into folders.
	 */
	@Test
	public void arcotFlowScreenReportsTheFlows() throws Exception
	{
		ArcotFlowLogAnalysisMainFrame frame = new ArcotFlowLogAnalysisMainFrame();
		String report = analyse(frame, "arcot_arcotfm.log");
		MainCmdTestSupport.assertTransactions(report, 3, 600, 400, 800);
		assertTrue(frame.traceData.getDefaultJFileChooserFilters().get(0).accept(folder.newFolder("logs")));
	}

	/**
	 * The sample holds three requests on two threads, of 100, 300 and 500 ms, one with a stack
	 * trace inside it.
	 */
	@Test
	public void l7ssgScreenReportsTheRequests() throws Exception
	{
		String report = analyse(new LogAnalysisMainFrame_L7SSGLog(), "l7_ssg_0_0.log");
		MainCmdTestSupport.assertTransactions(report, 3, 300, 100, 500);
	}

	/**
	 * Runs the screen's analysis of the sample, checks that the PDF report was written too, and
	 * returns the text report.
	 */
	String analyse(TraceLogAnalysisMainPanel_Abstract panel, String sample) throws Exception
	{
		ArrayList<File> files = new ArrayList<File>();
		files.add(MainCmdTestSupport.copySample(sample, folder.getRoot()));
		File textReport = panel.runAnalysis(files);

		assertTrue(panel.traceData.getPDFReportFile().length() > 0);
		return new String(Files.readAllBytes(textReport.toPath()), StandardCharsets.UTF_8);
	}
}
