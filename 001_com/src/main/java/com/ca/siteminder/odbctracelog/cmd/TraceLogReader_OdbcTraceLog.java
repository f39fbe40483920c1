/*
 * Turns ODBC trace output into SmTraceLine records. readNext reads raw lines and appends
 * continuation lines, which do not start with a date, to the entry before them. It then passes
 * each joined entry to parseLine, which uses the logLine pattern to pull out the timestamp, ppid,
 * pid, operation and message. parseOdbcTraceTimeFormat turns six-digit fractional timestamps into
 * millisecond Dates. The line format starts as default_Format and is replaced whenever readNext
 * meets a line that isFormatLine accepts.
 */
package com.ca.siteminder.odbctracelog.cmd;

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

public class TraceLogReader_OdbcTraceLog extends TraceLogReader_Abstract implements TraceLogReader {

	static Logger logger = Logger.getLogger(TraceLogReader_OdbcTraceLog.class.getName());

	@Override
	protected TraceLogReader buildReader_Internal() {
		return new TraceLogReader_OdbcTraceLog();
	}

	/**
	 * Null until getFmt or a setter fills it; getFmt then falls back to default_Format.
	 */
	SmTraceLineFmt fmt = null;
	
	public void setFmt(String fmtStr) {
		fmt = SmTraceLineFmt.buildOdbcTraceLogFormat(fmtStr);
	}

	public static String default_Format = "[Date][Timestamp][Pid][Tid][ThreadId][Operation][Message]";

	public SmTraceLineFmt getFmt() {
		if (fmt == null) {
			setFmt(default_Format);
		}
		return fmt;
	}

	public void setFmt(SmTraceLineFmt fmt) {
		this.fmt = fmt;
	}

	public TraceLogReader_OdbcTraceLog() {
		super();
	}

	public TraceLogReader_OdbcTraceLog(BufferedReader in) {
		super();
		init(in);
	}

	public TraceLogReader_OdbcTraceLog(BufferedReader in, File file) {
		super();
		init(in, file);
	}

	public TraceLogReader_OdbcTraceLog(File file) {
		super();
		init(file);
	}

	public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		// Whole-name matches such as odbctrace.out or odbctrace12.out. The unescaped dot matches
		// any character.
		if(name.matches("odbctrace.out")) return true;
		if(name.matches("odbctrace\\d+.out")) return true;
		return  false;
	}

	static SimpleDateFormat odbcTraceTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	/**
	 * The sample is 26 characters long, so milliSecLen is 23. A 26-character value has its last
	 * three fractional digits cut, so SSS reads milliseconds; values of any other length are
	 * parsed unchanged.
	 */
	static final int microSecLen = "2017-06-20 08:56:35.305679".length(); 
	static final int milliSecLen = microSecLen - 3;
	public static Date parseOdbcTraceTimeFormat(String timeStr) {
		if(timeStr.length() == microSecLen) {
			timeStr = timeStr.substring(0, milliSecLen);
		}
		try {
			return odbcTraceTimeFormat.parse(timeStr);
		} catch (ParseException e) {
			Utils.logException(e);
		}
		return null;
	}

	@Override
	public void checkForReqdAttributes(File file, CheckTraceFileEventListener listener) {
	}

	@Override
	public Date findTimeStampInLine(String line) {
		if(line == null) return null;
		// find() takes the first timestamp anywhere in the line, not only at its start.
		Matcher match = timeStampPattern.matcher(line);
		if (match.find()) {
			String dateTimeStr = match.group(1);
			return parseOdbcTraceTimeFormat(dateTimeStr);
		}
		return null;
	}
	
	@Override
	public SmTraceLine readNext(BufferedReader in) {
		String line = null;
		try {
			for ( ; ; ) {
				line = in.readLine();
				if(line == null) return null;
				if(line.length() == 0) continue;
				// Join continuation lines; a continuation longer than the mark limit makes reset() fail
				in.mark(20000);
				for(;;) {
					String nextLine = in.readLine();
					if(nextLine == null) break;
					Matcher match = lineStartPattern.matcher(nextLine);
					if(match.find()) break;
					// Continuation text is appended with no separator.
					line += nextLine;
					in.mark(20000);
				}
				// Rewinds to the last mark, which was set just before the line that ended the
				// join. That line begins a new entry and is read again on the next pass, so it is
				// not lost. Example: for lines A, a1, B the entry becomes A+a1 and B is read next.
				in.reset();
				if(isFormatLine(line)) {
					setFmt(line);
					continue;
				}
				if((isUnderLine(line)) || (! isLineOfInterest(line))) continue;
				SmTraceLine traceLine = parseLine(line);
				// Lines that parseLine rejects are skipped without a record.
				if(traceLine == null) continue;
				traceLine.setTraceLineFile(file);
				// Sequence numbers come from the reader's message counter, one per returned
				// record.
				traceLine.setTraceLineSeqNum(incNumMessages());
				return traceLine;
			}
		} catch (SmTraceLine.SmTraceLineFormatException e) {
			throw e;
		} catch (Exception e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Accepts any number of fractional digits; parseOdbcTraceTimeFormat trims only the six-digit
	 * case.
	 */
	Pattern timeStampPattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d+)");

    Pattern XlogLine = Pattern.compile("(\\[\\d+\\]) (\\d{8}\\.\\d{6}\\.\\d{3}) (\\d+)\\.(\\d+) (\\w+) (.*)$");

    // 2017-06-20 08:56:35.305679 ppid=20222:pid=20268:ENTRY: SQLAllocEnv
    Pattern logLine = Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d+) ppid=(\\d+):pid=(\\d+):(\\S+):\\s+(\\S+) (.*)$");
	
	/**
	 * A line that does not start with a yyyy-mm-dd date is treated as a continuation of the
	 * previous entry.
	 */
	Pattern lineStartPattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}");

	public SmTraceLine parseLine(String line) {
		Matcher match = logLine.matcher(line);
		if (! match.find()) {
			System.out.println("Skipping line - Unabled to parse server.log line : " + line);
			return null;
		}
		String timestampStr = match.group(1);
		Date timeStamp = parseOdbcTraceTimeFormat(timestampStr);
		if(timeStamp == null) {
			System.out.println("Skipping line - Unabled to parse timestamp in server.log line : " + line);
			return null;
		}
		String pid = match.group(2);
		String tid = match.group(3);
		String operation = match.group(5);
		String messageStr = match.group(6);

		SmTraceLine traceLine = new SmTraceLine();
		traceLine.setRawDataLine(line);
		traceLine.setFmt(getFmt());
		traceLine.putValue("Timestamp", timestampStr);
		// ThreadId joins groups 2 and 3 (ppid and pid) with "-".
		traceLine.putValue("ThreadId", pid + "-" + tid);
		traceLine.putValue("Pid", pid);
		traceLine.putValue("Tid", tid);
		// This format has no transaction id, so the field is set to an empty string.
		traceLine.putValue("TransId", "");
		traceLine.putValue("Operation", operation );
		traceLine.putValue("Message", messageStr );
		traceLine.setTimestamp(timeStamp);
		traceLine.setHasMilliSecTime(true);
		return traceLine;
	}
	

	@Override
	public Date findTimeStampInBuffer(BufferedReader in) {
		try {
			for(int i=0; i < 100; i++) {
				String line = in.readLine();
				if(line == null) return null;
				Matcher match = timeStampPattern.matcher(line);
				if (match.find()) {
					String timestampStr = match.group(1);
					return parseOdbcTraceTimeFormat(timestampStr);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

}
