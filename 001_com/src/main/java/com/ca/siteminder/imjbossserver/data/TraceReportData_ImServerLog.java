package com.ca.siteminder.imjbossserver.data;

import com.ca.siteminder.arcotflow.data.TraceReportData_ArcotFlow;
import com.ca.siteminder.imjbossserver.cmd.TraceLogReader_ImServerLog;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Report data for the identity server's server.log; the line format is fixed at construction and
 * kept across file reselection. The line format, its handling, the use of the bundled trace items
 * and the file sorting are those of TraceReportData_ArcotFlow; the names and file tests are this
 * log's.
 */
public class TraceReportData_ImServerLog extends TraceReportData_ArcotFlow {

    public TraceReportData_ImServerLog() {
		setDefaultLogFileName("server.log");
	}

	public TraceReportData newInstance() {
		return new TraceReportData_ImServerLog();
	}

	protected TraceLogReader getTraceLogReader_Internal() {
		return new TraceLogReader_ImServerLog();
	}

    // Example: prefix "run1_" with report "Daily" gives "run1_DailyImServerLogTransReport.txt" in
    // the report directory. A null or empty report adds nothing.
    public File getTextTimesLogFile(String report) { 
    	File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if ( report != null && report.length() > 0) { 
        	fileName = fileName + report; 
        }
        fileName = fileName + "ImServerLogTransReport.txt";
        return new File (reportDir, fileName );
    }

    public File getPDFReportFile(String report) {
    	File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if ( report != null && report.length() > 0) { 
        	fileName = fileName + report; 
        }
        fileName = fileName + "ImServerLogTransReport.pdf";
        return new File (reportDir, fileName );
    }
    
    public String getTraceItemName() {
    	return traceItemName;
    }
    public static final String traceItemName = "imServerLogTraceItem.properties";
    public File getReportPropertiesFile() {
    	File reportDir = getOrCreateReportDir();
    	return new File(reportDir, traceItemName+".txt");
    }
    
    // Accepts server.log and its rolled copies such as "server.log.2011-08-12".
    public boolean isValidFileForThisReader(File file) {
    	String name = file.getName();
    	if ( name.matches("server\\.log.*") ) return true;
    	return false;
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
