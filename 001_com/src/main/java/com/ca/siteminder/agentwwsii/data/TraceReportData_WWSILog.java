/*
 * Supplies the WWSI-specific settings for trace report data. These are the fixed entry format, the
 * reader to build (WWSILogLineReader), the names of report output files, and the filters that
 * decide which files count as WWSI logs. The format is set in the constructor and built again on
 * access when the field is null. init copies another instance's format after the base-class copy.
 * The filter lists are static, filled once in the static block and shared by every instance.
 */
package com.ca.siteminder.agentwwsii.data;

import com.ca.siteminder.agentwwsii.cmd.WWSILogLineReader;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData_Abstract;
import com.ca.siteminder.util.ExampleFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

public class TraceReportData_WWSILog extends TraceReportData_Abstract implements TraceReportData
{

    // [DateTimePidTid][Function][Message]
    static String fmtStr = "[DateTimePidTid][Function][Message]";


    public TraceReportData_WWSILog()
    {
        // defaultTraceLogFileName is a static field declared further down; static fields are
        // initialized at class load, so it already holds "wwsi.log" here.
        setDefaultLogFileName(defaultTraceLogFileName);
        SmTraceLineFmt fmt = SmTraceLineFmt.buildWWSILogFormat(fmtStr);
        setTraceLineFmt(fmt);

    }
    /**
     * Copy the data from another instance, including its trace line format.
     * 
     * @param newData
     */
    @Override
    public void init(TraceReportData newData)
    {
        super.init(newData);
        // Runs after super.init so the format taken from newData is the one kept.
        setTraceLineFmt(newData.getTraceLineFmt() );
    }

    @Override
    public SmTraceLineFmt getTraceLineFmt()
    {
        // Builds the default WWSI format when the field holds none.
        if ( traceLineFmt == null )
        {
            SmTraceLineFmt fmt = SmTraceLineFmt.buildWWSILogFormat(fmtStr);
            setTraceLineFmt(fmt);
        }
        return traceLineFmt;
    }


    
    @Override
    public  TraceReportData newInstance()
    {
        return new TraceReportData_WWSILog();
    }

    @Override
    protected TraceLogReader getTraceLogReader_Internal()
    {
        return new WWSILogLineReader();
    }

    /**
     * Not final, so other code can change the default name that later constructors pass on.
     */
    static public  String defaultTraceLogFileName = "wwsi.log";
    /**
     * Serves as the trace item name and, with ".txt" added, as the name of the report properties
     * file.
     */
    static public final String traceItemName = "wwsiReport.properties"; 



    @Override
    public File getTextTimesLogFile()
    {
        return getTextTimesLogFile(null);
    }


    @Override
    public File getTextTimesLogFile(String report)
    {
        File reportDir = getOrCreateReportDir();
    
        String fileName = getReportNamePrefix();

        // The name is prefix, then the optional report name, then a fixed suffix. For example,
        // report "Daily" gives <prefix>DailyWWSIAgentTraceReport.txt. A null or empty report is
        // left out.
        if ( (report != null) && (report.length() > 0) )
        {
            fileName += report;

        }

        fileName += "WWSIAgentTraceReport.txt";
        return new File(reportDir, fileName);
    }

    @Override
    public File getPDFReportFile()
    {
        return getPDFReportFile(null);
    }

    @Override
    public File getPDFReportFile(String report)
    {
        // Same naming as the text report, with a .pdf suffix in the same report directory.
        File reportDir = getOrCreateReportDir();

        String fileName = getReportNamePrefix();

        if ( (report != null) && (report.length() > 0) )
        {
            fileName += report;

        }

        fileName += "WWSIAgentTraceReport.pdf";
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

        return new File(reportDir, traceItemName + ".txt");
    }
    
    
    
    
    @Override
    public boolean isValidFileForThisReader(File file) 
    {
        String name = file.getName();

        // matches needs the whole name to fit, and each unescaped '.' stands for any one
        // character. So "wwsi.log" and "wwsi_2.log" pass, while "wwsi.log.1" fails both checks.
        if ( name.matches("wwsi.log") )
        {
            return true;
        }
        if ( name.matches("wwsi_.*.log") )
        {
            return true;
        }
        return false;
    }


    
    @Override
    public Comparator<File> getDefaultFileSortMethod()
    {
        return SmTraceLine.getSmPsLogFileNameComparator();
    }


    @Override
    public ArrayList<FilenameFilter> getDefaultFileNameFilters()
    {
        // Returns the shared static list itself, so a caller that changes it changes it for every
        // instance.
        return defaultFileNameFilters;
    }


    @Override
    public ArrayList<FileFilter> getDefaultJFileChooserFilters()
    {
        return defaultJFileChooserFilters;
    }

    static ArrayList<FilenameFilter> defaultFileNameFilters = 
        new ArrayList<FilenameFilter>();
    static ArrayList<FileFilter> defaultJFileChooserFilters = 
        new ArrayList<FileFilter>();


    /**
     * Runs once at class load, after both lists above exist, since static initializers run in
     * source order.
     */
    static
    {
        defaultFileNameFilters.add(new TraceReportData_WWSILog.VersionStampedLogNameFilter());
        defaultFileNameFilters.add(new TraceReportData_WWSILog.BaseLogNameFilter());

        defaultJFileChooserFilters.add(new ExampleFileFilter("log" , "Log Files"));
        defaultJFileChooserFilters.add(new TraceReportData_WWSILog.ChooserLogVersionFileFilter());
    }


    /**
     * Accepts rotated names such as "wwsi.log.3", meaning a dot and one or more digits after the
     * base name; plain "wwsi.log" is rejected.
     */
    static class VersionStampedLogNameFilter 
    implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            if ( name.matches("wwsi.log\\.\\d+") )
            {
                return true;
            }
    
            if ( name.matches("wwsi.log\\.\\d+") )
            {
                return true;
            }
            
            return false;
        }
    }
    /**
     * Accepts the base name "wwsi.log", where the unescaped dot also lets any one character stand
     * in its place.
     */
    static class BaseLogNameFilter
    implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            if ( name.matches("wwsi.log") )
            {
                return true;
            }
            if ( name.matches("wwsi.log") )
            {
                return true;
            }
            
            return false;
        }
    }
    /**
     * Lets a Swing file chooser show names ending in ".log", or ".log." followed by optional
     * digits, such as "wwsi.log" and "wwsi.log.12".
     */
    static class ChooserLogVersionFileFilter extends javax.swing.filechooser.FileFilter
    {
        @Override
        public boolean accept(File pathname)
        {
            String name = pathname.getName();
            if ( name.endsWith(".log") )
            {
                return true;
            }
            if ( name.matches(".*\\.log\\.\\d*$") )
            {
                return true;
            }
            return false;
        }

        @Override
        public String getDescription()
        {
            return "log and log.<n> files";
        }
    }

    
}
