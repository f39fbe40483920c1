/*
 * Adds nothing to DbTraceFileFactory_Base; every method comes from that class.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.DbTraceFileFactory_Base;

public class DbTraceFileFactory extends DbTraceFileFactory_Base {


}
