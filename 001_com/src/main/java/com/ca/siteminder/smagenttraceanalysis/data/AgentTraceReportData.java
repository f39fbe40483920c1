/*
 * Agent-specific report data: it names output files inside the report directory, supplies a fresh
 * instance and reader, and defines which file names count as agent trace logs. Report file names
 * are built as prefix, then an optional report name, then a fixed suffix. Two static filter lists
 * serve directory listing and the Swing file chooser, and files are sorted with SmTraceLine's
 * agent log file name comparator.
 */
package com.ca.siteminder.smagenttraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.smagenttraceanalysis.cmd.AgentTraceLogReader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class AgentTraceReportData extends TraceReportData_Abstract implements	TraceReportData 
{

	/**
	 * constructor
	 */
	public AgentTraceReportData()
	{
		super();
		// defaultTraceLogFileName is static and not final, so each instance takes whatever value
		// it holds at construction.
		setDefaultLogFileName(defaultTraceLogFileName);
	}
	
	@Override
	public TraceReportData newInstance() 
	{
		return new AgentTraceReportData();
	}
	
	@Override
	protected TraceLogReader getTraceLogReader_Internal()
	{
		return new AgentTraceLogReader();
	}

	public static String defaultTraceLogFileName= "WebAgentTrace.log";	// initial value, actual can change
	public static final String traceItemName = "agentTraceItem.properties";

	///////  File Management
	
	/** 
	 * Time log file location in default directory
	 */
	@Override
	public File getTextTimesLogFile()
	{
		// A null report gives prefix + "AgentTransReport.txt".
		return getTextTimesLogFile(null);
	}

	/**
	 * Time log file location
	 */
	@Override
	public File getTextTimesLogFile(String report) 
	{
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		// An empty report is treated like null; report "Daily" gives prefix +
		// "DailyAgentTransReport.txt".
		if (report != null && report.length() > 0)
			fileName += report;
		
		fileName +="AgentTransReport.txt";
		return new File(reportDir, fileName);
	}
	
	@Override 
	public File getPDFReportFile()
	{
		return getPDFReportFile(null);
	}
	
	@Override 
	public File getPDFReportFile(String report)
	{
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0)
			fileName += report;
		
		fileName +="AgentTransReport.pdf";
		return new File(reportDir, fileName);
	}
	
	@Override
	public String getTraceItemName() 
	{
		return traceItemName;
	}
	
	/**
	 * reportPropertiesFile name
	 */
	@Override
	public File getReportPropertiesFile() 
	{
		File reportDir = getOrCreateReportDir();
		// Resolves to "agentTraceItem.properties.txt" in the report directory.
		return new File(reportDir, traceItemName+".txt");
	}

	
	////// file handling

	@Override
	public boolean isValidFileForThisReader(File file)
	{
		String name = file.getName();
		// These patterns leave the dots unescaped, so "." matches any character, and matches must
		// cover the whole name. As a result "myWebAgentTrace.log" is rejected here, although
		// AgentTraceLogReader accepts it.
		if (name.matches("WebAgentTrace.log"))
			return true;
		if (name.matches("watrace.log"))
			return true;
		if (name.matches("WebAgentTrace.log\\.\\d+"))
			return true;
		if (name.matches("watrace.log\\.\\d+"))
			return true;

		return false;
	}

	@Override
	public Comparator<File> getDefaultFileSortMethod()
	{
		return SmTraceLine.getAgentLogFileNameComparator();
	}
	
	@Override
	public ArrayList<FilenameFilter> getDefaultFileNameFilters()	{ return defaultFileNameFilters; }

	@Override
	public ArrayList<FileFilter> getDefaultJFileChooserFilters() { return defaultJFileChooserFilters; }

	/**
	 * Static lists are shared by every instance, and the getters hand out the same mutable lists.
	 */
	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
	static {
		// Version-stamped names ("watrace.log.2") are listed before base names ("watrace.log").
		defaultFileNameFilters.add(new VersionStampedLogNameFilter());
		defaultFileNameFilters.add(new BaseLogNameFilter());

		defaultJFileChooserFilters.add( new ChooserLogVersionFileFilter());
		defaultJFileChooserFilters.add( new ChooserStdAgentLogVersionFileFilter());
	}

	static class VersionStampedLogNameFilter implements FilenameFilter
	{
		@Override public boolean accept(File dir, String name) 
		{
			if (name.matches("WebAgentTrace.log\\.\\d+"))
				return true;
			if (name.matches("watrace.log\\.\\d+"))
				return true;
			return false;
		}
	}

	static class BaseLogNameFilter implements FilenameFilter
	{
		@Override public boolean accept(File dir, String name) 
		{
			if (name.matches("WebAgentTrace.log"))
				return true;
			if (name.matches("watrace.log"))
				return true;
			return false;
		}
	}
	
	/**
	 * Finds names of all log files with .log or .log.<n> suffix
	 *
	 */
	static class ChooserLogVersionFileFilter extends FileFilter
	{
		@Override public boolean accept(File pathname) 
		{
			String name = pathname.getName();
			if (name.endsWith(".log"))
				return true;
			// \d* allows zero digits, so "x.log." is also accepted.
			if (name.matches(".*\\.log\\.\\d*$"))
				return true;
			
			return false;
		}

		@Override public String getDescription()
		{
			return "log and log.<n> files";
		}
		
	}

	/**
	 * Finds names of standard agent files WebAgentTrace.log.<n> suffix
	 *
	 */
	static class ChooserStdAgentLogVersionFileFilter extends FileFilter
	{
		@Override public boolean accept(File pathname) 
		{
			String name = pathname.getName();
			
			// Same rules as AgentTraceLogReader.isValidFileForThisReader: any prefix before the
			// base name, but an exact name for numbered files.
			if (name.endsWith("WebAgentTrace.log"))
				return true;
			
			if (name.endsWith("watrace.log"))
				return true;
			
			if (name.matches("WebAgentTrace\\.log\\.\\d+$"))
				return true;
			if (name.matches("watrace\\.log\\.\\d+$"))
				return true;

			return false;
		}

		@Override public String getDescription()
		{
			return "WebAgentTrace.log and .log.<n> files";
		}
	}

	
}
