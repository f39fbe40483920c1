/*
 * Describes how SDK agent trace logs are found and where their reports go. It names the default
 * log file, picks log files by name through regex and suffix tests, and builds report file paths
 * inside the report directory from the name prefix. It hands out class-wide filter lists that a
 * static block builds once. Reading is done by an agent trace log reader, and files are ordered by
 * the agent log file name comparator.
 */
package com.ca.siteminder.smsdkagent.data;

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

public class TraceReportData_SmSDKLog extends TraceReportData_Abstract implements TraceReportData {

	public TraceReportData_SmSDKLog() {
		// The static default is read here, so changing it before construction changes the default
		// for new instances.
		setDefaultLogFileName(defaultTraceLogFileName);
	}
	
	
	public TraceReportData newInstance() { 
		return new TraceReportData_SmSDKLog();
	}

	@Override
	protected TraceLogReader getTraceLogReader_Internal() {
		return new AgentTraceLogReader();
	}
	
	public static String defaultTraceLogFileName = "smsdkagentrace.log";
	
	public static final String traceItemName = "sdkAgentTraceItem.properties";

	public File getTextTimesLogFile() {
		return getTextTimesLogFile(null);
	}
	
	/**
	 * Joins the prefix, optional report text and a fixed suffix; with prefix "P" and report "X"
	 * the name is "PXSDKAgentTransReport.txt", while a null or empty report gives
	 * "PSDKAgentTransReport.txt".
	 */
	public File getTextTimesLogFile(String report) {
		File reportDir = getOrCreateReportDir();	
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0) fileName += report;
		fileName += "SDKAgentTransReport.txt";
		return(new File(reportDir,fileName));
	}

	public File getPDFReportFile() {
		return getPDFReportFile(null);
	}


	public File getPDFReportFile(String report) {
		File reportDir = getOrCreateReportDir();	
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0) fileName += report;
		fileName += "SDKAgentTransReport.pdf";
		return(new File(reportDir,fileName));
	}

	public String getTraceItemName() { 
		return traceItemName;
	}


	/**
	 * The file sits in the report directory and is named sdkAgentTraceItem.properties.txt.
	 */
	public File getReportPropertiesFile() {
		File reportDir = getOrCreateReportDir();
		return(new File(reportDir, traceItemName + ".txt"));
	}

	/**
	 * String.matches needs the whole name to fit, so smsdkagentrace.log and smsdkagentrace.log.7
	 * pass but smsdkagentrace.log.bak does not; the unescaped dots match any character.
	 */
	public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		if (name.matches("smsdkagentrace.log")) return(true);
		if (name.matches("smsdkagentrace.log")) return(true);
		if (name.matches("smsdkagentrace.log\\.\\d+")) return(true);
		if (name.matches("smsdkagentrace.log\\.\\d+")) return(true);
		return false;
	}
	
	public Comparator<File> getDefaultFileSortMethod() {
		return(SmTraceLine.getAgentLogFileNameComparator());
	}
	
	//  We declare the filters with the class and have methods to retrieve them.
	static class VersionStampedLogNameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.matches("smsdkagentrace.log\\.\\d+")) return(true);
			if (name.matches("smsdkagentrace.log\\.\\d+")) return(true);
			return(false);
		}
	}

	static class BaseLogNameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.matches("smsdkagentrace.log")) return(true);
			if (name.matches("smsdkagentrace.log")) return(true);
			return false;
		}		
	}
	
    // filters for JFileChooser
    
	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
	
	static {
		defaultFileNameFilters.add(new VersionStampedLogNameFilter());
		defaultFileNameFilters.add(new BaseLogNameFilter());
		defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
		defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter());
	};
	
	static class ChooserLogVersionFileFilter extends FileFilter {

		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			if (name.endsWith(".log")) return(true);
			// The digits are optional here, so a name such as trace.log. also passes.
			if (name.matches(".*\\.log\\.\\d*$")) return(true);
			return(false);
		}

		@Override
		public String getDescription() {
			return "log and log.<n> files";
		}
		
	}
	
	static class ChooserStdAgentLogVersionFileFilter extends FileFilter {

		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			// endsWith lets any prefix through, e.g. old_smsdkagentrace.log, while numbered files
			// must match the whole name.
			if (name.endsWith("smsdkagentrace.log")) return(true);
			if (name.endsWith("smsdkagentrace.log")) return(true);
			if (name.matches("smsdkagentrace\\.log\\.\\d+$")) return(true);
			if (name.matches("smsdkagentrace\\.log\\.\\d+$")) return(true);
			return(false);
		}

		@Override
		public String getDescription() {
			return("smsdkagentrace.log and .log.<n> files");
		}
		
	}

	
	/**
	 * Returns the static list itself, not a copy, so a caller's change reaches every instance.
	 */
	public ArrayList<FilenameFilter> getDefaultFileNameFilters () { 
		return(defaultFileNameFilters);
	}
	public ArrayList<FileFilter> getDefaultJFileChooserFilters () { 
		return(defaultJFileChooserFilters);
	}
	

}
