package com.ca.siteminder.oracleldapaccesslog.data;

import com.ca.siteminder.oracleldapaccesslog.cmd.TraceLogReader_OracleLdapAccessLog;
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
 * Report data for Oracle directory server access logs named access or access.<yyyyMMdd-HHmmss>.
 * The logs have no format line, so the reader's fixed format is set here and kept across file
 * selections.
 */
public class TraceReportData_OracleLdapAccessLog extends TraceReportData_Abstract implements TraceReportData
{

	public static final String traceItemName 	= "oracleLdapAccessLogTraceItem.properties" ;


	public TraceReportData_OracleLdapAccessLog()
	{
		setDefaultLogFileName("access");
		String fmtStr = TraceLogReader_OracleLdapAccessLog.default_Format ;
		SmTraceLineFmt fmt = SmTraceLineFmt.buildOracleLdapAccessLogFormat(fmtStr) ;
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
		return new TraceReportData_OracleLdapAccessLog() ;
	}

	protected TraceLogReader getTraceLogReader_Internal()
	{
		TraceLogReader traceLineReader = new TraceLogReader_OracleLdapAccessLog() ;
		return traceLineReader;
	}

	public File getTextTimesLogFile() { return getTextTimesLogFile(null); }

	/**
	 * Report "Sum" gives <prefix>SumOracleLdapAccessLogTransReport.txt; null or "" leaves it out.
	 */
	public File getTextTimesLogFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName =  getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "OracleLdapAccessLogTransReport.txt" ;
		return new File(reportDir, fileName);
	}

	public File getPDFReportFile() { return getPDFReportFile(null); }

	public File getPDFReportFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "OracleLdapAccessLogTransReport.pdf" ;
		return new File(reportDir, fileName);
	}

	@Override
	public String getTraceItemName()
	{
		return traceItemName ;
	}

	/**
	 * oracleLdapAccessLogTraceItem.properties.txt in the report directory.
	 */
	public  File getReportPropertiesFile()
	{
		File	reportDir = getOrCreateReportDir();
		return new File(reportDir, traceItemName + ".txt") ;
	}

	/**
	 * The same name test as TraceLogReader_OracleLdapAccessLog.
	 */
	public boolean isValidFileForThisReader(File file) {
		return new TraceLogReader_OracleLdapAccessLog().isValidFileForThisReader(file) ;
	}

	/**
	 * A plain name compare, so the rotated files sort by their time stamp.
	 */
	public   Comparator<File> getDefaultFileSortMethod()
	{
		return SmTraceLine.getLogFileNameComparator() ;
	}


	// Accepts access and the rotated access.<yyyyMMdd-HHmmss> files.
	static class DateStampedLogNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.matches("access") || name.matches("access\\.\\d{8}-\\d{6}") ;
		}
	}

	// Accepts only the base name access.
	static class BaseLogNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.matches("access") ;
		}
	}

	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>() ;
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>() ;
	static {
		defaultFileNameFilters.add(new DateStampedLogNameFilter()) ;
		defaultFileNameFilters.add(new BaseLogNameFilter()) ;
	}

	public  ArrayList<FilenameFilter> getDefaultFileNameFilters() {
		return defaultFileNameFilters ;
	}

	public  ArrayList<FileFilter> getDefaultJFileChooserFilters() {
		return defaultJFileChooserFilters ;
	}

}
