package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.TraceFileStmt_Base;

/**
 * Inherits all statement behaviour from TraceFileStmt_Base without change.
 */
public class TraceFileStmt extends TraceFileStmt_Base {

}
