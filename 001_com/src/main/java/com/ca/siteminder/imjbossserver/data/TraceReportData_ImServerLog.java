package com.ca.siteminder.imjbossserver.data;

import com.ca.siteminder.imjbossserver.cmd.TraceLogReader_ImServerLog;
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

/**
 * Report data for the identity server's server.log; the line format is fixed at construction and
 * kept across file reselection.
 */
public class TraceReportData_ImServerLog extends TraceReportData_Abstract implements TraceReportData {

    public TraceReportData_ImServerLog() {
		setDefaultLogFileName("server.log");
        String fmtStr = "[TimeStamp][LogLevel][LogCategory][ThreadId][Pid][Tid][Message]";
		SmTraceLineFmt fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr);
		setTraceLineFmt(fmt);

	}

	public void init(TraceReportData newData) {
		super.init(newData);
		setTraceLineFmt(newData.getTraceLineFmt());
	}

	// The format is saved before the base reset and put back after it, so a new file selection
	// keeps the current line layout.
	public void resetDataForNewFileSelection() {
		SmTraceLineFmt fmt = getTraceLineFmt();
		super.resetDataForNewFileSelection();
		setTraceLineFmt(fmt);

	}

	public TraceReportData newInstance() {
		return new TraceReportData_ImServerLog();
	}

	protected TraceLogReader getTraceLogReader_Internal() {
		TraceLogReader_ImServerLog traceLineReader = new TraceLogReader_ImServerLog();
		return traceLineReader;
	}

	protected boolean isUseDefaultTransItemsPropertyFile() {
		return true;
	}

    public File getTextTimesLogFile() { return getTextTimesLogFile(null); }
   
    // Example: prefix "run1_" with report "Daily" gives "run1_DailyImServerLogTransReport.txt" in
    // the report directory. A null or empty report adds nothing.
    public File getTextTimesLogFile(String report) { 
    	File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if ( report != null && report.length() > 0) { 
        	fileName = fileName + report; 
        }
        fileName = fileName + "ImServerLogTransReport.txt";
        File file = new File (reportDir, fileName );
        return file;
    }

    public File getPDFReportFile() { return getPDFReportFile(null); }
    public File getPDFReportFile(String report) {
    	File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if ( report != null && report.length() > 0) { 
        	fileName = fileName + report; 
        }
        fileName = fileName + "ImServerLogTransReport.pdf";
        File file = new File (reportDir, fileName );
        return file;
    }
    
    public String getTraceItemName() {
    	return traceItemName;
    }
    public static final String traceItemName = "imServerLogTraceItem.properties";
    public File getReportPropertiesFile() {
    	File reportDir = getOrCreateReportDir();
    	File file = new File(reportDir, traceItemName+".txt");
    	return file;
    }
    
    // Accepts server.log and its rolled copies such as "server.log.2011-08-12".
    public boolean isValidFileForThisReader(File file) {
    	String name = file.getName();
    	if ( name.matches("server\\.log.*") ) return true;
    	return false;
 }
 
 
 	public Comparator<File> getDefaultFileSortMethod() {
 		return SmTraceLine.getAgentLogFileNameComparator();
 	}
    
    public ArrayList<FilenameFilter> getDefaultFileNameFilters() {
        return defaultFileNameFilters;
    }

    public ArrayList<FileFilter> getDefaultJFileChooserFilters() {
        return defaultJFileChooserFilters;
    }
    
    static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
    static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
    static {
        defaultFileNameFilters.add(new VersionStampedLogNameFilter());
        defaultFileNameFilters.add(new BaseLogNameFilter());
    }

    // Same test as isValidFileForThisReader; it also admits rolled names.
    static class VersionStampedLogNameFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
	    	if ( name.matches("server\\.log.*") ) return true;
	    	return false;
		}
    	
    }
    
    // Whole-name match, so only the base log name passes here.
    static class BaseLogNameFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
        	if ( name.equals("server.log") ) return true;
	    	return false;
        }
        
    }

}
