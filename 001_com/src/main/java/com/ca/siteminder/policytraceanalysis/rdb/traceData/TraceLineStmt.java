package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.TraceLineStmt_Base;

/**
 * Adds no members to TraceLineStmt_Base, so all behaviour is inherited.
 */
public class TraceLineStmt extends TraceLineStmt_Base {

}
