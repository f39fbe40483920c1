package com.ca.siteminder.oracleldapaccesslog.cmd;

import com.ca.siteminder.cadirquerylog.cmd.TraceLogReader_CaDirQueryLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLine;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the access log of the Oracle directory server. A record starts with a line beginning '['.
 * Following lines that do not start that way are appended to it. An operation and its result
 * share the connection and operation numbers, which are joined into TransId. Query log records
 * start the same way, so the reading of records is that of TraceLogReader_CaDirQueryLog; the
 * format, the file-name test, the time parse and the split of a record into fields are this log's.
 */
public class TraceLogReader_OracleLdapAccessLog extends TraceLogReader_CaDirQueryLog {


	protected TraceLogReader buildReader_Internal() {
		return new TraceLogReader_OracleLdapAccessLog() ;
	}


	SmTraceLineFmt fmt = null ;
	public void setFmt(String fmtStr) {

		fmt = SmTraceLineFmt.buildOracleLdapAccessLogFormat(fmtStr) ;
	}

	public static String default_Format = "[Timestamp][Tid][TransId][Operation][Message]" ;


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


	public TraceLogReader_OracleLdapAccessLog() {
	}

	public TraceLogReader_OracleLdapAccessLog(BufferedReader in) {
		init(in) ;
	}

	public TraceLogReader_OracleLdapAccessLog(BufferedReader in, File file) {
		init(in , file) ;
	}

	public TraceLogReader_OracleLdapAccessLog(File file) {
		init(file) ;
	}

	/**
	 * Accepts "access" and the rotated copies named access.<yyyyMMdd-HHmmss>.
	 */
	@Override
	public boolean isValidFileForThisReader(File file) {

		String name = file.getName() ;

		if (name.matches("access")) {
			return true ;
		} else if (name.matches("access\\.\\d{8}-\\d{6}")) {
			return true ;
		}

		return false ;
	}


	/**
	 * SimpleDateFormat is not thread safe and this one is shared, so every parse locks it.
	 * Unparseable text is logged and gives null.
	 */
	static SimpleDateFormat accessLogTimeFormat = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH) ;

	/**
	 * Parses "13/Aug/2011:05:33:54" or, with a fraction of a second, "13/Aug/2011:05:33:54.123".
	 * The time is taken as written in the log; its zone offset is not applied.
	 */
	public static Date   parseAccessLogTimeFormat(String timeStr) {

		long milliSec = 0 ;
		int idx = timeStr.indexOf('.') ;
		if (idx != -1) {
			String fraction = (timeStr.substring(idx + 1) + "00").substring(0, 3) ;
			milliSec = Long.parseLong(fraction) ;
			timeStr = timeStr.substring(0, idx) ;
		}
		try {
			synchronized (accessLogTimeFormat) {
				return new Date(accessLogTimeFormat.parse(timeStr).getTime() + milliSec) ;
			}
		} catch (ParseException e) {
			Utils.logException(e) ;
			return null ;
		}
	}

	/**
	 * Group 1 is the time in the leading brackets, without its zone offset.
	 */
	Pattern timeStampPattern = Pattern.compile("^\\[(\\d{2}/\\w{3}/\\d{4}:\\d{2}:\\d{2}:\\d{2}(?:\\.\\d+)?) [+-]\\d{4}\\]") ;


	@Override
	public Date findTimeStampInLine(String line) {

		if (line == null)
			return null ;

		Matcher match = timeStampPattern.matcher(line) ;

		if (match.find()) {
			return parseAccessLogTimeFormat(match.group(1)) ;
		}

		return null ;
	}


	// Lines look like :
	// [13/Aug/2011:05:33:55 -0700] conn=12 op=1 msgId=2 - SRCH base="o=Demo" scope=2 filter="(uid=bob)" attrs=ALL
	Pattern logLine = Pattern.compile("^\\[(\\d{2}/\\w{3}/\\d{4}:\\d{2}:\\d{2}:\\d{2}(?:\\.\\d+)?) [+-]\\d{4}\\] conn=(\\d+) op=(-?\\d+) msgId=(-?\\d+) - (\\w+)(.*)$") ;


	/**
	 * Gives Tid = the connection number, TransId = "conn.op", Operation = the first word after
	 * " - " and Message = the rest of the line less one leading space. Pid is empty.
	 */
	@Override
	public SmTraceLine parseLine(String line) {

		Matcher match = logLine.matcher(line) ;
		if (!match.find()) {
			System.out.println("Skipping line - Unabled to parse access log line : " + line) ;
			return null ;
		}
		String timestampStr     = match.group(1) ;
		Date   timeStamp        = parseAccessLogTimeFormat(timestampStr) ;
		if (timeStamp == null) {
			System.out.println("Skipping line - Unabled to parse timestamp in access log line : " + line) ;
			return null ;
		}

		String conn          = match.group(2) ;
		String op            = match.group(3) ;
		String logOperation  = match.group(5) ;
		String messageStr    = match.group(6) ;

		if (messageStr.startsWith(" ")) {
			messageStr = messageStr.substring(1) ;
		}

		SmTraceLine traceLine = new SmTraceLine() ;
		traceLine.setRawDataLine(line) ;
		traceLine.setFmt(getFmt()) ;

		traceLine.putValue("Timestamp" , timestampStr) ;
		traceLine.putValue("Pid" , "") ;
		traceLine.putValue("Tid" , conn) ;
		traceLine.putValue("TransId" , conn + "." + op) ;
		traceLine.putValue("Operation" , logOperation) ;
		traceLine.putValue("Message" , messageStr) ;

		traceLine.setTimestamp(timeStamp);
		// Whole-second times have no milliseconds to report.
		traceLine.setHasMilliSecTime(timestampStr.indexOf('.') != -1) ;

		return traceLine;
	}


	/**
	 * Consumes at most 100 lines from the reader; null if none holds a timestamp.
	 */
	@Override
	public Date findTimeStampInBuffer(BufferedReader in) {

		try {
			int i = 0 ;
			while (i++ < 100) {
				String line = in.readLine();
				if (line == null)
					return null ;

				Date timeStamp = findTimeStampInLine(line) ;
				if (timeStamp != null)
					return timeStamp ;
			}

		} catch (IOException e) {
			throw new RuntimeException(e) ;
		}

		return null ;
	}

}
