/*
 * Describes one kind of trace log source to the report code. It supplies a PolicyTraceLogReader to
 * parse files and names the text, PDF and properties outputs inside the report directory. It also
 * decides which log files belong to it: isValidFileForThisReader and the chooser filter accept the
 * default name or the timestamped pattern, while two separate FilenameFilter objects in the shared
 * list each cover one of those cases. The filter lists are built once in the static initializer,
 * and every instance, including those made by newInstance, returns the same list objects.
 */
package com.ca.siteminder.policytraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.PolicyTraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_SmTraceLog extends TraceReportData_Abstract
		implements TraceReportData {

	/**
	 * Copies the static name into the inherited default when the object is built, so later changes
	 * to the field only reach instances built afterwards.
	 */
	public TraceReportData_SmTraceLog(){
		setDefaultLogFileName(defaultTraceLogFileName);
	}
	@Override
	public TraceReportData newInstance() {
		return new TraceReportData_SmTraceLog();
	}

	@Override
	protected TraceLogReader getTraceLogReader_Internal() {
		return new PolicyTraceLogReader ();
	}

	/**
	 * Mutable and public; BaseLogNameFilter reads it on every call, so a change here alters which
	 * names that filter accepts.
	 */
	public static String defaultTraceLogFileName = "smtracedefault.log";
	
	public static final String traceItemName = "traceItem.properties";
	@Override
	public String getTraceItemName() {
		return traceItemName;
	}
	
	@Override
	public File getTextTimesLogFile() {
		return getTextTimesLogFile(null);
	}
	@Override
	public File getTextTimesLogFile(String report) {
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		if( report != null && report.length() > 0 ){
			fileName = fileName + report;
		}
		fileName += "TransReport.txt";
		return new File(reportDir, fileName);
	}


	@Override
	public File getPDFReportFile() {
		return getPDFReportFile(null);
	}
	@Override
	public File getPDFReportFile(String report) {
		File reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix();
		if( report != null && report.length() > 0 ){
			fileName = fileName + report;
		}
		
		fileName += "TransReport.pdf";
		return new File(reportDir, fileName);
	}
	@Override
	public File getReportPropertiesFile() {
		File reportDir = getOrCreateReportDir();
		// Unlike the report files, this name ignores the report prefix, so all reports written to
		// one directory share a single properties file.
		String fileName = "traceItem.properties.txt";
		return new File(reportDir, fileName);
	}

	@Override
	public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		// Uses endsWith rather than equals, so a name such as "old_smtracedefault.log" is also
		// accepted.
		if( name.endsWith("smtracedefault.log") ) return true;
		// The pattern must match the whole name; the dot before "log" matches any character and
		// ".*" may be empty, so "smtracedefault_.log" also passes.
		boolean check = name.matches("smtracedefault_.*.log");
		if( check ) return true;
		return false;
	}
	@Override
	public Comparator<File> getDefaultFileSortMethod() {
		return SmTraceLine.getLogFileNameComparator();
	}
	

	@Override
	public ArrayList<FilenameFilter> getDefaultFileNameFilters() {
		return defaultFileNameFilters;
	}
	
	/**
	 * Filled only by the static initializer; the getter hands out this list itself, so a caller's
	 * change is seen by every instance.
	 */
	static ArrayList<FilenameFilter> defaultFileNameFilters = new ArrayList<FilenameFilter>();
	
	@Override
	public ArrayList<FileFilter> getDefaultJFileChooserFilters() {
		return defaultJFileChooserFilters;
	}
	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>();
	/**
	 * Accepts only the timestamped form and leaves the exact default name to BaseLogNameFilter, so
	 * together the pair covers both.
	 */
	static class TimeStampedLogNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			boolean result = name.matches("smtracedefault_.*.log");
			if( result ) return true;
			return false;
		}
		
	}
	static class BaseLogNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			// Exact, case-sensitive match against the current value of the static field.
			if ( name.equals(TraceReportData_SmTraceLog.defaultTraceLogFileName)  ) return true;
			return false;
		}
		
	}
	
	static class ChooserStdTraceLogVersionFileFilter extends FileFilter {

		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			// Directories pass so the chooser can still navigate into them.
			if( pathname.isDirectory() ) return true;
			if( name.endsWith("smtracedefault.log") ) return true;
			boolean check = name.matches("smtracedefault_.*.log");
			if( check ) return true;
			return false;
		}

		@Override
		public String getDescription() {
			return "Standard smtracedefault.log and timestamped log files";
		}
		
	}

	
	static{
		//Set the default file name filters
		defaultFileNameFilters.add( new TimeStampedLogNameFilter() );
		defaultFileNameFilters.add( new BaseLogNameFilter() );
		
		//Set the jfileChooserFilters
		defaultJFileChooserFilters.add( new ChooserStdTraceLogVersionFileFilter() );
	
	}

	
	
}
