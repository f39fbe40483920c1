package com.ca.siteminder.smasaagent.data;

import com.ca.siteminder.asaweblogic.data.TraceReportData_AsaWebLogicAgentLog;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Report data for the ASA WebSphere agent logs named SmWasAz.log or SmWasAz.log.<N>. The WebSphere
 * and the WebLogic agent write the same log, so this is the WebLogic agent's report data (default
 * log name, reader, fixed format kept across file selections, file-name tests and sorting) under
 * this agent's report names, trace items and file chooser filter.
 */
public class TraceReportData_AsaAgentLog extends TraceReportData_AsaWebLogicAgentLog
{

	public static final String traceItemName 	= "asaAgentTraceItem.properties" ;


	public TraceReportData newInstance() {
		return new TraceReportData_AsaAgentLog() ;
	}

	/**
	 * Report "Sum" gives <prefix>SumAsaAgentTransReport.txt; null or "" leaves it out.
	 */
	public File getTextTimesLogFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName =  getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "AsaAgentTransReport.txt" ;
		return new File(reportDir, fileName);
	}

	public File getPDFReportFile(String report)
	{
		File   reportDir = getOrCreateReportDir();
		String fileName = getReportNamePrefix() ;
		if (report != null && report.length() > 0)
			fileName += report ;
		fileName += "AsaAgentTransReport.pdf" ;
		return new File(reportDir, fileName);
	}

	@Override
	public String getTraceItemName()
	{
		return traceItemName ;
	}

	/**
	 * asaAgentTraceItem.properties.txt in the report directory.
	 */
	public  File getReportPropertiesFile()
	{
		File	reportDir = getOrCreateReportDir();
		return new File(reportDir, traceItemName + ".txt") ;
	}

	static ArrayList<FileFilter> defaultJFileChooserFilters = new ArrayList<FileFilter>() ;
	static {
		defaultJFileChooserFilters.add(new ExampleFileFilter("log", "Log Files" )) ;
	}

	public  ArrayList<FileFilter> getDefaultJFileChooserFilters() {
		return defaultJFileChooserFilters ;
	}

}
