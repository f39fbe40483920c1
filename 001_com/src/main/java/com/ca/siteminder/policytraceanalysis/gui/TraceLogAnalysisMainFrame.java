package com.ca.siteminder.policytraceanalysis.gui;

/**
 * Holds the default policy server trace log name that the trace file name sorter places last.
 */
public class TraceLogAnalysisMainFrame {

	public static String defaultTraceLogFileName = "smtracedefault.log";
}
