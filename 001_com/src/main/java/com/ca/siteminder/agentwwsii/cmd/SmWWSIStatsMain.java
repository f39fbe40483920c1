/*
 * Holds a shared main object for WWSI log analysis. A static instance exists from class load, and
 * getNewTraceMain replaces it. Each instance builds a TraceReportData_WWSILog, and that data
 * object supplies the reader used for the trace lines.
 */
package com.ca.siteminder.agentwwsii.cmd;

import com.ca.siteminder.agentwwsii.data.TraceReportData_WWSILog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class SmWWSIStatsMain extends SmPolicyTraceMain_Abstract

{

    static SmWWSIStatsMain traceMain = new SmWWSIStatsMain(); 


    static public SmWWSIStatsMain getTraceMain()
    {
        return traceMain;
    }

    /**
     * Replaces the shared instance, so later getTraceMain calls return this fresh one with its own
     * new report data.
     */
    static public SmWWSIStatsMain getNewTraceMain()
    {
        traceMain = new SmWWSIStatsMain();
        return traceMain;
    }
    SmWWSIStatsMain()
    {
        init();
    }
    protected void init()
    {
        traceData = new TraceReportData_WWSILog();
    }

    @Override
    public TraceLogReader getBufferedReader()
    {
        return traceData.getTraceLogReader();
    }

    @Override
    protected String getReportHeader()
    {
        return "Analysis of Siteminder Policy Server SmPs Log Files";
    }


}
