package com.ca.siteminder.cadirquerylog.data;

import com.ca.siteminder.cadirquerylog.cmd.TraceLogReader_CaDirQueryLog;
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
 * Report data for CA Directory query logs named query.log or query.log.<yyyy-MM-dd>. The logs
 * have no format line, so the reader's fixed format is set here and kept across file selections.
 * Other logs without a format line extend it with their own log name, reader, format, report
 * name, trace items and file tests.
 */
public class TraceReportData_CaDirQueryLog extends TraceReportData_Abstract implements TraceReportData
{

	public static final String traceItemName 	= "caDirQueryLogTraceItem.properties" ;


	public TraceReportData_CaDirQueryLog()
	{
		this("query.log", SmTraceLineFmt.buildCADirQueryLogFormat(TraceLogReader_CaDirQueryLog.default_Format)) ;
	}


	/**
	 * @param defaultLogFileName	The log type's default log file name
	 * @param fmt					Its reader's fixed format
	 */
	protected TraceReportData_CaDirQueryLog(String defaultLogFileName, SmTraceLineFmt fmt)
	{
		setDefaultLogFileName(defaultLogFileName);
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
		return new TraceReportData_CaDirQueryLog() ;
	}

	protected TraceLogReader getTraceLogReader_Internal()
	{
		return new TraceLogReader_CaDirQueryLog();
	}

	/**
	 * The end of the report file names, before .txt or .pdf.
	 */
	protected String getReportName()
	{
		return "CaDirQueryLogTransReport" ;
	}

	public File getTextTimesLogFile() { return getTextTimesLogFile(null); }

	/**
	 * Report "Sum" gives <prefix>SumCaDirQueryLogTransReport.txt; null or "" leaves it out.
	 */
	public File getTextTimesLogFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName =  getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += getReportName() + ".txt" ;
		return new File(reportDir, fileName);
	}

	public File getPDFReportFile() { return getPDFReportFile(null); }

	public File getPDFReportFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += getReportName() + ".pdf" ;
		return new File(reportDir, fileName);
	}

	@Override
	public String getTraceItemName()
	{
		return traceItemName ;
	}

	/**
	 * The trace item name plus .txt in the report directory: caDirQueryLogTraceItem.properties.txt
	 * here.
	 */
	public  File getReportPropertiesFile()
	{
		File	reportDir = getOrCreateReportDir();
		return new File(reportDir, getTraceItemName() + ".txt") ;
	}

	/**
	 * The same name test as TraceLogReader_CaDirQueryLog.
	 */
	public boolean isValidFileForThisReader(File file) {
		return new TraceLogReader_CaDirQueryLog().isValidFileForThisReader(file) ;
	}

	/**
	 * A plain name compare, so the dated files sort by their date suffix.
	 */
	public   Comparator<File> getDefaultFileSortMethod()
	{
		return SmTraceLine.getLogFileNameComparator() ;
	}


	// Accepts query.log and the dated query.log.<yyyy-MM-dd> files.
	static class DateStampedLogNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.matches("query.log") || name.matches("query.log.\\d{4}-\\d{2}-\\d{2}") ;
		}
	}

	// Accepts only the base name query.log.
	static class BaseLogNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.matches("query.log") ;
		}
	}

	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>() ;
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>() ;
	static {
		defaultFileNameFilters.add(new DateStampedLogNameFilter()) ;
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
