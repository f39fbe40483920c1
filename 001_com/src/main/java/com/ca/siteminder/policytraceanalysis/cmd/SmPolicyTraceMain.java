package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData_SmTraceLog;

/**
 * This is the main class that holds the data for 
 * SiteMinder policy server trace logs.
 * 
 */
public class SmPolicyTraceMain 
    extends SmPolicyTraceMain_Abstract
{

    /**
     * The shared instance is created when the class loads.
     */
    static SmPolicyTraceMain traceMain = new SmPolicyTraceMain();
    
    public SmPolicyTraceMain() {
        super();
        init();
    }

    protected void init() {
        traceData = new TraceReportData_SmTraceLog();
    }

    /**
     * getNewTraceMain replaces the shared traceMain with a new 
     * instance and returns it. 
     */
    public static SmPolicyTraceMain getNewTraceMain() {
        // References taken earlier keep pointing at the old instance.
        traceMain = new SmPolicyTraceMain();
        return traceMain;
    }

    /**
     * getTraceMain returns the shared traceMain instance. 
     */
    public static SmPolicyTraceMain getTraceMain() {
        return traceMain;
    }

    @Override
    public TraceLogReader getBufferedReader() {
        // Each call returns a new reader with no input attached.
        return new PolicyTraceLogReader();
    }

    @Override
    protected String getReportHeader() {
        return "Analysis of Siteminder Policy Server Trace Files";
    }
    
/* **************************************************
 * 
 * These methods are used to detect a log restart
 * 
 */
        
    String currentPid = null;
    @Override
    protected boolean checkForLogSpecificLogRestart(SmTraceLine line){
        // A restart is reported only when the pid changes: pids 100, 100, null, 200 report true
        // only at 200. The first non-null pid is recorded without a restart, and lines without a
        // pid are ignored.
        String newPid = line.getPid();
        if (currentPid == null){ currentPid = newPid; }
        else if (newPid == null || currentPid.equals(newPid)){ }
        else { currentPid = newPid; return true;} 
        
        return false;
    }

}
