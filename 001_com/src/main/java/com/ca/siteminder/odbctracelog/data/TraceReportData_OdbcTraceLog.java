package com.ca.siteminder.odbctracelog.data;

import com.ca.siteminder.cadirquerylog.data.TraceReportData_CaDirQueryLog;
import com.ca.siteminder.odbctracelog.cmd.TraceLogReader_OdbcTraceLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Report data for ODBC trace logs named odbctrace.out or odbctrace<N>.out. The logs have no
 * format line, so the reader's fixed format is set here and kept across file selections, as for
 * the query logs of TraceReportData_CaDirQueryLog; the names, reader, format and file tests are
 * this log's.
 */
public class TraceReportData_OdbcTraceLog extends TraceReportData_CaDirQueryLog
{

	public static final String traceItemName 	= "odbcTraceLogTraceItem.properties" ;


	public TraceReportData_OdbcTraceLog()
	{
		super("odbctrace.out", SmTraceLineFmt.buildOdbcTraceLogFormat(TraceLogReader_OdbcTraceLog.default_Format)) ;
	}


	public TraceReportData newInstance() {
		return new TraceReportData_OdbcTraceLog() ;
	}

	protected TraceLogReader getTraceLogReader_Internal()
	{
		return new TraceLogReader_OdbcTraceLog();
	}

	/**
	 * Report "Sum" gives <prefix>SumOdbcTraceLogTransReport.txt; null or "" leaves it out.
	 */
	protected String getReportName()
	{
		return "OdbcTraceLogTransReport" ;
	}

	@Override
	public String getTraceItemName()
	{
		return traceItemName ;
	}

	/**
	 * The same name test as TraceLogReader_OdbcTraceLog.
	 */
	public boolean isValidFileForThisReader(File file) {
		return new TraceLogReader_OdbcTraceLog().isValidFileForThisReader(file) ;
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
