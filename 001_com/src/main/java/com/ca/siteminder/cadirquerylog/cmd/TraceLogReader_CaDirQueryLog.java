package com.ca.siteminder.cadirquerylog.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads CA Directory query logs. A record starts with a line beginning '['. Following lines that
 * do not start that way are appended to it.
 */
public class TraceLogReader_CaDirQueryLog extends TraceLogReader_Abstract
		implements TraceLogReader {

	static Logger logger = Logger.getLogger(TraceLogReader_CaDirQueryLog.class.getName());


	protected TraceLogReader buildReader_Internal() {
		return new TraceLogReader_CaDirQueryLog() ;
	}




	SmTraceLineFmt fmt = null ;
	public void setFmt(String fmtStr) {

		fmt = SmTraceLineFmt.buildCADirQueryLogFormat(fmtStr) ;
	}

	public static String default_Format = "[ThreadId][Timestamp][Tid][TransId][Operation][Message]" ;


	public SmTraceLineFmt getFmt() {
		// Built from default_Format on first use. A format line found in the log replaces it
		// through setFmt(String).
		if (fmt == null)
			setFmt(default_Format) ;
		return fmt;
	}

	public void setFmt(SmTraceLineFmt fmt) {
		this.fmt = fmt;
	}




	public TraceLogReader_CaDirQueryLog() {
	}

	public TraceLogReader_CaDirQueryLog(java.io.BufferedReader in) {
		init(in) ;
	}

	public TraceLogReader_CaDirQueryLog(java.io.BufferedReader in, File file) {
		init(in , file) ;
	}

	public TraceLogReader_CaDirQueryLog(File file) {
		init(file) ;
	}

	@Override
	public boolean isValidFileForThisReader(File file) {

		String name = file.getName() ;

		// matches() needs the whole name: query.log, or query.log followed by a 4-2-2 digit date
		// part.
		if (name.matches("query.log")) {
			return true ;
		} else if (name.matches("query.log.\\d{4}-\\d{2}-\\d{2}")) {
			return true ;
		}

		return false ;
	}




	/**
	 * SimpleDateFormat is not thread safe and this one is shared, so every parse locks it.
	 * Unparseable text is logged and gives null.
	 */
	static SimpleDateFormat caDirTimeFormat = new SimpleDateFormat("yyyyMMdd.HHmmss.S") ;
	public static Date   parseCADirTimeFormat(String timeStr) {

		try {
			synchronized (caDirTimeFormat) {
				return caDirTimeFormat.parse(timeStr) ;
			}
		} catch (ParseException e) {
			Utils.logException(e) ;
			return null ;
		}
	}

	/**
	 * Checks the file to see if it has the reqd attributes for this reader.
	 * Query logs need no checks beyond the file name, so nothing is done here.
	 *
	 * @param file
	 * @param listener
	 */
	public void checkForReqdAttributes(File file, TraceLogReader.CheckTraceFileEventListener listener) {

	}


	/**
	 * Group 1 is the timestamp after the bracketed thread id: 8 digits, dot, 6 digits, dot, 3
	 * digits.
	 */
	Pattern timeStampPattern = Pattern.compile("\\[\\d+\\] (\\d{8}\\.\\d{6}\\.\\d{3}) ") ;


	@Override
	public Date findTimeStampInLine(String line) {

		if (line == null)
			return null ;

		Matcher match = timeStampPattern.matcher(line) ;

		if (match.find()) {
			String dateTimeStr = match.group(1) ;
			return parseCADirTimeFormat(dateTimeStr) ;
		}

		return null ;
	}


	@Override
	public SmTraceLine readNext(java.io.BufferedReader in) {

		String line = null ;

		try {
			while (true) {
				line = in.readLine();
				if (line == null) {
					return null ;
				}

				// The mark lets reset return to the first line of the next record after the
				// look-ahead. If one line is longer than 20000 chars, reset fails and a
				// RuntimeException is thrown.
				in.mark(20000);

				// do a look ahead and if not at start of line then keep reading
				String nextLine = in.readLine();
				while (nextLine != null) {

					// look for start of line marked with [<threadId>]
					Matcher match = lineStartPattern.matcher(nextLine);
                    if(!match.find()) {
                    	// not at start of line keep reading and mark for a reset back to here
						line += nextLine ;
						// Re-marking after each appended line means reset never replays it.
						in.mark(20000) ;
					} else {
						// found start of a new line, reset to previous mark and break from the nextLine loop
						break;
					}
					nextLine = in.readLine() ;
				}

				// reset the marked position , do this will clear the overflow buffer
				in.reset() ;

				// Format lines change the parser's format and are never returned as trace lines.
				if (isFormatLine(line)) {
					setFmt(line) ;
					continue ;
				}
				if (isUnderLine(line))
					continue ;
				if (!isLineOfInterest(line)) {
					continue ;
				}
				SmTraceLine traceLine = parseLine(line) ;
				if (traceLine == null)
					continue ;
				traceLine.setTraceLineFile(file) ;
				// Sequence numbers advance only for lines that are returned.
				traceLine.setTraceLineSeqNum(incNumMessages()) ;
				return traceLine ;
			}
		} catch (SmTraceLine.SmTraceLineFormatException e) {
			throw e ;
		} catch (Exception e) {
			Utils.logException(e) ;
			throw new RuntimeException(e) ;
		}
	}


	// Lines look like : [<threadId>] <yyyyMMdd.HHmmss.SSS> <tid>.<transId> <operation> <message>
	Pattern logLine = Pattern.compile("(\\[\\d+\\]) (\\d{8}\\.\\d{6}\\.\\d{3}) (\\d+)\\.(\\d+) (\\w+)(.*)$") ;
	Pattern lineStartPattern = Pattern.compile("^\\[") ;


	// starts the line for the multi line look ahead scanning,
	// the next line is only judged to be a new line if it starts with a '[' for the thread id
	// all other lines are considered to be overflow to the current

    @Override
    public SmTraceLine parseLine(String line) {

		// Groups: bracketed thread id with its brackets, timestamp, tid, transId, operation word,
		// rest of line. "[7] <ts> 12.34 SEARCH x" gives TransId "12.34".
		Matcher match = logLine.matcher(line) ;
		if (!match.find()) {
			System.out.println("Skipping line - Unabled to parse server.log line : " + line) ;
			return null ;
		}
		String threadId         = match.group(1) ;
		String timestampStr     = match.group(2) ;
		Date   timeStamp        = parseCADirTimeFormat(timestampStr) ;
		if (timeStamp == null) {
			System.out.println("Skipping line - Unabled to parse timestamp in server.log line : " + line) ;
			return null ;
		}

		String logTid        = match.group(3) ;
		String logTransId    = match.group(4) ;
		String logOperation  = match.group(5) ;
		String messageStr    = match.group(6) ;

		// filter out the redundant SEARCH lines that end with xAllowSearch
		if (logOperation.startsWith("SEARCH") && messageStr.endsWith("xAllowSearch")) {
			return null ;
		}

		// remove one leading space in messageStr
		if (messageStr.startsWith(" ")) {
			messageStr = messageStr.substring(1) ;
		}

		// prepare to build a SmTraceLine instance
		SmTraceLine traceLine = new SmTraceLine() ;
		traceLine.setRawDataLine(line) ;
		traceLine.setFmt(getFmt()) ;

		traceLine.putValue("Timestamp" , timestampStr) ;
		traceLine.putValue("ThreadId" , threadId) ;
		// Query logs carry no process id, so Pid is always empty.
		traceLine.putValue("Pid" , "") ;
		traceLine.putValue("Tid" , logTid) ;
		// Rejoining tid and transId keeps equal transaction numbers under different tids apart.
		traceLine.putValue("TransId" , logTid + "." + logTransId) ;
		traceLine.putValue("Operation" , logOperation) ;
		traceLine.putValue("Message" , messageStr) ;


		traceLine.setTimestamp(timeStamp);
		traceLine.setHasMilliSecTime(true) ;

		return traceLine;
	}



	@Override
	public Date findTimeStampInBuffer(java.io.BufferedReader in) {

		try {
			int i = 0 ;
			// Consumes at most 100 lines from the reader. Gives null if no timestamp appears, or
			// if the first one found cannot be parsed.
			while (i++ < 100) {
				String line = in.readLine();
				if (line == null)
					return null ;

				Matcher match = timeStampPattern.matcher(line) ;
				if (match.find()) {
					String timestampStr = match.group(1) ;
					return parseCADirTimeFormat(timestampStr) ;
				}
			}

		} catch (IOException e) {
			throw new RuntimeException(e) ;
		}

		return null ;
	}





}
