/*
 * An empty subclass of DbTraceFileStmt_Base that inherits all of its behaviour.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.DbTraceFileStmt_Base;

public class DbTraceFileStmt extends DbTraceFileStmt_Base {

}
