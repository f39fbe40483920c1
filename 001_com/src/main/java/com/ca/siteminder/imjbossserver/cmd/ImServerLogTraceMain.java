package com.ca.siteminder.imjbossserver.cmd;

import com.ca.siteminder.imjbossserver.data.TraceReportData_ImServerLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

/**
 * Trace main of the identity server's application-server log (server.log).
 */
public class ImServerLogTraceMain extends SmPolicyTraceMain_Abstract
{

    /**
     * Shared instance; getNewTraceMain replaces it, so references obtained earlier keep the
     * previous report data.
     */
    static ImServerLogTraceMain traceMain = new ImServerLogTraceMain(); 


    public static ImServerLogTraceMain getTraceMain()
    {
        return traceMain;
    }

    public static ImServerLogTraceMain getNewTraceMain()
    {
        traceMain = new ImServerLogTraceMain();
        return traceMain;
    }
    ImServerLogTraceMain()
    {
        init();
    }
    protected void init()
    {
        traceData = new TraceReportData_ImServerLog();
    }

    @Override
    public TraceLogReader getBufferedReader()
    {
        return new TraceLogReader_ImServerLog();
    }

    @Override
    protected String getReportHeader()
    {
        return "Analysis of Identity Server Log Files";
    }
}
