package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.TraceFile_Base;

/**
 * Adds nothing to TraceFile_Base, so every member is inherited.
 */
public class TraceFile extends TraceFile_Base {

}
