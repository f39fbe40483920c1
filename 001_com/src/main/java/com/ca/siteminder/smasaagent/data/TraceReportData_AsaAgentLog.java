package com.ca.siteminder.smasaagent.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.smasaagent.cmd.TraceLogReader_AsaAgentLog;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

/**
 * Report data for the ASA WebSphere agent logs named SmWasAz.log or SmWasAz.log.<N>. The logs
 * have no format line, so the reader's fixed format is set here and kept across file selections.
 */
public class TraceReportData_AsaAgentLog extends TraceReportData_Abstract implements TraceReportData
{

	public static final String traceItemName 	= "asaAgentTraceItem.properties" ;


	public TraceReportData_AsaAgentLog()
	{
		setDefaultLogFileName("SmWasAz.log");
		String fmtStr = TraceLogReader_AsaAgentLog.defaultFormat ;
		SmTraceLineFmt fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr) ;
		setTraceLineFmt(fmt);
	}


	public void init(TraceReportData newData) {
		super.init(newData);
		setTraceLineFmt(newData.getTraceLineFmt());
	}


	/**
	 * The format is saved before the base reset and put back after it.
	 */
	public void resetDataForNewFileSelection() {
		SmTraceLineFmt fmt = getTraceLineFmt();
		super.resetDataForNewFileSelection();
		setTraceLineFmt(fmt);
	}


	public TraceReportData newInstance() {
		return new TraceReportData_AsaAgentLog() ;
	}

	protected TraceLogReader getTraceLogReader_Internal()
	{
		TraceLogReader traceLineReader = new TraceLogReader_AsaAgentLog() ;
		return traceLineReader;
	}

	public File getTextTimesLogFile() { return getTextTimesLogFile(null); }

	/**
	 * Report "Sum" gives <prefix>SumAsaAgentTransReport.txt; null or "" leaves it out.
	 */
	public File getTextTimesLogFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName =  getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "AsaAgentTransReport.txt" ;
		return new File(reportDir, fileName);
	}

	public File getPDFReportFile() { return getPDFReportFile(null); }

	public File getPDFReportFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "AsaAgentTransReport.pdf" ;
		return new File(reportDir, fileName);
	}

	@Override
	public String getTraceItemName()
	{
		return traceItemName ;
	}

	/**
	 * asaAgentTraceItem.properties.txt in the report directory.
	 */
	public  File getReportPropertiesFile()
	{
		File	reportDir = getOrCreateReportDir();
		return new File(reportDir, traceItemName + ".txt") ;
	}

	/**
	 * Accepts names ending in SmWasAz.log, and the rotated SmWasAz.log.<N>.
	 */
	public boolean isValidFileForThisReader(File file) {
		return new VersionStampedLogNameFilter().accept(file.getParentFile(), file.getName()) ;
	}

	/**
	 * Sorts by the number at the end of the name: SmWasAz.log.2, SmWasAz.log.1, SmWasAz.log.
	 */
	public   Comparator<File> getDefaultFileSortMethod()
	{
		return SmTraceLine.getAgentLogFileNameComparator() ;
	}


	// Accepts names ending in SmWasAz.log and the rotated SmWasAz.log.<N> files.
	static class VersionStampedLogNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith("SmWasAz.log") || name.matches("SmWasAz.log\\.\\d+") ;
		}
	}

	// Accepts only names ending in SmWasAz.log.
	static class BaseLogNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith("SmWasAz.log") ;
		}
	}

	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>() ;
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>() ;
	static {
		defaultFileNameFilters.add(new VersionStampedLogNameFilter()) ;
		defaultFileNameFilters.add(new BaseLogNameFilter()) ;

		defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files" )) ;
	}

	public  ArrayList<FilenameFilter> getDefaultFileNameFilters() {
		return defaultFileNameFilters ;
	}

	public  ArrayList<FileFilter> getDefaultJFileChooserFilters() {
		return defaultJFileChooserFilters ;
	}

}
