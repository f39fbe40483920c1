/*
 * Configures trace-report data for Arcot flow manager logs: the default log file name, the
 * seven-field line format used by the shared report machinery, the reader that parses these logs,
 * and where report outputs are written. The line format is set in the constructor and carried
 * through init and resetDataForNewFileSelection, so it survives copying and file reselection.
 * Text, PDF and properties outputs all go into the directory returned by getOrCreateReportDir.
 * Static filter lists, filled once when the class loads, decide which file names are offered or
 * accepted as Arcot logs.
 */
package com.ca.siteminder.arcotflow.data;

import com.ca.siteminder.arcotflow.cmd.TraceLogReader_ArcotFlow;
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

@SuppressWarnings ("unused")
public class TraceReportData_ArcotFlow extends TraceReportData_Abstract implements TraceReportData {

    // Fields are listed in bracketed order, and the format string is parsed once per instance by
    // the JBoss server-log builder.
    public TraceReportData_ArcotFlow() {
		setDefaultLogFileName("arcotfm.log");
        String fmtStr = "[TimeStamp][LogLevel][LogCategory][ThreadId][Pid][Tid][Message]";
		SmTraceLineFmt fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr);
		setTraceLineFmt(fmt);

	}

	public void init(TraceReportData newData) {
		super.init(newData);
		// Copies the format from the source after super.init, so the copy parses lines the same
		// way newData does.
		setTraceLineFmt(newData.getTraceLineFmt());
	}

	public void resetDataForNewFileSelection() {
		// The current format is saved before the base reset and put back after it, so choosing new
		// files keeps the same line layout.
		SmTraceLineFmt fmt = getTraceLineFmt();
		super.resetDataForNewFileSelection();
		setTraceLineFmt(fmt);

	}

	public TraceReportData newInstance() {
		return new TraceReportData_ArcotFlow();
	}

	// Each call returns a new reader for Arcot flow logs.
	protected TraceLogReader getTraceLogReader_Internal() {
		return new TraceLogReader_ArcotFlow();
	}

	protected boolean isUseDefaultTransItemsPropertyFile() {
		return true;
	}

    public File getTextTimesLogFile() { return getTextTimesLogFile(null); }
   
    // Builds prefix + report + fixed suffix: prefix "r1_" and report "Auth" give
    // "r1_AuthArcotFMTransReport.txt", while a null or empty report gives
    // "r1_ArcotFMTransReport.txt". Getting the directory may create it.
    public File getTextTimesLogFile(String report) { 
    	File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if ( report != null && report.length() > 0) { 
        	fileName = fileName + report; 
        }
        fileName = fileName + "ArcotFMTransReport.txt";
        return new File (reportDir, fileName );
    }

    public File getPDFReportFile() { return getPDFReportFile(null); }
    // Same naming rule as getTextTimesLogFile, but with a .pdf suffix.
    public File getPDFReportFile(String report) {
    	File reportDir = getOrCreateReportDir();
        String fileName = getReportNamePrefix();
        if ( report != null && report.length() > 0) { 
        	fileName = fileName + report; 
        }
        fileName = fileName + "ArcotFMTransReport.pdf";
        return new File (reportDir, fileName );
    }
    
    public String getTraceItemName() {
    	return traceItemName;
    }
    public static final String traceItemName = "arcotFmTraceItem.properties";
    public File getReportPropertiesFile() {
    	File reportDir = getOrCreateReportDir();
    	// Yields arcotFmTraceItem.properties.txt inside the report directory.
    	return new File(reportDir, traceItemName+".txt");
    }
    
    // Accepts names ending in arcotfm.log, such as app-arcotfm.log, or whole names matching
    // arcotfm.*log, such as arcotfm_2.log. A name like arcotfm.log.1 fails both checks.
    public boolean isValidFileForThisReader(File file) {
    	String name = file.getName();
    	if ( name.endsWith("arcotfm.log") ) return true;
    	if ( name.matches("arcotfm.*log") ) return true;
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
    
    // Shared by every instance and returned without copying, so a caller that adds to the list
    // changes it for all.
    static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
    static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
    static {
        defaultFileNameFilters.add(new VersionStampedLogNameFilter());
        defaultFileNameFilters.add(new BaseLogNameFilter());
        defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter());
    }

    // Applies the same name rule as isValidFileForThisReader.
    static class VersionStampedLogNameFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
	    	if ( name.endsWith("arcotfm.log") ) return true;
	    	if ( name.matches("arcotfm.*log") ) return true;
	    	return false;
		}
    	
    }
    
    static class BaseLogNameFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
        	// matches requires the whole name to fit, and the unescaped dot stands for any single
        	// character.
        	if ( name.matches("arcotfm.log") ) return true;
	    	return false;
        }
        
    }
    
    static class ChooserLogVersionFileFilter extends FileFilter {

        @Override
        public boolean accept(File pathname) {
        	String name = pathname.getName();
            // Directories are accepted so the chooser can navigate into them, and any name ending
            // in .log passes the next check.
            if (pathname.isDirectory()) return true;
            if (name.endsWith(".log") ) return true;
            if (name.matches("arcotfm*.log") ) return true;
        	return false;
        }

        @Override
        public String getDescription() {
            return "log and *.log files";
        }
        
    }
         

}
