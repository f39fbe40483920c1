package com.ca.siteminder.asaweblogic.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.smasaagent.cmd.TraceLogReader_AsaAgentLog;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

/**
 * Report data for agent logs named SmWasAz.log or SmWasAz.log.<N>. Files are read with
 * TraceLogReader_AsaAgentLog using that reader's default format.
 */
public class TraceReportData_AsaWebLogicAgentLog extends TraceReportData_Abstract implements TraceReportData
{

	public static final String traceItemName 	= "asaWebLogicTraceItem.properties" ;


	public TraceReportData_AsaWebLogicAgentLog()
	{
		setDefaultLogFileName("SmWasAz.log");
		String fmtStr = TraceLogReader_AsaAgentLog.defaultFormat ;
		SmTraceLineFmt fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr) ;
		setTraceLineFmt(fmt);
	}


    public void init(TraceReportData newData) {
        super.init(newData);
        // The line format is copied from newData after the base init, so this instance parses with
        // the same format as the source.
        setTraceLineFmt(newData.getTraceLineFmt());
    }


    public void resetDataForNewFileSelection() {
        // The current format is saved before the base reset and restored afterwards, so picking
        // new files keeps the format in use.
        SmTraceLineFmt fmt = getTraceLineFmt();
        super.resetDataForNewFileSelection();
        setTraceLineFmt(fmt);
    }




    /**
     * Returns a fresh instance with the default file name and format, not a copy of this one.
     */
    public TraceReportData newInstance() {
        return new TraceReportData_AsaWebLogicAgentLog() ;
    }

    /**
	 * used to get the file reader for this type
	 * @return
	 */
	protected TraceLogReader getTraceLogReader_Internal()
	{
		return new TraceLogReader_AsaAgentLog();
	}

	/**
	 * Used to get the text style report file for this type of trace report.
	 * The trace system can generate multiple types of reports.
	 *
	 * @return
	 */
	public File getTextTimesLogFile(String report)
	{
		File   reportDir = getOrCreateReportDir();

		// The name is prefix, then the optional report, then a fixed suffix. Report "Sum" gives
		// <prefix>SumAsaWebLogicAgentTransReport.txt; null or "" leaves the report part out.
		String fileName =  getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "AsaWebLogicAgentTransReport.txt" ;
		return new File(reportDir, fileName);
	}

	/**
	 *  Same as the normal one  ,
	 *
	 * @return
	 */
	public File getTextTimesLogFile()
	{
		return getTextTimesLogFile(null);
	}

	/**
	 * Used to get the pdf style report file for this type of trace report.
	 * The trace system can generate multiple types of reports.

	 * @return
	 */
	public File getPDFReportFile(String report)
	{
		File   reportDir = getOrCreateReportDir();

		// Same naming as the text report, but ending in .pdf.
		String fileName = getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "AsaWebLogicAgentTransReport.pdf" ;

		return new File(reportDir, fileName);
	}


	/**
	 *   Same as the normal one  ,
	 *
	 * @return
	 */
	public File getPDFReportFile()
	{
		return getPDFReportFile(null);
	}


	/**
	 * Used by UI to find the name assigned to this trace data configuration item.
	 * @return
	 */
	@Override
	public String getTraceItemName()
	{
		return traceItemName ;
	}


	/**
	 * used to get the properties file that contains the configuration for this trace item
	 * @return
	 */
	public  File getReportPropertiesFile()
	{
        File	reportDir = getOrCreateReportDir();
        // Resolves to asaWebLogicTraceItem.properties.txt inside the report directory, which is
        // created if absent.
        return new File(reportDir, traceItemName + ".txt") ;
	}


	/**
	 *  Used to see it the selected file is valid for this file reader instance.
	 * @param file
	 * @return
	 */
	public boolean isValidFileForThisReader(File file) {

		boolean valid = false ;
		String name = file.getName() ;

		// endsWith accepts any name ending in SmWasAz.log, including prefixed names. matches()
		// must cover the whole name, so rotated files need trailing digits, as in SmWasAz.log.12.
		if (name.endsWith("SmWasAz.log")) {
			valid = true ;
		} else if (name.matches("SmWasAz.log\\.\\d+" )) {
			valid = true ;
		}

		return valid ;
	}




	/**
	 * Used to get the Comparator that the list of selected files should be
	 * sorted by so that they can be read in log date order.
	 *
	 * @return
	 */
	public   Comparator<File> getDefaultFileSortMethod()
	{
		// Agent logs have a version number in their names and are easy to compare
		// Names like : /SmWasAz.log , /SmWasAz.log.1 , /SmWasAz.log.2345
		return SmTraceLine.getAgentLogFileNameComparator() ;
	}



	// Filters : parses to sort by numbers : SmWasAz.log , SmWasAz.log.28 , SmWasAz.log.9
	static class VersionStampedLogNameFilter implements FilenameFilter {
		/**
		 * Accepts the same names as isValidFileForThisReader.
		 */
		@Override
		public boolean accept(File dir, String name) {

			boolean match = false ;

			if (name.endsWith("SmWasAz.log")) {
				match = true ;
			} else if (name.matches("SmWasAz.log\\.\\d+" )) {
				match = true ;
			}
			return match ;
		}
	}


	/**
	 * Accepts only the base name of the log file : SmWasAz.log
	 * with no version numbers on the log files.
	 */
	static class BaseLogNameFilter implements FilenameFilter {
		/**
		 * Accepts only names ending in SmWasAz.log, so rotated SmWasAz.log.<N> files are rejected.
		 */
		@Override
		public boolean accept(File dir, String name) {

			boolean match = false ;

			if (name.endsWith("SmWasAz.log")) {
				match = true ;
			}

			return match ;
		}
	}

	/**
	 * Static lists shared by every instance. The getters return these same list objects, so a
	 * caller's change is seen everywhere.
	 */
	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>() ;
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>() ;
	static {
		// The versioned filter is added first and also accepts every name the base filter accepts.
		defaultFileNameFilters.add(new VersionStampedLogNameFilter()) ;
		defaultFileNameFilters.add(new BaseLogNameFilter()) ;

		// default filters for the file choosers.
		defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files" )) ;
		defaultJFileChooserFilters.add(new ChooserLogVersionFileFilter()) ;
		defaultJFileChooserFilters.add(new ChooserStdAgentLogVersionFileFilter()) ;

	}



	public  ArrayList<FilenameFilter> getDefaultFileNameFilters() {
		return defaultFileNameFilters ;
	}

	public  ArrayList<FileFilter> getDefaultJFileChooserFilters() {
		return defaultJFileChooserFilters ;
	}



	/**
	 * Used to filter the files for a JFileChooser , filtering so only the
	 * valid log files are seen. Add it with :
	 *    addChoosableFileFilter(filter);
	 *
	 */
	static class ChooserLogVersionFileFilter extends  FileFilter
	{

		/**
	     * Whether the given file is accepted by this filter.
	     * @param pathname is a pathname
	     * @return boolean
	     */
		public boolean accept(File pathname)
		{
			String name = pathname.getName() ;

			boolean match = false ;

			// Accepts any .log or .log.<digits> file, not only agent logs.
			if (name.endsWith(".log")) {
				match = true ;
			} else if (name.matches(".*\\.log\\.\\d+" )) {
				match = true ;
			}

			return match;
		}

		/**
		 * The description of this filter.
	     * @returns string
		 */

		public String getDescription()
		{
			return "log and log.<N> files" ;
		}
	}



	/**
	 * Used to filter the files for a JFileChooser , filtering so only the
	 * valid log files are seen. Add it with :
	 *    addChoosableFileFilter(filter);
	 *
	 */
	static class ChooserStdAgentLogVersionFileFilter extends  FileFilter
	{

		/**
	     * Whether the given file is accepted by this filter.
	     * @param pathname is a pathname
	     * @return boolean
	     */
		public boolean accept(File pathname)
		{
			String name = pathname.getName() ;

			boolean match = false ;

			// Same acceptance rule as isValidFileForThisReader.
			if (name.endsWith("SmWasAz.log")) {
				match = true ;
			} else if (name.matches("SmWasAz.log\\.\\d+" )) {
				match = true ;
			}

			return match;
		}

		/**
		 * The description of this filter.
	     * @returns string
		 */

		public String getDescription()
		{
			return "server.log and .log.<N> files" ;
		}
	}




}
