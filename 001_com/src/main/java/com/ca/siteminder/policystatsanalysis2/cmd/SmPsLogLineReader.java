package com.ca.siteminder.policystatsanalysis2.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the policy server log smps.log. An entry is "[pid/tid][EEE MMM d yyyy HH:mm:ss][...]
 * message": the pid/tid and date time fields come first, any number of further bracketed fields
 * may follow (the first one is kept as SrcFile), and the rest of the line is the message. The
 * message keeps its leading space, which the statistics parsing of CountTraceItem expects.
 */
public class SmPsLogLineReader extends TraceLogReader_Abstract implements TraceLogReader
{
    /**
     * The fixed format of every entry; the smps.log has no header line.
     */
    public static final String default_Format = "[PidTid][DateTime][SrcFile][Message]";

    /**
     * Group 1 is pid/tid, group 2 the date time, group 3 the further bracketed fields and group 4
     * the message.
     */
    static Pattern linePattern = Pattern.compile(
            "^\\[(\\d+/\\d+)\\]\\[(\\w{3} \\w{3} \\d{1,2} \\d{4} \\d{2}:\\d{2}:\\d{2})\\]((?:\\[[^\\]]*\\])*)(.*)$");

    
    @Override
    protected TraceLogReader buildReader_Internal()
    {
        return new SmPsLogLineReader();
    }

    SmTraceLineFmt fmt = null;
    @Override
    public void setFmt(String fmtStr)
    {
        // the smps.log always uses the fixed format, whatever the header says
        fmt = SmTraceLineFmt.buildSmPSLogFormat(default_Format);

    }
    @Override
    public SmTraceLineFmt getFmt()
    {
        if ( fmt == null )
        {
            fmt = SmTraceLineFmt.buildSmPSLogFormat(default_Format);
        }
        return fmt;
    }
    @Override
    public void setFmt( SmTraceLineFmt fmt )
    {
        this.fmt = fmt;
    }


    public SmPsLogLineReader()
    {
        super();
    }


    @Override
    public boolean isValidFileForThisReader(File file) 
    {
        String name = file.getName();

        // matches() must cover the whole name, so "smps.log" and "smps_1.log" are accepted.
        if ( name.matches(".*\\.log") )
        {
            return true;
        }
        return false;
    }


    @Override
    public boolean checkFileForFmtLine(File file) 
    {
        
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file)));
            
            // Only the first line is read; an empty file yields false without further checks.
            String line = in.readLine();
            if ( line == null )
            {
                return false;
            }
            SmTraceLineFmt fmt = getFmtForLine(line);
            if ( fmt == null )
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            Utils.logException(e);
        }
        finally
        {
            close(in);
        }
        return false;
    }


    @Override
    public SmTraceLineFmt getFileFmtLine(File file)
    {
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file)));
            
            String line = in.readLine();
            if ( line == null )
            {
                return null;
            }
            SmTraceLineFmt fmt = getFmtForLine(line);
            if ( fmt == null )
            {
                return null;
            }
            return fmt;
        }
        catch (Exception e)
        {
            Utils.logException(e);
        }
        finally
        {
            close(in);
        }
        return null;
    }

    /**
     * The line is never inspected; every call builds the same fixed format.
     */
    SmTraceLineFmt getFmtForLine(String line)
    {
        return SmTraceLineFmt.buildSmPSLogFormat(default_Format);
    }


    @Override
    public void checkForReqdAttributes(File file, 
                                           CheckTraceFileEventListener listener) 
    {
        
    }


    /**  
     * Read the next entry from the smps.log.
     * - Lines that don't start with '[' are appended to the entry before them.
     * - Skip format lines and underlines, and parse the entry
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
                    break;
                }
                String origLine = line;
                
                // The mark limit is 20000 chars and is reset before each read, so reset() throws
                // if one line is longer; that surfaces as a RuntimeException below.
                in.mark(20000);
                int counter = 0;
                String nextLine = in.readLine();
                // Continuation lines are joined with no separator, so their line breaks are lost.
                while ( nextLine != null && !(nextLine.startsWith("[")) )
                {
                    // Concatenate lines until you get to the next entry
                    line += nextLine;
                    in.mark(20000);
                    nextLine = in.readLine();

                    if ( ++counter % 1000 == 0 )
                    {
                        System.err.println("Unable to find the start of the next entry '[' : "
                                + origLine);
                    }
                }
                /* back up so the start of the next entry is read again */
                in.reset();

                if ( isFormatLine(line) ) 
                {
                    setFmt(line);
                    continue;
                }
                if ( isUnderLine(line) )
                {
                    continue;
                }
                if ( isLineOfInterest(line) )
                {
                    break;                                
                }
            }
            // Null here means the stream ended before any line of interest.
            if ( line == null ) 
            {
                return null;
            }

            // substitute known bad messages
            line = substKnownBadMessages(line);

            SmTraceLine traceLine = parseLine(line);
            traceLine.setTraceLineFile(file);
            traceLine.setTraceLineSeqNum(incNumMessages());

            return traceLine;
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

    /**
     * Splits an entry with linePattern instead of the bracket split, since the number of bracketed
     * fields before the message is not fixed. An entry that does not match is a format error.
     */
    @Override
    public SmTraceLine parseLine(String line)
    {
        Matcher match = linePattern.matcher(line);
        if ( !match.find() )
        {
            throw new SmTraceLine.SmTraceLineFormatException("Unable to parse smps.log line : " + line);
        }

        SmTraceLine traceLine = new SmTraceLine();
        traceLine.setRawDataLine(line);
        traceLine.setFmt(getFmt());
        traceLine.putValue("PidTid", match.group(1));
        traceLine.putValue("DateTime", match.group(2));
        String fields = match.group(3);
        if ( fields.length() > 0 )
        {
            traceLine.putValue("SrcFile", fields.substring(1, fields.indexOf(']')));
        }
        traceLine.putValue("Message", match.group(4));
        return traceLine;
    }
}
