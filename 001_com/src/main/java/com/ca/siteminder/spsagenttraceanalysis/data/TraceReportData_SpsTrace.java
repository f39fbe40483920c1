/*
 * Describes how Secure Proxy Server web agent trace logs are found and where their reports go.
 * Both WebAgentTrace.log and watrace.log names, with or without a numeric suffix, count as input.
 * Report paths are built inside the report directory from the name prefix. Filter lists are
 * class-wide, filled once in a static block and handed out as they are, and an agent trace log
 * reader does the reading.
 */
package com.ca.siteminder.spsagenttraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.smagenttraceanalysis.cmd.AgentTraceLogReader;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_SpsTrace extends TraceReportData_Abstract implements TraceReportData {

	public TraceReportData_SpsTrace() {
		// The default log name is fixed here rather than taken from a static field.
		setDefaultLogFileName("WebAgentTrace.log");
	}
	
	protected boolean isUseDefaultTransItemsPropertyFile() {
		return true;
	}


	public TraceReportData newInstance() {
		return new TraceReportData_SpsTrace();
	}

	protected TraceLogReader getTraceLogReader_Internal() {
		return new AgentTraceLogReader();
	}
	
	public File getTextTimesLogFile() {
		return getTextTimesLogFile(null);
	}
	

	/**
	 * With prefix "P" and report "X" the name becomes "PXSpsAgentTransReport.txt"; a null or empty
	 * report leaves "PSpsAgentTransReport.txt".
	 */
	public File getTextTimesLogFile(String report) {
		File reportDir = getOrCreateReportDir();	
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0) fileName += report;
		fileName += "SpsAgentTransReport.txt";
		return(new File(reportDir,fileName));
	}

	public File getPDFReportFile() {
		return getPDFReportFile(null);
	}

	public File getPDFReportFile(String report) {
		File reportDir = getOrCreateReportDir();	
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0) fileName += report;
		fileName += "SpsAgentTransReport.pdf";
		return(new File(reportDir,fileName));
	}

     public static final String traceItemName = "spsAgentTraceItem.properties";
     public String getTraceItemName() { 
    	 return(traceItemName);
     }

	 public File getReportPropertiesFile() {
		File reportDir = getOrCreateReportDir();
		// Named spsAgentTraceItem.properties.txt in the report directory.
		return(new File(reportDir, traceItemName + ".txt"));
	}
	 
	 /**
	  * Base names are tested with endsWith, so myWebAgentTrace.log passes, but numbered names must
	  * match whole, so watrace.log.2 passes and watrace.log.2.old does not.
	  */
	 public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		if (name.endsWith("WebAgentTrace.log")) return(true);
		if (name.endsWith("watrace.log")) return(true);
		if (name.matches("WebAgentTrace.log\\.\\d+")) return(true);
		if (name.matches("watrace.log\\.\\d+")) return(true);
		return false;
	}
	 
	public Comparator<File> getDefaultFileSortMethod() {
		return(SmTraceLine.getAgentLogFileNameComparator());
	}

	
	//  We declare the filters with the class and have methods to retrieve them.
	static class VersionStampedLogNameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.matches("WebAgentTrace.log\\.\\d+")) return(true);
			if (name.matches("watrace.log\\.\\d+")) return(true);
			return(false);
		}
	}

	static class BaseLogNameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.matches("WebAgentTrace.log")) return(true);
			if (name.matches("watrace.log")) return(true);
			return false;
		}		
	}	
	
    // filters for JFileChooser
    
	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
	
	static {
		defaultFileNameFilters.add(new VersionStampedLogNameFilter());
		defaultFileNameFilters.add(new BaseLogNameFilter());
		defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files"));
		defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
		defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter());
	};
	
	
	static class ChooserLogVersionFileFilter extends FileFilter {

		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			if (name.endsWith(".log")) return(true);
			// Digits after the last dot are optional, so x.log. also passes.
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
			// Either base name with any prefix passes; numbered names need the exact base name
			// before the digits.
			if (name.endsWith("WebAgentTrace.log")) return(true);
			if (name.endsWith("watrace.log")) return(true);
			if (name.matches("WebAgentTrace\\.log\\.\\d+$")) return(true);
			if (name.matches("watrace\\.log\\.\\d+$")) return(true);
			return(false);
		}

		@Override
		public String getDescription() {
			return("WebAgentTrace.log and .log.<n> files");
		}
	}
	
	/**
	 * Both getters give the shared static lists, not copies, so edits by a caller affect every
	 * instance.
	 */
	public ArrayList<FilenameFilter> getDefaultFileNameFilters () { 
		return(defaultFileNameFilters);
	}
	public ArrayList<FileFilter> getDefaultJFileChooserFilters () { 
		return(defaultJFileChooserFilters);
	}
	

}
