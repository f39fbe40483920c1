package com.ca.siteminder.oracleldapaccesslog.data;

import com.ca.siteminder.cadirquerylog.data.TraceReportData_CaDirQueryLog;
import com.ca.siteminder.oracleldapaccesslog.cmd.TraceLogReader_OracleLdapAccessLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Report data for Oracle directory server access logs named access or access.<yyyyMMdd-HHmmss>.
 * The logs have no format line, so the reader's fixed format is set here and kept across file
 * selections, as for the query logs of TraceReportData_CaDirQueryLog; the names, reader, format
 * and file tests are this log's. The rotated files sort by their time stamp in the plain name
 * compare.
 */
public class TraceReportData_OracleLdapAccessLog extends TraceReportData_CaDirQueryLog
{

	public static final String traceItemName 	= "oracleLdapAccessLogTraceItem.properties" ;


	public TraceReportData_OracleLdapAccessLog()
	{
		super("access", SmTraceLineFmt.buildOracleLdapAccessLogFormat(TraceLogReader_OracleLdapAccessLog.default_Format)) ;
	}


	public TraceReportData newInstance() {
		return new TraceReportData_OracleLdapAccessLog() ;
	}

	protected TraceLogReader getTraceLogReader_Internal()
	{
		return new TraceLogReader_OracleLdapAccessLog();
	}

	/**
	 * Report "Sum" gives <prefix>SumOracleLdapAccessLogTransReport.txt; null or "" leaves it out.
	 */
	protected String getReportName()
	{
		return "OracleLdapAccessLogTransReport" ;
	}

	@Override
	public String getTraceItemName()
	{
		return traceItemName ;
	}

	/**
	 * The same name test as TraceLogReader_OracleLdapAccessLog.
	 */
	public boolean isValidFileForThisReader(File file) {
		return new TraceLogReader_OracleLdapAccessLog().isValidFileForThisReader(file) ;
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
