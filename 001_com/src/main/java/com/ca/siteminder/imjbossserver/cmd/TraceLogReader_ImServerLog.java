package com.ca.siteminder.imjbossserver.cmd;

import com.ca.siteminder.arcotflow.cmd.TraceLogReader_ArcotFlow;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

import java.io.BufferedReader;
import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the identity server's application-server log (server.log), whose entries look like
 * "2011-08-13 05:33:54,354 INFO  [category] (thread) message". An entry starts with its date and
 * takes the lines after it that do not (such as stack trace lines), its timestamp has the same
 * form and its line format is the same as in the log of TraceLogReader_ArcotFlow, so that reader
 * serves here; the file-name test and the split of an entry into fields are this log's.
 */
public class TraceLogReader_ImServerLog  extends TraceLogReader_ArcotFlow
{

    @Override
    protected TraceLogReader buildReader_Internal()
    {
        return new TraceLogReader_ImServerLog();
    }


    public TraceLogReader_ImServerLog()
    {
        super();
    }

    public TraceLogReader_ImServerLog(BufferedReader in)
    {
        super(in);
    }

    
    public TraceLogReader_ImServerLog(BufferedReader in, File file)
    {
        super(in, file);
    }
    public TraceLogReader_ImServerLog (File file)
    {
        super(file);
    }


    /**
     * Accepts server.log and its rolled copies such as "server.log.2011-08-12".
     */
    @Override
    public boolean isValidFileForThisReader(File file) 
    {
        String name = file.getName();

        if ( name.matches("server\\.log.*") )
        {
            return true;
        }
        return false;
    }


    /**
     * Groups: date, time, level, category, thread, message. Example:
     * "<date> <time> INFO  [ims.tmt.TaskSession] (http-8080-3) Task submitted" gives level
     * "INFO", category "ims.tmt.TaskSession", thread "http-8080-3" and message "Task submitted".
     */
    Pattern logLine = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}) (\\d{2}:\\d{2}:\\d{2},\\d{3}) (\\w+) +\\[(.+?)\\] \\((.+?)\\) (.*)$");


    @Override
    public SmTraceLine parseLine(String line)
    {
        Matcher match = logLine.matcher(line);
        if ( !match.find() )
        {
            System.out.println("Skipping line - Unabled to parse server.log line : "
                    + line);
            return null;
        }

        String dateStr = match.group(1);
        String timeStr = match.group(2);
        String timestampStr = dateStr + " " + timeStr;
        Date timeStamp = SmTraceLine.parseJBossLogTimeFormat(timestampStr);

        if ( timeStamp == null )
        {
            System.out.println("Skipping line - Unabled to parse timestamp in server.log line : "
                    + line);
            return null;
        }


        String logLevelStr = match.group(3);
        String logCategoryStr = match.group(4);
        String threadStr = match.group(5);
        String messageStr = match.group(6);

        SmTraceLine traceLine = new SmTraceLine();
        traceLine.setRawDataLine(line);
        // [TimeStamp][LogLevel][LogCategory][ThreadId][Pid][Tid][Message]
        traceLine.setFmt(getFmt());
        traceLine.putValue("TimeStamp", timestampStr );
        traceLine.putValue("LogLevel", logLevelStr);
        // The category is stored under the "SrcFile" key.
        traceLine.putValue("SrcFile", logCategoryStr);
        traceLine.putValue("ThreadId", threadStr);
        // No process id is available. The thread name fills both ThreadId and Tid.
        traceLine.putValue("Pid", "");
        traceLine.putValue("Tid", threadStr);
        traceLine.putValue("Message", messageStr);

        traceLine.setTimestamp(timeStamp);
        traceLine.setHasMilliSecTime(true);

        return traceLine;


    }

}
