/*
 * Adds no members to DbTraceFile_Base, so all behaviour is inherited.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.DbTraceFile_Base;

public class DbTraceFile extends DbTraceFile_Base {

}
