package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.util.ProgressTracker;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The trace main of one log type: its report data, its trace-item properties, the storage of
 * its counters and the steps of a run.
 */
public interface SmTraceMainInterface
{
	/**
	 * Where the counters keep their per-tick data.
	 */
	public static enum StoreType { STORETYPE_Memory, STORETYPE_Disk, STORETYPE_Rdb }

	TraceReportData getTraceData();
	RuntimeProperties getTraceItemProperties();
	boolean isHasMilliSecTime();
	StoreType getStoreType();
	TraceDataDBConnection getRdb();

	/**
	 * Writes one indented trace line.
	 * @return The indent level for the next line
	 */
	int writeTrace(int indentLevel, PrintWriter writer, SmTraceLine traceLine);
	void addFilters2(ArrayList<SmLineMatcher> newFilterItemPatterns);

	boolean isDataExtractComplete();
	void clearPreviousRun();
	void setProgressMonitor(ProgressTracker progressMonitor);
	void processTraceFiles();
	void printReports();
}
