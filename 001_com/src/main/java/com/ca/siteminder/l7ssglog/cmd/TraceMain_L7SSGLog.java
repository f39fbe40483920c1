package com.ca.siteminder.l7ssglog.cmd;

import com.ca.siteminder.l7ssglog.data.TraceReportData_L7SSGLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

/**
 * Trace main of the API gateway log (ssg_0_0.log).
 */
public class TraceMain_L7SSGLog extends SmPolicyTraceMain_Abstract
{

    /**
     * Shared instance; getNewTraceMain replaces it, so references obtained earlier keep the
     * previous report data.
     */
    static TraceMain_L7SSGLog traceMain = new TraceMain_L7SSGLog(); 


    public static TraceMain_L7SSGLog getTraceMain()
    {
        return traceMain;
    }

    public static TraceMain_L7SSGLog getNewTraceMain()
    {
        traceMain = new TraceMain_L7SSGLog();
        return traceMain;
    }
    TraceMain_L7SSGLog()
    {
        init();
    }
    protected void init()
    {
        traceData = new TraceReportData_L7SSGLog();
    }

    @Override
    public TraceLogReader getBufferedReader()
    {
        return new TraceLogReader_L7SSGLog();
    }

    @Override
    protected String getReportHeader()
    {
        return "Analysis of API Gateway SSG Log Files";
    }
}
