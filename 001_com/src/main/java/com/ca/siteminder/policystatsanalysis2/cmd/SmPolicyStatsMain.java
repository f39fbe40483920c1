package com.ca.siteminder.policystatsanalysis2.cmd;

import com.ca.siteminder.policystatsanalysis2.data.TraceReportData_SmPsLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

/**
 * Trace main of the policy server's own log, smps.log (PolicyStatsAnalysis). Its count items chart
 * the statistics lines that the server writes into that log.
 */
public class SmPolicyStatsMain extends SmPolicyTraceMain_Abstract

{

    /**
     * Shared instance returned by getTraceMain; getNewTraceMain replaces it, so callers still
     * holding the old instance keep its old report data.
     */
    static SmPolicyStatsMain traceMain = new SmPolicyStatsMain(); 


    static public SmPolicyStatsMain getTraceMain()
    {
        return traceMain;
    }

    static public SmPolicyStatsMain getNewTraceMain()
    {
        traceMain = new SmPolicyStatsMain();
        return traceMain;
    }
    SmPolicyStatsMain()
    {
        init();
    }
    /**
     * Called from the constructor, so every instance starts with its own smps.log report data.
     */
    protected void init()
    {
        traceData = new TraceReportData_SmPsLog();
    }

    @Override
    public TraceLogReader getBufferedReader()
    {
        return traceData.getTraceLogReader();
    }

    @Override
    protected String getReportHeader()
    {
        return "Analysis of Policy Server SmPs Log Files";
    }


}
