/*
 * Reads WWSI log files entry by entry and turns each entry into an SmTraceLine. readNext joins
 * continuation lines (those not starting with '[') onto the entry before them, using mark/reset to
 * look one line ahead. It skips header and underline entries, then reshapes the text to fit the
 * fixed [DateTimePidTid][Function][Message] format before parsing it. setFmt(String), getFmt and
 * getFmtForLine all build that same fixed format. Only setFmt(SmTraceLineFmt) can install a
 * different one.
 */
package com.ca.siteminder.agentwwsii.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;

public class WWSILogLineReader extends TraceLogReader_Abstract implements TraceLogReader
{
    static Logger logger = Logger.getLogger(WWSILogLineReader.class.getName());

    
    @Override
    protected TraceLogReader buildReader_Internal()
    {
        return new WWSILogLineReader();
    }

    /**
     * Format given to each parsed line; getFmt builds the fixed format lazily when this is still
     * null.
     */
    SmTraceLineFmt fmt = null;
    @Override
    public void setFmt(String fmtStr)
    {
        // the WWSI log always uses the fixed format, whatever the header says
        fmt = SmTraceLineFmt.buildWWSILogFormat("[DateTimePidTid][Function][Message]");

    }
    @Override
    public SmTraceLineFmt getFmt()
    {
        if ( fmt == null )
        {
            String fmtStr = "[DateTimePidTid][Function][Message]";
            fmt = SmTraceLineFmt.buildWWSILogFormat(fmtStr);
        }
        return fmt;
    }
    @Override
    public void setFmt( SmTraceLineFmt fmt )
    {
        this.fmt = fmt;
    }


    public WWSILogLineReader()
    {
        super();
    }

    public WWSILogLineReader(BufferedReader in)
    {
        super();
        init(in);
    }

    
    public WWSILogLineReader(BufferedReader in, File file)
    {
        super();
        init(in, file);
    }
    public WWSILogLineReader (File file)
    {
        super();
        init(file);
    }


    @Override
    public boolean isValidFileForThisReader(File file) 
    {
        String name = file.getName();

        // matches needs the whole name to fit, so only names ending in ".log" pass: "wwsi.log" is
        // accepted, "wwsi.log.1" is not.
        if ( name.matches(".*\\.log") )
        {
            return true;
        }
        return false;
    }


    /**
     * Returns true only when the file has at least one line. getFmtForLine never returns null, so
     * the content of that line does not matter. Read errors are logged and give false, and the
     * stream is closed in every case.
     */
    @Override
    public boolean checkFileForFmtLine(File file) 
    {
        
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file)));
            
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


    /**
     * Gives the fixed WWSI format if the file has a first line, and null for an empty file or a
     * read error; the stream is always closed.
     */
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
     * Ignores the line and builds a new format from the fixed string on every call.
     */
    SmTraceLineFmt getFmtForLine(String line)
    {
        String fmtStr = "[DateTimePidTid][Function][Message]";

        return SmTraceLineFmt.buildWWSILogFormat(fmtStr);
    }


    /**
     * Does nothing: no attributes are checked for WWSI logs and the listener is never called.
     */
    @Override
    public void checkForReqdAttributes(File file, 
                                           CheckTraceFileEventListener listener) 
    {
        
    }


    /**  
     * Read the next entry from the WWSI log.
     * - Lines that don't start with '[' are appended to the entry before them.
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
                    break;
                }
                String origLine = line;
                
                
                
                // Marks before each look-ahead read so reset can return to the start of the line
                // that ended this entry. The 20000-character limit bounds how long that look-ahead
                // line may be for reset to work.
                in.mark(20000);
                int counter = 0;
                String nextLine = in.readLine();
                // A line starting with '[' begins the next entry and stops the joining; end of
                // stream (null) also stops it. Joined lines get no separator between them.
                while ( nextLine != null && !(nextLine.startsWith("[")) )
                {
                    // Concatenate lines until you get to the next entry
                    line += nextLine;
                    in.mark(20000);
                    nextLine = in.readLine();

                    // Every 1000 joined continuation lines a warning with the entry's first line
                    // is printed to standard error, but joining goes on.
                    if ( ++counter % 1000 == 0 )
                    {
                        System.err.println("Unable to find correct line terminator ']' : "
                                + origLine);
                    }
                }
                /* back up so the start of the next entry is read again */
                in.reset();



                // A header entry only rebuilds the fixed format here, then reading moves on to the
                // next entry.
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
                // Only entries accepted by isLineOfInterest leave the loop; all others are dropped
                // and reading continues.
                if ( isLineOfInterest(line) )
                {
                    break;                                
                }
            }
            // line is null here only when the stream ended before an entry of interest was found.
            if ( line == null ) 
            {
                return null;
            }

            // insert the extra brackets
            line = line.replaceFirst("] ", "][ ");
            // Together with the replaceFirst above, this closes the last field: for example "[A]
            // rest" becomes "[A][ rest]". If the entry has no "] ", only the closing bracket is
            // added.
            line += "]";
            
            // substitute known bad messages
            line = substKnownBadMessages(line);


            // Each returned line gets the reader's current format, the file being read and the
            // next sequence number from incNumMessages.
            SmTraceLine traceLine = new SmTraceLine();
            traceLine.setFmt(getFmt());
            traceLine.readLine(line);
            traceLine.setTraceLineFile(file);
            traceLine.setTraceLineSeqNum(incNumMessages());

            return traceLine;
        }
        catch(SmTraceLine.SmTraceLineFormatException e)
        {
            // Format errors from parsing pass through unchanged. Any other failure is logged and
            // rethrown as a RuntimeException, so callers see no checked exception.
            throw e;
        }
        catch(Exception e)
        {
            Utils.logException(e);
            throw new RuntimeException(e);
        }
    }
}
