/*
 * Holds a shared main object for Arcot flow log analysis. A static instance exists from class
 * load, getNewTraceMain replaces it, and each instance holds a TraceReportData_ArcotFlow.
 * getBufferedReader builds a new TraceLogReader_ArcotFlow on each call instead of asking the
 * report data for one.
 */
package com.ca.siteminder.arcotflow.cmd;

import com.ca.siteminder.arcotflow.data.TraceReportData_ArcotFlow;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

public class ArcotFlowLogTraceMain extends SmPolicyTraceMain_Abstract
{

    static ArcotFlowLogTraceMain traceMain = new ArcotFlowLogTraceMain(); 


    public static ArcotFlowLogTraceMain getTraceMain()
    {
        return traceMain;
    }

    public static ArcotFlowLogTraceMain getNewTraceMain()
    {
        traceMain = new ArcotFlowLogTraceMain();
        return traceMain;
    }
    ArcotFlowLogTraceMain()
    {
        init();
    }
    protected void init()
    {
        traceData = new TraceReportData_ArcotFlow();
    }

    @Override
    public TraceLogReader getBufferedReader()
    {
        return new TraceLogReader_ArcotFlow();
    }

    @Override
    protected String getReportHeader()
    {
        return "Analysis of Arcot FLow Trace Log Files";
    }
}
