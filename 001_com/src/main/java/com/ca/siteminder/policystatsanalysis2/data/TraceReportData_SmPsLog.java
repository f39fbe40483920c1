package com.ca.siteminder.policystatsanalysis2.data;

import com.ca.siteminder.agentwwsii.data.TraceReportData_WWSILog;
import com.ca.siteminder.policystatsanalysis2.cmd.SmPsLogLineReader;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Report settings for the policy server log smps.log and its rotated copies smps_<n>.log: file
 * names, name filters and the fixed trace line format. The copying of the format in init, the
 * sorting (the rotated files by name, the current smps.log last) and the file chooser filters are
 * those of TraceReportData_WWSILog.
 */
public class TraceReportData_SmPsLog extends TraceReportData_WWSILog
{

    // [PidTid][DateTime][SrcFile][Message]
    static String fmtStr = SmPsLogLineReader.default_Format;


    public TraceReportData_SmPsLog()
    {
        // Read at construction; the field is static and not final, so a change affects only
        // instances built afterwards.
        setDefaultLogFileName(defaultTraceLogFileName);
        SmTraceLineFmt fmt = SmTraceLineFmt.buildSmPSLogFormat(fmtStr);
        setTraceLineFmt(fmt);

    }
    @Override
    public SmTraceLineFmt getTraceLineFmt()
    {
        // Rebuilt on demand if it was cleared or copied as null.
        if ( traceLineFmt == null )
        {
            SmTraceLineFmt fmt = SmTraceLineFmt.buildSmPSLogFormat(fmtStr);
            setTraceLineFmt(fmt);
        }
        return traceLineFmt;
    }


    
    @Override
    public  TraceReportData newInstance()
    {
        return new TraceReportData_SmPsLog();
    }

    @Override
    protected TraceLogReader getTraceLogReader_Internal()
    {
        return new SmPsLogLineReader();
    }

    static public  String defaultTraceLogFileName = "smps.log";
    static public final String traceItemName = "smpsReport.properties"; 



    @Override
    public File getTextTimesLogFile(String report)
    {
        File reportDir = getOrCreateReportDir();
    
        // Example: prefix "p" and report "Day1" give "pDay1SmPsLogStatsReport.txt". A null or
        // empty report adds nothing.
        String fileName = getReportNamePrefix();

        if ( (report != null) && (report.length() > 0) )
        {
            fileName += report;

        }

        fileName += "SmPsLogStatsReport.txt";
        return new File(reportDir, fileName);
    }

    @Override
    public File getPDFReportFile(String report)
    {
        File reportDir = getOrCreateReportDir();

        String fileName = getReportNamePrefix();

        if ( (report != null) && (report.length() > 0) )
        {
            fileName += report;

        }

        fileName += "SmPsLogStatsReport.pdf";
        return new File(reportDir, fileName);
    }

    @Override
    public String getTraceItemName()
    {
        return traceItemName;
    }
    @Override
    public File getReportPropertiesFile()
    {
        File reportDir = getOrCreateReportDir();

        // The name becomes "smpsReport.properties.txt".
        return new File(reportDir, traceItemName + ".txt");
    }
    
    
    
    
    @Override
    public boolean isValidFileForThisReader(File file) 
    {
        String name = file.getName();

        // Both checks must match the whole name; the second covers rotated names like
        // "smps_1302518215.log".
        if ( name.matches("smps.log") )
        {
            return true;
        }
        if ( name.matches("smps_.*\\.log") )
        {
            return true;
        }
        return false;
    }


    @Override
    public ArrayList<FilenameFilter> getDefaultFileNameFilters()
    {
        // This is the shared static list, so a caller that changes it changes it for every
        // instance.
        return defaultFileNameFilters;
    }

    static ArrayList<FilenameFilter> defaultFileNameFilters = 
        new ArrayList<FilenameFilter>();


    /**
     * Runs once at class load. Order in the list is fixed here.
     */
    static
    {
        defaultFileNameFilters.add(new TraceReportData_SmPsLog.VersionStampedLogNameFilter());
        defaultFileNameFilters.add(new TraceReportData_SmPsLog.BaseLogNameFilter());
    }


    static class VersionStampedLogNameFilter 
    implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            // Accepts rotated names such as "smps_1302518215.log".
            if ( name.matches("smps_.*\\.log") )
            {
                return true;
            }
            
            return false;
        }
    }
    static class BaseLogNameFilter
    implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            // Accepts only the base name, not rotated copies.
            if ( name.matches("smps.log") )
            {
                return true;
            }
            
            return false;
        }
    }

    
}
