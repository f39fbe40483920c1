package com.ca.siteminder.odbctracelog.data;

import com.ca.siteminder.odbctracelog.cmd.TraceLogReader_OdbcTraceLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

/**
 * Report data for ODBC trace logs named odbctrace.out or odbctrace<N>.out. The logs have no
 * format line, so the reader's fixed format is set here and kept across file selections.
 */
public class TraceReportData_OdbcTraceLog extends TraceReportData_Abstract implements TraceReportData
{

	public static final String traceItemName 	= "odbcTraceLogTraceItem.properties" ;


	public TraceReportData_OdbcTraceLog()
	{
		setDefaultLogFileName("odbctrace.out");
		String fmtStr = TraceLogReader_OdbcTraceLog.default_Format ;
		SmTraceLineFmt fmt = SmTraceLineFmt.buildOdbcTraceLogFormat(fmtStr) ;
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
		return new TraceReportData_OdbcTraceLog() ;
	}

	protected TraceLogReader getTraceLogReader_Internal()
	{
		TraceLogReader traceLineReader = new TraceLogReader_OdbcTraceLog() ;
		return traceLineReader;
	}

	public File getTextTimesLogFile() { return getTextTimesLogFile(null); }

	/**
	 * Report "Sum" gives <prefix>SumOdbcTraceLogTransReport.txt; null or "" leaves it out.
	 */
	public File getTextTimesLogFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName =  getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "OdbcTraceLogTransReport.txt" ;
		return new File(reportDir, fileName);
	}

	public File getPDFReportFile() { return getPDFReportFile(null); }

	public File getPDFReportFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "OdbcTraceLogTransReport.pdf" ;
		return new File(reportDir, fileName);
	}

	@Override
	public String getTraceItemName()
	{
		return traceItemName ;
	}

	/**
	 * odbcTraceLogTraceItem.properties.txt in the report directory.
	 */
	public  File getReportPropertiesFile()
	{
		File	reportDir = getOrCreateReportDir();
		return new File(reportDir, traceItemName + ".txt") ;
	}

	/**
	 * The same name test as TraceLogReader_OdbcTraceLog.
	 */
	public boolean isValidFileForThisReader(File file) {
		return new TraceLogReader_OdbcTraceLog().isValidFileForThisReader(file) ;
	}

	/**
	 * A plain name compare.
	 */
	public   Comparator<File> getDefaultFileSortMethod()
	{
		return SmTraceLine.getLogFileNameComparator() ;
	}


	// Accepts odbctrace.out and the numbered odbctrace<N>.out files.
	static class NumberedLogNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.matches("odbctrace.out") || name.matches("odbctrace\\d+.out") ;
		}
	}

	// Accepts only the base name odbctrace.out.
	static class BaseLogNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.matches("odbctrace.out") ;
		}
	}

	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>() ;
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>() ;
	static {
		defaultFileNameFilters.add(new NumberedLogNameFilter()) ;
		defaultFileNameFilters.add(new BaseLogNameFilter()) ;

		defaultJFileChooserFilters.add(new ExampleFileFilter("out", "ODBC Trace Files" )) ;
	}

	public  ArrayList<FilenameFilter> getDefaultFileNameFilters() {
		return defaultFileNameFilters ;
	}

	public  ArrayList<FileFilter> getDefaultJFileChooserFilters() {
		return defaultJFileChooserFilters ;
	}

}
