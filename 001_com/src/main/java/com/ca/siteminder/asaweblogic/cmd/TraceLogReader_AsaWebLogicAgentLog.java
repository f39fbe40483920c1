/*
 * Turns agent log files named SmWasAz.log or SmWasAz.log followed by digits into SmTraceLine
 * records. readNext pulls one logical entry at a time, joining continuation lines and skipping
 * format, underline and uninteresting lines. It hands each candidate to parseLine, which splits it
 * with the logLine regex into timestamp, thread, level and message. The format fmt is shared
 * state: it is built lazily from defaultFormat, replaced whenever a format line is read, and
 * attached to every parsed line as it stands at that moment. findTimeStampInBuffer and
 * findTimeStampInLine locate the first timestamp when probing a file.
 */
package com.ca.siteminder.asaweblogic.cmd;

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

public class TraceLogReader_AsaWebLogicAgentLog extends TraceLogReader_Abstract implements TraceLogReader {

    static Logger logger = Logger.getLogger(TraceLogReader_AsaWebLogicAgentLog.class.getName());
    
    /**
     * Gives the base class a fresh reader of this same kind.
     */
    protected TraceLogReader buildReader_Internal() {
        return new TraceLogReader_AsaWebLogicAgentLog();
    }
    

    /**
     * Null until getFmt or a setFmt call sets it, and readNext overwrites it whenever it meets a
     * format line.
     */
    SmTraceLineFmt fmt = null;



    public void setFmt(String fmtStr) {
        
        fmt = SmTraceLineFmt.buildJBossServerLogFormat(fmtStr);
    }
    
    public static String defaultFormat = "[TimeStamp][ThreadId][LogLevel][Pid][Tid][Message]";
    
    /**
     * Builds the default format on first use, so callers get null only if setFmt(SmTraceLineFmt)
     * was given null.
     */
    public SmTraceLineFmt getFmt() { 
        if ( fmt == null ) {
            setFmt(defaultFormat);
        }
        return fmt;
    }
    
    public void setFmt( SmTraceLineFmt fmt ) { this.fmt = fmt; }
    

    public TraceLogReader_AsaWebLogicAgentLog() {
    }

    public TraceLogReader_AsaWebLogicAgentLog(BufferedReader in) {
        init(in);
    }

    public TraceLogReader_AsaWebLogicAgentLog(BufferedReader in, File file) {
        init(in, file);
    }
    
    
    public TraceLogReader_AsaWebLogicAgentLog(File file) {
        init(file);
    }
        
    public boolean isValidFileForThisReader(File file) {
    	String name = file.getName();
    	// Both checks use matches, so the whole name must fit. The second takes one character and
    	// then digits, as in SmWasAz.log.3, because the dot is unescaped.
    	if ( name.matches("SmWasAz.log") ) return true;
    	
    	if ( name.matches("SmWasAz.log.\\d+") ) return true;
    	
    	return false;
    }

    /**
     * No required attributes are checked for this log.
     */
    public void checkForReqdAttributes(File file, CheckTraceFileEventListener listener) { 
    }
    
    /**
     * Loops until a line parses or the input ends.
     */
    public SmTraceLine readNext(BufferedReader in) {
        // Any exception other than the trace line format exception is logged and rethrown wrapped
        // in a RuntimeException, so callers see no checked exceptions.
        String line = null;
        try {
            for (;;) { 
                line = in.readLine();
                if ( line == null ) return null;
                // line can actually be a multi-line
                in.mark(20000);
                String nextLine = in.readLine();
                while ( nextLine != null ) { 
                    // A line starting with [ begins the next entry and is left unconsumed.
                    if ( nextLine.startsWith("[") ) { 
                        break;
                    }
                    // Continuation text is appended with no separator, so "[...] msg" followed by
                    // "  at x" becomes "[...] msg  at x".
                    line += nextLine;
                    
                    in.mark(20000);
                    nextLine = in.readLine();
                }
                // Rewinds to the last mark, which sits before the line that started the next entry
                // or before the end of input.
                in.reset();
                
                if ( isFormatLine(line) ) { 
                    // A format line switches the layout for the lines that follow and yields no
                    // record.
                    setFmt(line);
                    continue;
                }
                
                if ( isUnderLine(line)) { 
                    continue;
                }
                
                
                if ( !isLineOfInterest(line) ) continue;
            
              SmTraceLine traceLine = parseLine(line);
            
            // Lines that parseLine rejects are skipped and the loop reads on; accepted lines get
            // the current file and the next message sequence number.
            if ( traceLine != null ) {
                traceLine.setTraceLineFile( file );
                traceLine.setTraceLineSeqNum(incNumMessages());
                return traceLine;
              }
            }   
        } catch ( SmTraceLine.SmTraceLineFormatException e ) {
            throw e;
        } catch (Exception e) {
           Utils.logException(e);
           throw new RuntimeException(e);
        }

    }
    
    
    Pattern timeStampPattern = Pattern.compile("(\\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2},\\d{3})");

