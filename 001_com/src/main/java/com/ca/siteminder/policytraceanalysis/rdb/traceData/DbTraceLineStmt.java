package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.DbTraceLineStmt_Base;

/**
 * Adds no members of its own to DbTraceLineStmt_Base.
 */
public class DbTraceLineStmt extends DbTraceLineStmt_Base {

}
