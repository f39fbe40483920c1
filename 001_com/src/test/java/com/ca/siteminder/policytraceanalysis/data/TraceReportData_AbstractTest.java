package com.ca.siteminder.policytraceanalysis.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.arcotflow.data.TraceReportData_ArcotFlow;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.util.Utils;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the base data class that a run depends on, through real data classes.
 */
public class TraceReportData_AbstractTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resetsKeepWhatTheRunSetsUpBeforeThem() throws Exception
	{
		// resetData runs before the format is looked for, so a fixed format and the settings stay.
		TraceReportData_ArcotFlow fixed = new TraceReportData_ArcotFlow();
		SmTraceLineFmt fmt = fixed.getTraceLineFmt();
		fixed.setGraceTime(5000);
		fixed.getTraceFiles().add(tmp.newFile("arcotfm.log"));
		fixed.resetData();
		assertSame(fmt, fixed.getTraceLineFmt());
		assertEquals(5000, fixed.getGraceTime());
		assertTrue(fixed.getTraceFiles().isEmpty());

		// The files are listed before resetDataForNewFileSelection, which drops a header format.
		TraceReportData_SmTraceLog data = new TraceReportData_SmTraceLog();
		data.setTraceLineFmt(new SmTraceLineFmt("[Date][PreciseTime][Pid][Tid][Message]"));
		data.getTraceFiles().add(tmp.newFile("smtracedefault.log"));
		data.resetDataForNewFileSelection();
		assertEquals(null, data.getTraceLineFmt());
		assertEquals(1, data.getTraceFiles().size());
	}

	@Test
	public void eachReaderIsNewAndCarriesTheFormat()
	{
		TraceReportData_SmTraceLog data = new TraceReportData_SmTraceLog();
		SmTraceLineFmt fmt = new SmTraceLineFmt("[Date][PreciseTime][Pid][Tid][Message]");
		data.setTraceLineFmt(fmt);
		TraceLogReader reader = data.getTraceLogReader();
		assertNotSame(reader, data.getTraceLogReader());
		assertSame(fmt, reader.getFmt());
		assertEquals("34", reader.parseLine("[06/11/2012][07:32:28.675][12][34][Login]").getValue("Tid"));
	}

	@Test
	public void reportNamePrefixIsFixedPerRun() throws Exception
	{
		TraceReportData_SmTraceLog data = new TraceReportData_SmTraceLog();
		data.setReportDir(tmp.getRoot());
		data.initRun();
		String text = data.getTextTimesLogFile().getName();
		Thread.sleep(1100);
		String pdf = data.getPDFReportFile().getName();
		assertTrue(text, text.matches("\\d{8}_\\d{6}_TransReport\\.txt"));
		assertEquals(text.replace(".txt", ".pdf"), pdf);

		data.setAddReportPrefix(false);
		data.initRun();
		assertEquals("TransReport.txt", data.getTextTimesLogFile().getName());
	}

	@Test
	public void workTmpGoesAndTheReportsStay() throws Exception
	{
		File runDir = tmp.getRoot();
		TraceReportData_SmTraceLog data = new TraceReportData_SmTraceLog();
		data.setInputDir(runDir);
		data.setReportDir(new File(runDir, "reports"));
		data.getOrCreateReportImageDir();

		// Every run deletes the work tmp directory, which must leave the reports alone.
		Utils.deleteDirectory(data.getOrCreateWorkTmpDir());
		assertTrue(data.getReportImageDir().isDirectory());

		// A user copy of the trace item properties in the report directory overrides the bundled one.
		FileWriter writer = new FileWriter(data.getReportPropertiesFile());
		writer.write("QuickScanFilter_Enabled=true\n");
		writer.close();
		assertEquals("true", data.getTraceItemProperties().getProperty("QuickScanFilter_Enabled"));
	}
}
