package com.ca.siteminder.fwsagenttraceanalysis.data;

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

/**
 * Report settings for Federation Web Services trace logs (FWSTrace.log and its rotated copies
 * FWSTrace.log.<n>): file names, name filters, sorting and the trace item properties.
 */
public class TraceReportData_FwsTrace extends TraceReportData_Abstract implements TraceReportData {

	public TraceReportData_FwsTrace() {
		setDefaultLogFileName("FWSTrace.log");
	}
	
	protected boolean isUseDefaultTransItemsPropertyFile() {
		return true;
	}


	/**
	 * Returns a new instance of this same class, with the same default log name.
	 */
	public TraceReportData newInstance() {
		return new TraceReportData_FwsTrace();
	}

	protected TraceLogReader getTraceLogReader_Internal() {
		return new AgentTraceLogReader();
	}
	
	public File getTextTimesLogFile() {
		return getTextTimesLogFile(null);
	}
	

	/**
	 * Naming example: with a prefix of "x_" and report "B" this gives
	 * "x_BFwsAgentTransReport.txt". A null or empty report leaves it out.
	 */
	public File getTextTimesLogFile(String report) {
		File reportDir = getOrCreateReportDir();	
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0) fileName += report;
		fileName += "FwsAgentTransReport.txt";
		return(new File(reportDir,fileName));
	}

	public File getPDFReportFile() {
		return getPDFReportFile(null);
	}

	public File getPDFReportFile(String report) {
		File reportDir = getOrCreateReportDir();	
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0) fileName += report;
		fileName += "FwsAgentTransReport.pdf";
		return(new File(reportDir,fileName));
	}

     public static final String traceItemName = "fwsAgentTraceItem.properties";
     public String getTraceItemName() { 
    	 return(traceItemName);
     }

	 /**
	  * Produces "fwsAgentTraceItem.properties.txt" inside the report directory.
	  */
	 public File getReportPropertiesFile() {
		File reportDir = getOrCreateReportDir();
		return(new File(reportDir, traceItemName + ".txt"));
	}
	 
	 /**
	  * The base name is checked with endsWith, so "x_FWSTrace.log" passes. Rotated names must
	  * match the whole name, as in "FWSTrace.log.2".
	  */
	 public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		if (name.endsWith("FWSTrace.log")) return(true);
		if (name.matches("FWSTrace.log\\.\\d+")) return(true);
		return false;
	}
	 
	public Comparator<File> getDefaultFileSortMethod() {
		return(SmTraceLine.getAgentLogFileNameComparator());
	}

	
	//  We declare the filters with the class and have methods to retrieve them.
	static class VersionStampedLogNameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.matches("FWSTrace.log\\.\\d+")) return(true);
			return(false);
		}
	}

	/**
	 * Accepts only the exact base name. Unlike isValidFileForThisReader, this rejects prefixed
	 * names.
	 */
	static class BaseLogNameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.matches("FWSTrace.log")) return(true);
			return false;
		}		
	}	
	
    // filters for JFileChooser
    
	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
	
	static {
		// Both lists are static and are shared by every instance through the getters. The chooser
		// filters are added in the order shown here.
		defaultFileNameFilters.add(new VersionStampedLogNameFilter());
		defaultFileNameFilters.add(new BaseLogNameFilter());
		defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files"));
		defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
		defaultJFileChooserFilters.add(new ChooserStdFwsLogVersionFileFilter());
	};
	
	
	static class ChooserLogVersionFileFilter extends FileFilter {

		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			if (name.endsWith(".log")) return(true);
			// "\\d*" allows zero digits, so a name ending in ".log." is accepted too.
			if (name.matches(".*\\.log\\.\\d*$")) return(true);
			return(false);
		}

		@Override
		public String getDescription() {
			return "log and log.<n> files";
		}
		
	}

	static class ChooserStdFwsLogVersionFileFilter extends FileFilter {

		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			// The base name is accepted with any prefix, while rotated files must match the whole
			// name, as in "FWSTrace.log.4".
			if (name.endsWith("FWSTrace.log")) return(true);
			if (name.matches("FWSTrace\\.log\\.\\d+$")) return(true);
			return(false);
		}

		@Override
		public String getDescription() {
			return("FWSTrace.log and .log.<n> files");
		}
	}
	
	public ArrayList<FilenameFilter> getDefaultFileNameFilters () { 
		return(defaultFileNameFilters);
	}
	public ArrayList<FileFilter> getDefaultJFileChooserFilters () { 
		return(defaultJFileChooserFilters);
	}
	

}