    /**
     * Requires a bracketed timestamp of two digits, a three-letter word, four digits and
     * hh:mm:ss,SSS, followed by [thread] [level] and the message. For "... [main] [INFO] Started",
     * the thread is main, the level is INFO and the message is Started. The thread group is lazy,
     * so it stops at the first closing bracket.
     */
    Pattern logLine = Pattern.compile("\\[(\\d{2} \\w{3} \\d{4}) (\\d{2}:\\d{2}:\\d{2},\\d{3})\\] \\[(.+?)\\] \\[(\\w+?)\\] (.*)$");
    /* 
        match.group(1) date
        match.group(2) time
        match.group(3) thread
        match.group(4) log level
        match.group(5) message
     */
    
    
	Pattern lineStartPattern = Pattern.compile("^\\[d{2} \\w{3} \\d{4}");
    public SmTraceLine parseLine(String line) {
        
        Matcher match = logLine.matcher(line);
        if ( ! match.find() ) {
            // Unparsable lines are reported on standard output and return null rather than
            // throwing.
            System.out.println("Skipping line - Unabled to parse server.log line : " + line);
            return null;
        }
               
        String dateStr = match.group(1);
        String timeStr = match.group(2);
        // Rejoins date and time with a single space, which is the string parseAsaLogTimeFormat
        // receives.
        String timestampStr = dateStr + " " + timeStr;
        Date timeStamp = SmTraceLine.parseAsaLogTimeFormat(timestampStr);
        if ( timeStamp == null ) {
            System.out.println("Skipping line - Unabled to parse timestamp in server.log line : " + line );            
            return null; 
        }

        String threadStr = match.group(3);
        String logLevelStr = match.group(4);
        String messageStr = match.group(5);
       
        

        SmTraceLine traceLine = new SmTraceLine();
        traceLine.setRawDataLine(line);
        traceLine.setFmt(getFmt());
        traceLine.putValue("TimeStamp", timestampStr);
        traceLine.putValue("LogLevel", logLevelStr);
        traceLine.putValue("ThreadId", threadStr);
        // This layout has no process id, so Pid is left empty and the thread name also fills Tid.
        traceLine.putValue("Pid", "");
        traceLine.putValue("Tid", threadStr);
        
        traceLine.putValue("Message", messageStr);
        
        traceLine.setTimestamp(timeStamp);
        // The pattern requires milliseconds, so every record parsed here has them.
        traceLine.setHasMilliSecTime(true);
        return traceLine;
    }
    
    
    public Date findTimeStampInBuffer(BufferedReader in) {
        try { 
            int i = 0;
            for (;;) { 
                // Counts before reading, so at most 100 lines are consumed, and the lines read are
                // not pushed back.
                if ( i++ >= 100 ) return null;
                String line = in.readLine();
                if ( line == null ) return null;
                Date date = findTimeStampInLine(line);
                if ( date != null ) return date;
            }
        } catch ( IOException e ) {
            throw new RuntimeException(e);
        }
    }
    
    public Date findTimeStampInLine( String line ) {
            
            // find searches anywhere in the line, so the timestamp need not be at its start.
            Matcher match = timeStampPattern.matcher(line);
            if ( match.find() ) {
                String timestampStr = match.group(1);
                return SmTraceLine.parseAsaLogTimeFormat(timestampStr);
            } else {
                return null; 
            }

    }
    
}
