/*
 * Reads Arcot flow log files, where each entry begins with a year-month-day date, and turns
 * entries into SmTraceLine objects. readNext joins following lines that don't start with a date
 * onto the current entry, looking ahead with mark/reset. It skips header and underline entries and
 * hands each entry of interest to parseLine. parseLine splits the entry with a regular expression
 * and fills the named fields. Entries that parseLine cannot read are skipped instead of ending the
 * read. findTimeStampInBuffer and findTimeStampInLine locate the first timestamp with
 * comma-separated milliseconds.
 */
package com.ca.siteminder.arcotflow.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceLogReader_ArcotFlow  extends TraceLogReader_Abstract
implements TraceLogReader 
{
    static Logger logger = Logger.getLogger(TraceLogReader_ArcotFlow.class.getName());


    @Override
    protected TraceLogReader buildReader_Internal()
    {
        return new TraceLogReader_ArcotFlow();
    }


    /**
     * Format given to each parsed line; getFmt builds the default seven-field format when this is
     * null.
     */
    SmTraceLineFmt fmt = null;
    @Override
    public void setFmt(String fmtStr)
    {
        // Header text found in the file replaces the format, built with the JBoss server-log
        // builder.
        fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr);

    }
    @Override
    public SmTraceLineFmt getFmt()
    {
        if ( fmt == null )
        {
            String fmtStr = "[TimeStamp][LogLevel][LogCategory][ThreadId][Pid][Tid][Message]";
            setFmt(fmtStr);
        }
        return fmt;
    }

    @Override
    public void setFmt( SmTraceLineFmt fmt )
    {
        this.fmt = fmt;
    }

    public TraceLogReader_ArcotFlow()
    {
        super();
    }

    public TraceLogReader_ArcotFlow(BufferedReader in)
    {
        super();
        init(in);
    }

    
    public TraceLogReader_ArcotFlow(BufferedReader in, File file)
    {
        super();
        init(in, file);
    }
    public TraceLogReader_ArcotFlow (File file)
    {
        super();
        init(file);
    }


    @Override
    public boolean isValidFileForThisReader(File file) 
    {
        String name = file.getName();

        if ( name.matches("arcotfm.log") )
        {
            return true;
        }
        // A name passes if it starts with "arcotfm" and ends in "log", such as "arcotfm_1.log".
        // "arcotfm.log.1" fails because the whole name must match.
        if ( name.matches("arcotfm.*log") )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Does nothing: no attributes are required and the listener is never called.
     */
    @Override
    public void checkForReqdAttributes(File file,
                                       CheckTraceFileEventListener listener)
    {
    }
    
    
    /**  
     * Read the next entry from the Arcot flow log.
     * - Lines that don't start with a date are appended to the entry before them.
     * - Skip format lines and underlines, and build the trace line
     * 
     *  @param in - the open stream BufferedReader
     * 
     *  @return the trace line, or null at the end of the stream
     */
    @Override
    public SmTraceLine readNext(BufferedReader in)
    {
        String line = null;
        try 
        {
            while ( true )
            {
                line = in.readLine();
                if ( line == null ) 
                {
                    // End of stream returns null at once, while an entry that fails to parse is
                    // only skipped.
                    return null;
                }
                // Marks before each look-ahead so reset returns to the start of the next dated
                // line. The 20000-character mark limit bounds one look-ahead line.
                in.mark(20000);
                String nextLine = in.readLine();
                Matcher match = null;
                while ( nextLine != null )
                {
                    // Concatenate lines until you get to the next log line
                    match = lineStartPattern.matcher(nextLine);
                    // lineStartPattern is anchored with ^, so this succeeds only when the line
                    // itself begins with a date, which marks a new entry.
                    if ( match.find() )
                    {
                        break;
                    }
                    // Continuation lines are joined with no space or newline between them.
                    line += nextLine;
                    in.mark(20000);
                    nextLine = in.readLine();
                }
                /* back up so the start of the next log line is read again */
                in.reset();

                if ( isFormatLine(line) ) 
                {
                    // 1) You've reached a header line
                    setFmt(line);
                    continue;
                }
                if ( isUnderLine(line) )
                {
                    continue;
                }
                // Entries not of interest fall through and the loop reads the next one.
                if ( isLineOfInterest(line) )
                {
                    // A null result means the layout or the timestamp did not fit; the entry is
                    // dropped and the loop moves on.
                    SmTraceLine traceLine = this.parseLine(line);
                    if ( traceLine == null )
                    {
                        continue;
                    }
                    traceLine.setTraceLineFile(file);
                    traceLine.setTraceLineSeqNum(incNumMessages());

                    return traceLine;
                }
            }
        }
        catch(SmTraceLine.SmTraceLineFormatException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            Utils.logException(e);
            throw new RuntimeException(e);
        }
    }


    // every line starts with a timestamp which is ok.
    Pattern timeStampPattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{3})");

    /**
     * Groups: date, time, thread, level, category, message. Example: "<date> <time> [worker-1]
     * INFO  com.x.Flow -> started" gives thread "worker-1", level "INFO", category "com.x.Flow"
     * and message "started". The category runs to the first " -> ".
     */
    Pattern logLine = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}) (\\d{2}:\\d{2}:\\d{2},\\d{3}) \\[(.+)\\] (\\w+) +(.+?) \\-\\> (.*)$");


    /**
     * Anchored so that only lines beginning with a date start a new entry in readNext.
     */
    Pattern lineStartPattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}");

    @Override
    public SmTraceLine parseLine(String line)
    {
        // groups: 1 date, 2 time, 3 thread, 4 log level, 5 log category, 6 message
        Matcher match = logLine.matcher(line);
        // find is not anchored, so the match may begin after leading text. Lines without the " ->
        // " separator or with another layout are reported on standard output and skipped.
        if ( !match.find() )
        {
            System.out.println("Skipping line - Unabled to parse server.log line : "
                    + line);
            return null;
        }

        String dateStr = match.group(1);
        String timeStr = match.group(2);
        String timestampStr = dateStr + " " + timeStr;
        // Date and time are rejoined with one space, keeping the comma before the milliseconds,
        // and that string is also stored as TimeStamp.
        Date timeStamp = SmTraceLine.parseJBossLogTimeFormat(timestampStr);

        if ( timeStamp == null )
        {
            System.out.println("Skipping line - Unabled to parse timestamp in server.log line : "
                    + line);
            return null;
        }


        String threadStr = match.group(3);
        String logLevelStr = match.group(4);
        String logCategoryStr = match.group(5);
        String messageStr = match.group(6);

        SmTraceLine traceLine = new SmTraceLine();
        traceLine.setRawDataLine(line);
        // [TimeStamp][LogLevel][LogCategory][ThreadId][Pid][Tid][Message]
        traceLine.setFmt(getFmt());
        traceLine.putValue("TimeStamp", timestampStr );
        traceLine.putValue("LogLevel", logLevelStr);
        // The log category is stored under the key SrcFile. The thread name fills both ThreadId
        // and Tid, while Pid is left empty.
        traceLine.putValue("SrcFile", logCategoryStr);
        traceLine.putValue("ThreadId", threadStr);
        traceLine.putValue("Pid", "");
        traceLine.putValue("Tid", threadStr);
        traceLine.putValue("Message", messageStr);

        traceLine.setTimestamp(timeStamp);
        // The timestamp includes the three-digit millisecond part, so the line is flagged as
        // having millisecond time.
        traceLine.setHasMilliSecTime(true);

        return traceLine;


    }

    @Override
    public Date findTimeStampInBuffer( BufferedReader in )
    {

        try
        {
            int i = 0;
            // Reads at most 100 lines and returns the first timestamp found. It returns null at
            // end of stream or after 100 lines without one. The lines read are consumed from the
            // reader.
            while ( i++ < 100 )
            {

                String line = in.readLine();
                if ( line == null )
                {
                    return null;
                }
                Date date = findTimeStampInLine(line);
                if ( date != null )
                {
                    return date;
                }
            }
            return null;
        }
        catch(IOException e)
        {
            // I/O errors are rethrown unchecked.
            throw new RuntimeException(e);
        }

    }


    @Override
    public Date findTimeStampInLine( String line )
    {

        // The pattern is unanchored, so the timestamp may sit anywhere in the line. The first
        // match is passed to parseJBossLogTimeFormat and its result is returned as is.
        Matcher match = timeStampPattern.matcher(line);
        if ( match.find() )
        {
            String timestampStr = match.group(1);
            return SmTraceLine.parseJBossLogTimeFormat(timestampStr);
        }
        return null;
    }
    


}
