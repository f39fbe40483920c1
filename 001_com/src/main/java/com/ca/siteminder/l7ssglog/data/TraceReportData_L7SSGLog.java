/*
 * Configures report data for SSG gateway logs. The constructor sets a default log file name and a
 * bracketed field format, and getTraceLogReader_Internal supplies TraceLogReader_L7SSGLog to parse
 * the files. Text and PDF report files are placed in the report directory, named from the
 * report-name prefix, an optional report tag and a fixed suffix. Log files are picked by name
 * through isValidFileForThisReader, two FilenameFilters and one Swing chooser filter. The filters
 * sit in static lists that every instance shares and returns by reference.
 */
package com.ca.siteminder.l7ssglog.data;

import com.ca.siteminder.l7ssglog.cmd.TraceLogReader_L7SSGLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_L7SSGLog extends TraceReportData_Abstract implements TraceReportData {

	public TraceReportData_L7SSGLog() {
		setDefaultLogFileName("ssg_0_0.log");
		String fmtStr = "[TimeStamp][LogLevel][ThreadId][LogCategory][Pid][Tid][Message]"; 
		SmTraceLineFmt fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr);
		setTraceLineFmt(fmt);
	}
	
	/**
	 * Reapplies newData's line format after super.init, so this instance ends up with that format
	 * whatever super.init sets.
	 */
	public void init(TraceReportData newData) {
		super.init(newData);
		setTraceLineFmt(newData.getTraceLineFmt());
	}

	@Override
	public void resetDataForNewFileSelection() {
		// The format is saved before the superclass reset and restored after it, so choosing new
		// files keeps the current line format.
		SmTraceLineFmt fmt = getTraceLineFmt();
		super.resetDataForNewFileSelection();
		setTraceLineFmt(fmt);
	}

	@Override
	public TraceReportData newInstance() {
		return new TraceReportData_L7SSGLog();
	}

	protected TraceLogReader getTraceLogReader_Internal() {
		return new TraceLogReader_L7SSGLog();
	}

	@Override
	protected boolean isUseDefaultTransItemsPropertyFile() {
		return true;
	}

	public File getTextTimesLogFile() {
		return getTextTimesLogFile(null);
	}


	/**
	 * For prefix P and report "A" the name is "PAL7SSGLogTransReport.txt"; a null or empty report
	 * gives "PL7SSGLogTransReport.txt".
	 */
	public File getTextTimesLogFile(String report) {
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0) {
			fileName += report;
		}
		fileName += "L7SSGLogTransReport.txt";
		return new File(reportDir, fileName);
	}

	@Override
	public File getPDFReportFile() {
		return getPDFReportFile(null);
	}

	/**
	 * Same naming as the text file, with a .pdf suffix.
	 */
	public File getPDFReportFile(String report) {
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		if (report != null && report.length() > 0) {
			fileName += report;
		}
		fileName += "L7SSGLogTransReport.pdf";
		return new File(reportDir, fileName);
	}

	static public final String traceItemName = "l7ssgLogTraceItem.properties";

	@Override
	public String getTraceItemName() {
		return traceItemName;
	}

	@Override
	public File getReportPropertiesFile() {
		File reportDir = getOrCreateReportDir();
		// The file is named "l7ssgLogTraceItem.properties.txt", from traceItemName plus ".txt".
		return new File(reportDir, traceItemName + ".txt");
	}

	@Override
	public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		// endsWith accepts "ssg.log" itself or any name ending in it. In matches() the dots are
		// regex wildcards, so the whole name must start with ssg, end with log and be at least
		// seven characters long, such as ssg_0_0.log.
		if(name.endsWith("ssg.log")) return true;
		if(name.matches("ssg.*.log")) return true;
		return  false;
	}

	@Override
	public Comparator<File> getDefaultFileSortMethod() {
		return SmTraceLine.getAgentLogFileNameComparator();
	}

        /**
         * Shared by all instances and filled once by the static block below.
         */
        static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();

	static  {
            defaultFileNameFilters.add(new VersionStampedLogNameFilter());
            defaultFileNameFilters.add(new BaseLogNameFilter());
	}

	/**
	 * Applies the same two name tests as isValidFileForThisReader.
	 */
	static class VersionStampedLogNameFilter implements FilenameFilter {
	   	public boolean accept(File dir, String name) {
		    if(name.endsWith("ssg.log")) return true;
		    if(name.matches("ssg.*.log")) return true;
		    return  false;
	    }
	}

	static class BaseLogNameFilter implements FilenameFilter {

	   	public boolean accept(File dir, String name) {
		    // Matches names like ssg_0_0.log
		    if(name.matches("ssg_._.\\.log")) return true;
		    return  false;
	    }
	}

	@Override
	public ArrayList<FilenameFilter> getDefaultFileNameFilters() {
		return defaultFileNameFilters;
	}

	/**
	 * One chooser filter, shared by all instances.
	 */
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
	static {
		defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
	}

	static class ChooserLogVersionFileFilter extends FileFilter {
	    public boolean accept(File f) {
	    	String name = f.getName();
	    	// Directories are accepted so the chooser can open them. Files pass if the name ends
	    	// in .log or matches the pattern below.
	    	if (f.isDirectory()) return true;
	        if (name.endsWith(".log")) {
	            return true;
	        }
		    if(name.matches("ssg*.log")) return true;
		    return  false;
	    }

	    public String getDescription() {
	        return "log and *.log files";
	    }
	}

	@Override
	public ArrayList<FileFilter> getDefaultJFileChooserFilters() {
		return defaultJFileChooserFilters;
	}

}
