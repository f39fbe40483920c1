/*
 * Splits one bracket-delimited log line into named fields and derives values from them:
 * timestamps, process and thread ids, execution times and a state tag. The column names come from
 * an SmTraceLineFmt, either the one given to setFmt or a shared default. readLine (or
 * setValueMap/putValue) must fill the value map before any getter is used, because every getter
 * reads that map. A static sequence counter numbers lines across all instances. Static date
 * formats parse the timestamp layouts of several log families. Static helpers detect header lines
 * and supply comparators that order log file names.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainFrame;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SmTraceLine {
	static Logger logger = Logger.getLogger(SmTraceLine.class);

	/**
	 * Null means the shared format from SmTraceLineFmt.getFmt() is used; see getFmt.
	 */
	SmTraceLineFmt lineFmt = null;

	/**
	 * Holds the line as read, or a text rebuilt from the value map by getRawDataLine when no line
	 * was set.
	 */
	String rawDataLine = null;
	boolean foundStartTraceHeaderLine = false;
	/**
	 * Shared by every instance: each readLine call takes the next number, and resetTraceLineSeqNum
	 * sets it back to zero.
	 */
	static long nextTraceLineSeqNum = 0;

	File traceLineFile = null;
	long traceLineSeqNum = 0;

	/**
	 * Maps column name to field text; readLine replaces it with a new map on every call.
	 */
	HashMap<String, String> valueMap = new HashMap<String, String>();

	/**
	 * Cache for getTimestampNoError; stays null while parsing fails, so later calls try again.
	 */
	Date timeStamp = null;

	/**
	 * Defaults to false; only isUseServerTraceAsLineStateTag reads it, to decide whether
	 * getSrcFileStateTag appends the message.
	 */
	boolean useServerTraceAsStateTag = false;

	// cached pid / tid once extracted from the line
	String pidValue = null;
	String tidValue = null;

	/**
	 * Groups 1 to 3 are hours, minutes and seconds; group 4 is the fraction of any length, which
	 * fixPreciseTime scales down.
	 */
	static Pattern timeParse = Pattern
			.compile("(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d+)");
	/**
	 * Pattern "000" pads the scaled fraction to at least three digits, so 5 becomes "005".
	 */
	static final DecimalFormat decimalFmt = new DecimalFormat("000");

	// MON APR 11 2011 11:36:55
	static SimpleDateFormat smpsLogDateFormat = new SimpleDateFormat(
			"EEE MMM dd yyyy HH:mm:ss", Locale.ENGLISH);

	// 05/25/2011 10:28:29
	static SimpleDateFormat traceLogDateTimeFormat = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);

	// 05/25/2011 10:28:29.32
	static SimpleDateFormat preciseLogDateTimeFormat = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss.SSS");

	// 03-Jun-2011 22:29:31.371
	static SimpleDateFormat preciseLogDateTimeFormat2 = new SimpleDateFormat(
			"dd-MMM-yyyy HH:mm:ss.SSS");

	// 2011-08-13 05:33:54,354
	static SimpleDateFormat jbossLogDateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss,S");

	// LAYER7 =
	// 2011-08-12T14:52:20.476+0400
	static SimpleDateFormat layer7LogDateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	// 2011-08-13T14:52:20.476
	static SimpleDateFormat layer7LogDateTimeFormatWithoutTimeZone = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS");

	// ASA = 07 Sep 2011 23:29:27,136
	static SimpleDateFormat asaLogDateTimeFormat = new SimpleDateFormat(
			"dd MMM yyyy HH:mm:ss,S");

	// 08/29/11 14:51:02
	static SimpleDateFormat wwsiLogDateTimeFormat = new SimpleDateFormat(
			"MM/dd/yy HH:mm:ss");

	/**
	 * Tri-state: null means the answer is inferred from the presence of PreciseTime, while true or
	 * false overrides it.
	 */
	Boolean hasMilliSecTime = null;

	/**
	 * Static, so the extra-fields case in readLine is handled once per run for all lines, not once
	 * per line.
	 */
	static boolean moreFieldsThanNeededWarning = false;

	public void setFmt(SmTraceLineFmt lineFmt) {
		this.lineFmt = lineFmt;
	}

	SmTraceLineFmt getFmt() {
		// Falls back to the shared default so lines work without an explicit setFmt call.
		if (lineFmt == null) {
			return SmTraceLineFmt.getFmt();
		}
		return lineFmt;
	}

	public String getRawDataLine() {
		// Rebuilds and caches a line in column order, e.g. columns Date and Time holding
		// "05/25/2011" and "10:28:29" give "[05/25/2011][10:28:29]"; a missing value becomes
		// "[null]" through string concatenation.
		if (rawDataLine == null) {
			String newLine = "";
			for (String key : getFmt().getColumns()) {
				newLine = newLine + "[" + getValue(key) + "]";
			}
			rawDataLine = newLine;
		}
		return rawDataLine;
	}

	public void setRawDataLine(String rawDataLine) {
		this.rawDataLine = rawDataLine;
	}

	// [Date][Time]
	// example :
	// [Delta_Time]=Thread ID[Process
	// ID]=Message[Function]=Source File:Line Number[Date]=mm/dd/yyyy[Time]=hh:mm:ss
	static public boolean isFormatLine(String line) {
		// A header line is recognised if it contains any one of the three time tags; the other
		// column names are not checked.
		if (line.indexOf("[Date]") != -1) {
			return true;
		}
		if (line.indexOf("[Time]") != -1) {
			return true;
		}
		if (line.indexOf("[PreciseTime]") != -1) {
			return true;
		}

		return false;
	}

	public static boolean isUnderLine(String line) {
		if (line.indexOf("[====]") != -1) {
			return true;
		}
		return false;
	}

	public boolean isFoundStartTraceHeaderLine() {
		return foundStartTraceHeaderLine;
	}

	public void setFoundStartTraceHeaderLine(boolean foundStartTraceHeaderLine) {
		this.foundStartTraceHeaderLine = foundStartTraceHeaderLine;
	}

	public static boolean checkFileForFmtLine(File file) {
		BufferedReader in = null;
		// Only the first line of the file is read; the file counts as a trace file only if that
		// line exists and is a format line. Any exception is logged and gives false, and the
		// reader is closed in every case.
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(
					file)));
            String line = in.readLine();
			if (line == null) {
				return false;
			}
			if (!isFormatLine(line)) {
				return false;
			}
		} catch (Exception e) {
			Utils.logException(e);
			return false;
		} finally {
			Utils.close(in);
		}
		return true;
	}

	/*
	 * catch bug : PreciseTime=07:32:28.675321 PreciseTime=07:32:28.675534
	 * PreciseTime=07:32:28.675919 PreciseTime=09:32:45.598037
	 * PreciseTime=09:32:45.598306
	 */
	public static boolean findPreciseTimeFmtBug(String preciseTime) {
		// Returns false for null or for a value exactly 12 characters long, as in "07:32:28.675".
		// Any other length, such as the 15-character "07:32:28.675321", returns true.
		if (preciseTime == null) {
			return false;
		}
		//
		// look for short time..
		//
		if (preciseTime.length() == "HH:MM:SS.SSS".length()) {
			return false;
		}
		return true;
	}

	public static void resetTraceLineSeqNum() {
		nextTraceLineSeqNum = 0;
	}

	public File getTraceLineFile() {
		return traceLineFile;
	}

	public void setTraceLineFile(File traceLineFile) {
		this.traceLineFile = traceLineFile;
	}

	public long getTraceLineSeqNum() {
		return traceLineSeqNum;
	}

	public void setTraceLineSeqNum(long traceLineSeqNum) {
		this.traceLineSeqNum = traceLineSeqNum;
	}

	public void setValueMap(HashMap<String, String> valueMap) {
		this.valueMap = valueMap;
	}

	public HashMap<String, String> getValueMap() {
		return valueMap;
	}

	public String getValue(String name) {
		return getValueMap().get(name);
	}

	public void putValue(String name, String value) {
		getValueMap().put(name, value);
	}

	public void putValueIfNotNull(String name, String value) {
		if (value != null) {
			getValueMap().put(name, value);
		}
	}

	public String getMessage() {
		// A missing Message field is treated as a format error: the raw line is put in the
		// exception text instead of returning a value.
		String msg = getValue("Message");
		if (msg == null) {
			msg = "";
			throw new RuntimeException(
					"Unable to find [Message] field in line : "
							+ getRawDataLine());
		}
		return msg;
	}

	/* ---------------------------------- */
	//
	// Get field
	//
	/* ---------------------------------- */
	public String getDate() {
		String value = getValue("Date");
		// When the format allows missing dates, a fixed day is substituted so that the
		// date-plus-time parsing in getTimestampNoError still has a full string to work with.
		if ((value == null) && SmTraceLineFmt.isIgnoreMissingDate()) {
			value = "01/01/2012";
		}
		return value;
	}

	public String getTime() {
		return getValue("Time");
	}

	public String getPreciseTime() {
		return getValue("PreciseTime");
	}

	public String getSrcFile() {
		return getValue("SrcFile");
	}

	public String getQuery() {
		return getValue("Query");
	}

	public String getData() {
		return getValue("Data");
	}

	public String getFunction() {
		return getValue("Function");
	}

	public String getState() {
		return getValue("State");
	}

	public String getClusterId() {
		return getValue("ClusterID");
	}

	public String getReturnValue() {
		return getValue("ReturnValue");
	}

	public String getErrorString() {
		return getValue("ErrorString");
	}

	public String getExecutionTime() {
		return getValue("ExecutionTime");
	}

	public long getExecutionTimeAsMilliSec() {

		// Rounds half up from microseconds, e.g. 6268 gives 6 with remainder 268, so 6 ms, while
		// 6500 gives 7 ms. The -1 "no value" marker is passed through unchanged.
		long microSec = getExecutionTimeAsMicroSec();
		if (microSec == -1) {
			return -1;
		}

		long milliSec = microSec / 1000;

		long remainder = microSec - (milliSec * 1000);
		if (remainder >= 500) {
			milliSec = milliSec + 1;
		}

		return milliSec;
	}

	public boolean hasExectionTime() {

		// Null and empty both count as absent, so a present but empty column gives -1 from the
		// conversions below.
		String value = getExecutionTime();

		if (value == null) {
			return false;
		}

		if (value.length() == 0) {
			return false;
		}
		return true;
	}

	public long getExecutionTimeAsMicroSec() {

		if (hasExectionTime() == false) {
			return -1;
		}

		// 00:00:00.006268

		String value = getExecutionTime();
		// The groups are read as hours, minutes, seconds and fraction, e.g. "00:00:00.006268".
		Matcher match = SmTraceLineField.executionTimeReadPattern
				.matcher(value);
		if (!match.find()) {
			return -1;
		}

		try {
			long hours = Long.parseLong(match.group(1));
			long min = Long.parseLong(match.group(2));
			long sec = Long.parseLong(match.group(3));
			String microsecStr = match.group(4);
			// handle milli seconds
			if (microsecStr.length() == 3) {
				microsecStr = microsecStr + "000";
			}

			long microsec = Long.parseLong(microsecStr);

			final long TIME_MicroSecInSec = 1000000;
			final long TIME_MicroSecInMin = 60 * TIME_MicroSecInSec;
			final long TIME_MicroSecInHour = 60 * TIME_MicroSecInMin;

			// Example: "00:01:02.006268" gives 60,000,000 + 2,000,000 + 6,268 = 62,006,268
			// microseconds.
			long executionTime = (hours * TIME_MicroSecInHour);
			executionTime = executionTime + (min * TIME_MicroSecInMin);
			executionTime = executionTime + (sec * TIME_MicroSecInSec);
			executionTime = executionTime + microsec;

			return executionTime;

		} catch (NumberFormatException e) {
			// invalid number - return -1
		}
		return -1;

	}

	public String getDateTime() {
		return getValue("DateTime");
	}

	public String XgetSrcFileStateTag() {
		return getSrcFile();
	}

	/**
	 * Takes the first word of the message, or the whole message when it has no space; it throws
	 * through getMessage when Message is absent.
	 */
	public String HackForFedServergetSrcFileStateTag() {

		// use the first word of the message as the state tag
		String srcFileLine = getMessage();
		int i = srcFileLine.indexOf(" ");
		if (i == -1) {
			return srcFileLine;
		}
		return srcFileLine.substring(0, i);
	}

	public String getSrcFileStateTag() {

		// Without a SrcFile column there is no tag at all, even if Function is present.
		String srcFileLine = getSrcFile();
		if (srcFileLine == null) {
			return null;
		}

		String function = getFunction();

		if (function != null) {
			// A source file without ':' is replaced by the function name, e.g. SrcFile "SmAuth"
			// with Function "Check" gives "Check", while "SmAuth.cpp:120" is kept.
			if (srcFileLine.indexOf(':') == -1) {
				// assume no : in srcfile to use function instead
				srcFileLine = function;
			}
			if (isUseServerTraceAsLineStateTag()) {
				// Only lines whose function is exactly "ServerTrace" get the message appended, so
				// each distinct server-trace message becomes its own tag.
				if (function.equals("ServerTrace")) {
					srcFileLine = srcFileLine + " " + getMessage();
				}
			}
		}
		return srcFileLine;
	}

	boolean isUseServerTraceAsLineStateTag() {
		return useServerTraceAsStateTag;
	}

	public String getPid() {
		// A null result is not remembered, so a line without a pid repeats the lookup on every
		// call.
		if (pidValue != null) {
			return pidValue;
		}
		// The pid source depends on the log family: a combined PidTid column, a separate Pid
		// column, or the WWSI date-time-pid-tid column.
		switch (getFmt().getLogSrcType()) {
		case SmPsLog:
		case SMAgentLog:
			pidValue = getPidFromPidTid();
			break;
		case SmTraceLog:
		case SmAgentTraceLog:
			pidValue = getValue("Pid");
			break;
		case SmWWSIAgentLog:
			pidValue = getPidFromWWSITimePidTid();
			break;
		default:
			pidValue = getValue("Pid");
			break;
		}
		return pidValue;
	}

	public String getTid() {
		// Same caching and per-family dispatch as getPid, but it takes the part after the
		// separator.
		if (tidValue != null) {
			return tidValue;
		}

		switch (getFmt().getLogSrcType()) {
		case SmPsLog:
		case SMAgentLog:
			tidValue = getTidFromPidTid();
			break;
		case SmTraceLog:
		case SmAgentTraceLog:
			tidValue = getValue("Tid");
			break;
		case SmWWSIAgentLog:
			tidValue = getTidFromWWSITimePidTid();
			break;
		default:
			tidValue = getValue("Tid");
			break;
		}
		return tidValue;
	}

	// [PidTid]=834/867
	String getPidFromPidTid() {
		// Example "834/867" gives pid "834"; a value without '/' gives null rather than the whole
		// string.
		String value = getValue("PidTid");
		if (value == null) {
			return null;
		}
		int idx = value.indexOf("/");
		if (idx == -1) {
			return null;
		}

		return value.substring(0, idx);
	}

	String getTidFromPidTid() {
		String value = getValue("PidTid");
		if (value == null) {
			return null;
		}
		int idx = value.indexOf("/");
		if (idx == -1) {
			return null;
		}

		// Example "834/867" gives tid "867".
		return value.substring(idx + 1);
	}

	// 08/29/2011 14:51:02-4940/1736
	String getPidFromWWSITimePidTid() {
		String value = getValue("DateTimePidTid");
		if (value == null) {
			return null;
		}
		// The date uses '/', so the first '-' is the one before the pid. The '/' search then
		// starts there, e.g. "08/29/2011 14:51:02-4940/1736" gives "4940".
		int idx = value.indexOf("-");
		if (idx == -1) {
			return null;
		}

		int idx2 = value.indexOf("/", idx);
		if (idx2 == -1) {
			return null;
		}

		return value.substring(idx + 1, idx2);
	}

	String getTidFromWWSITimePidTid() {
		String value = getValue("DateTimePidTid");
		if (value == null) {
			return null;
		}
		// Using the last '/' skips the ones in the date, so the example above gives "1736".
		int idx = value.lastIndexOf("/");
		if (idx == -1) {
			return null;
		}

		return value.substring(idx + 1);
	}

	// 15:38:13.150060
	// PreciseTime=15:22:32.151913
	// [PreciseTime]=15:45:54.1029118

	static String fixPreciseTime(String preciseTime) {
		// Rewrites a fraction of any length as milliseconds, e.g. "15:38:13.150060" gives 150060 /
		// 1000 = 150.06, which is formatted as "15:38:13.150". Text that does not match is
		// returned unchanged.
		Matcher match = timeParse.matcher(preciseTime);
		if (match.find()) {
			String microSec = match.group(4);
			double value = Long.parseLong(microSec);
			// normalise here to milli sec
			// then call format again
			value = value / 1000;

			String milliSec = decimalFmt.format(value);
			return match.group(1) + ":" + match.group(2) + ":"
					+ match.group(3) + "." + milliSec;
		}

		return preciseTime;
	}

	/* ---------------------------------- */
	//
	// Layer7 log special
	//
	/* ---------------------------------- */
	String getLayer7ServiceName() {
		return getValue("ServiceName");
	}

	String getLayer7ServiceResolutionUri() {
		return getValue("ServiceResolutionUri");
	}

	String getLayer7PolicyName() {
		return getValue("PolicyName");
	}

	String getLayer7PolicyGuid() {
		return getValue("PolicyGuid");
	}

	String getLayer7AssertionNumberStr() {
		return getValue("AssertionNumberStr");
	}

	String getLayer7AssertionShortName() {
		return getValue("AssertionShortName");
	}

	String getLayer7AssertionStart() {
		return getValue("AssertionStart");
	}

	String getLayer7AssertionLatency() {
		return getValue("AssertionLatency");
	}

	String getLayer7Status() {
		return getValue("Status");
	}

	/* ---------------------------------- */
	//
	// MAIN
	//
	/* ---------------------------------- */
	public static void main(String[] argv) {

		// Runs two precise times through fixPreciseTime and the precise parser; the results are
		// not printed or checked.
		String dateStr = "06/03/2011 " + SmTraceLine.fixPreciseTime("22:08:05.999985");
		Date date = SmTraceLine.parseTraceLogPreciseTimeFormat(dateStr);
		long msec = date.getTime();
		dateStr = "06/03/2011 " + SmTraceLine.fixPreciseTime("22:08:06.65");
		date = SmTraceLine.parseTraceLogPreciseTimeFormat(dateStr);
		msec = date.getTime();
	}

	/* ---------------------------------- */
	//
	// Parsers
	//
	/* ---------------------------------- */
	public static Date parseSmPsLogDateTimeFormat(String timeStr) {
		// Like the other parsers below, a parse failure is logged and returns null instead of
		// throwing. getTimestampNoError relies on this to leave its cache empty.
		try {
			return smpsLogDateFormat.parse(timeStr);
		} catch (java.text.ParseException e) {
			Utils.logException(e);
			return null;
		}
	}

	public static Date parseTraceLogDateTimeFormat(String timeStr) {
		try {
			return traceLogDateTimeFormat.parse(timeStr);
		} catch (java.text.ParseException e) {
			Utils.logException(e);
			return null;
		}
	}

	public static Date parseTraceLogPreciseTimeFormat(String timeStr) {
		try {
			// The pattern has no explicit locale, but it has no text fields, so only digits and
			// separators matter. NumberFormatException is also caught and gives null.
			return preciseLogDateTimeFormat.parse(timeStr);
		} catch (java.text.ParseException e) {
			Utils.logException(e);
			return null;
		} catch (NumberFormatException e) {
			Utils.logException(e);
			return null;
		}
	}

	public static String formatPreciseTimeFormat(Date date) {
		// Formats with the day-month-name pattern, e.g. "03-Jun-2011 22:29:31.371", not with the
		// pattern that the precise parser reads.
		return preciseLogDateTimeFormat2.format(date);
	}

	public static Date parseJBossLogTimeFormat(String timeStr) {
		try {

			// With "S", SimpleDateFormat parsing still reads all the digits after the comma, so
			// ",354" gives 354 ms.
			synchronized (jbossLogDateTimeFormat) {
				return jbossLogDateTimeFormat.parse(timeStr);
			}

		} catch (java.text.ParseException e) {
			Utils.logException(e);
			return null;
		}

	}

	public static Date parseLayer7LogTimeFormat(String timeStr) {
		// The config switch chooses whether the offset written in the file is honoured or dropped.
		if (Config.isUseTimeZoneFromLogFile()) {
			return parseLayer7LogTimeFormatWithFileTimeZone(timeStr);
		}
		return parseLayer7LogTimeFormatWithLocalTimeZone(timeStr);

	}

	static Date parseLayer7LogTimeFormatWithFileTimeZone(String timeStr) {

		// strip off timezone
		int len = timeStr.length();
		// Drops a trailing "+hhmm" or "-hhmm", e.g. "2011-08-12T14:52:20.476+0400" becomes
		// "2011-08-12T14:52:20.476". That text is then read as JVM-local time, so the wall-clock
		// value from the file is kept.
		if (len > 5) {
			String timeZone = timeStr.substring(len - 5);
			if (timeZone.startsWith("-") || timeZone.startsWith("+")) {
				timeStr = timeStr.substring(0, len - 5);
			}
		}

		try {
			synchronized (layer7LogDateTimeFormatWithoutTimeZone) {
				return layer7LogDateTimeFormatWithoutTimeZone.parse(timeStr);
			}
		} catch (java.text.ParseException e) {
			Utils.logException(e);
			return null;
		}

	}

	public static Date parseLayer7LogTimeFormatWithLocalTimeZone(String timeStr) {
		try {

			// Here the offset is parsed by the Z pattern, so the result is the absolute instant,
			// shown in local time.
			synchronized (layer7LogDateTimeFormat) {
				return layer7LogDateTimeFormat.parse(timeStr);
			}

		} catch (java.text.ParseException e) {
			Utils.logException(e);
			return null;
		}
	}

	public static Date parseAsaLogTimeFormat(String timeStr) {
		try {

			// This pattern has no explicit locale, so month abbreviations are matched in the JVM
			// default locale.
			synchronized (asaLogDateTimeFormat) {
				return asaLogDateTimeFormat.parse(timeStr);
			}
		} catch (java.text.ParseException e) {
			Utils.logException(e);
			return null;
		} catch (NumberFormatException e) {
			Utils.logException(e);
			return null;
		}
	}

	public static Date parseWWSILogDateTimeStamp(String timeStr) {
		try {

			synchronized (wwsiLogDateTimeFormat) {
				// DateFormat.parse(String) reads only from the start, so the "-pid/tid" tail of a
				// DateTimePidTid value is ignored.
				return wwsiLogDateTimeFormat.parse(timeStr);
			}
		} catch (java.text.ParseException e) {
			Utils.logException(e);
			return null;
		}
	}

	public void setTimestamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Date getTimestampNoError() {
		// Keys are tried in a fixed order: DateTime (SmPs format), then Timestamp (JBoss), then
		// DateTimePidTid (WWSI), and finally Date with PreciseTime or Time. The first key present
		// decides the parser, even if that parse fails.
		if (timeStamp == null) {
			String time = getValue("DateTime");
			if (time != null) {
				timeStamp = parseSmPsLogDateTimeFormat(time);
			} else {
				time = getValue("Timestamp");
				if (time != null) {
					timeStamp = parseJBossLogTimeFormat(time);
				} else {
					time = getValue("DateTimePidTid");
					if (time != null) {
						timeStamp = parseWWSILogDateTimeStamp(time);
					} else {
						String date = getDate();

						String preciseTime = getPreciseTime();
						if (preciseTime != null) {
							// The format decides whether over-long fractions are shortened before
							// parsing; without this, a six-digit fraction would be read as that
							// many milliseconds.
							if (getFmt().hasPreciseTimeFmtBug()) {
								// detects and corrects
								// [PreciseTime]=00:00:00.0001
								preciseTime = fixPreciseTime(preciseTime);
							}
							// Example "05/25/2011" + " " + "10:28:29.032" is read by the
							// MM/dd/yyyy HH:mm:ss.SSS pattern.
							String timeStr = (date + " " + preciseTime);
							timeStamp = parseTraceLogPreciseTimeFormat(timeStr);
						} else {
							String timeStr = (date + " " + getTime());
							timeStamp = parseTraceLogDateTimeFormat(timeStr);
						}
					}
				}
			}
		}

		return timeStamp;
	}

	String bracket(String str) {
		return "[" + str + "]";
	}

	public String getTimestampDesc() {
		// Only DateTime and Date/Time columns are shown here; a null time prints as "[null]".
		String time = getValue("DateTime");
		if (time != null) {
			return bracket(time);
		} else {

			String date = getDate();

			String preciseTime = getPreciseTime();
			if (preciseTime != null) {

				return bracket(date) + bracket(preciseTime);
			} else {
				return bracket(date) + bracket(getTime());

			}

		}

	}

	public void setHasMilliSecTime(boolean hasMilliSecTime) {
		this.hasMilliSecTime = hasMilliSecTime;
	}

	public boolean hasMilliSecTime() {
		if (hasMilliSecTime != null) {
			return hasMilliSecTime;
		}

		// no test for more explict cases
		if (getPreciseTime() != null) {
			return true;
		}
		return false;
	}

	public Date getTimestamp() {
		// Shares the cache with getTimestampNoError; the local variable below shadows the field,
		// which the NoError call has already filled on success.
		if (timeStamp != null) {
			return timeStamp;
		}

		Date timeStamp = getTimestampNoError();

		if (timeStamp == null) {

			// Fields are split on "][", so that pair inside a message adds extra fields. The
			// columns after it then shift, and the date and time no longer parse.
			String errMsg = "Unable to get timestamp from message - usually caused by '][' in [Message] - see view stacktrace for full message: \n";
			errMsg = errMsg
					+ " Unable to get timestamp from trace line this is usually caused by extra '][' chars in the [Message] field\n";
			errMsg = errMsg
					+ " The best way to solve it is to edit the trace file find the troublesome message pattern. It will be something \n";
			errMsg = errMsg
					+ " like '[Driver is [DataDirect][ODBC ]]' you can solve it by placing a space between the ][ characters \n";
			errMsg = errMsg
					+ " for example do a global change of 'DataDirect][ODBC' to 'DataDirect] [ODBC' \n";
			errMsg = errMsg
					+ " as you can see just putting a space in it is enough\n";

			errMsg = errMsg + "\n";

			// The file name and sequence number are added only when a file was set, so lines read
			// from other sources report without a location.
			if (getTraceLineFile() != null) {

				// it can be null if the line was not read from a file

				errMsg = errMsg + "At line " + getTraceLineFile().getName()
						+ ":" + getTraceLineSeqNum();
			}

			errMsg = errMsg + "\n";

			errMsg = errMsg + "--------\n";
			errMsg = errMsg + " From message :\n" + getRawDataLine() + "\n";
			errMsg = errMsg + "--------\n";

			throw new SmTraceLineFormatException(errMsg);

		}

		return timeStamp;
	}

	public void readLine(String line) {
		setRawDataLine(line);
		// The number is used even when the line is rejected just below, so rejected lines still
		// advance the shared counter.
		setTraceLineSeqNum(nextTraceLineSeqNum++);

		if (!line.startsWith("[")) {
			File file = getTraceLineFile();
			String fileName = "";
			if (file != null) {
				fileName = file.getName();
			}
			throw new SmTraceLineFormatException("Line " + fileName + ":"
					+ getTraceLineSeqNum() + " does not start with a '[' : "
					+ line);
		}

		// Dropping the leading '[' and appending '[' makes the closing ']' a delimiter too. For
		// example "[a][b][c]" becomes "a][b][c][", which splits into a, b and c.
		String newLine = line.substring(1) + "[";

		int idx = 0;

		// accept [Date][Time] (typical Trace file)
		// instead of [Date]=[Time]

		SmTraceLineFmt fmt = getFmt();
		ArrayList<String> cols = fmt.getColumns();
		int colsSize = cols.size();
		// A new map, so no values from an earlier read of this object survive.
		valueMap = new HashMap<String, String>();
		int newLineLen = newLine.length();

		String delim = "][";
		int delimLen = delim.length();

		int valueCount = 0;

		while (idx < newLineLen) {

			int endIdx = newLine.indexOf(delim, idx);

			if (endIdx == -1) {
				endIdx = newLineLen;
			}

			String value = newLine.substring(idx, endIdx);

			idx = endIdx + delimLen;

			// Values are matched to columns by position; once every column is filled, the loop
			// stops and the rest of the line is dropped.
			if (valueCount < colsSize) {
				String name = cols.get(valueCount++);
				valueMap.put(name, value);
			} else {
				if (!moreFieldsThanNeededWarning) {
					String msg = "Only need : "
							+ cols.size()
							+ "Fields in line, found too many Fields - Ignoring extra fields : "
							+ line;
					moreFieldsThanNeededWarning = true;
				}
				break;
			}

		}

		int valueMapSize = valueMap.size();
		// Fewer values than columns is an error, so each valid line fills every column.
		if (colsSize > valueMapSize) {
			String msg = "Need " + cols.size()
					+ "Fields in line, but only found " + valueMapSize
					+ " Fields : " + line;
			throw new SmTraceLineFormatException(msg);
		}
	}

	/**
	 * Gives the same mapping as readLine, but it first collects every value and then checks the
	 * count before filling the map.
	 */
	public void XXreadLine(String line) {
		setRawDataLine(line);
		setTraceLineSeqNum(nextTraceLineSeqNum++);

		if (!line.startsWith("[")) {
			File file = getTraceLineFile();
			String fileName = "";
			if (file != null) {
				fileName = file.getName();
			}
			throw new SmTraceLineFormatException("Line " + fileName + ":"
					+ getTraceLineSeqNum() + " does not start with a '[' : "
					+ line);
		}

		String newLine = line.substring(1) + "[";

		int idx = 0;

		// accept [Date][Time] (typical Trace file)
		// instead of [Date]=[Time]

		ArrayList<String> valueList = new ArrayList<String>();
		int newLineLen = newLine.length();

		String delim = "][";
		int delimLen = delim.length();

		while (idx < newLineLen) {

			int endIdx = newLine.indexOf(delim, idx);

			if (endIdx == -1) {
				endIdx = newLineLen;
			}

			String value = newLine.substring(idx, endIdx);

			idx = endIdx + delimLen;
			valueList.add(value);
		}

		SmTraceLineFmt fmt = getFmt();
		ArrayList<String> cols = fmt.getColumns();
		valueMap = new HashMap<String, String>();

		int colsSize = cols.size();
		int valueListSize = valueList.size();

		// Too few values throws before the map is filled, so valueMap is left empty.
		if (colsSize > valueListSize) {
			String msg = "Need " + cols.size()
					+ "Fields in line, but only found " + valueList.size()
					+ " Fields : " + line;
			throw new SmTraceLineFormatException(msg);
		}

		if (colsSize < valueListSize) {
			if (!moreFieldsThanNeededWarning) {
				String msg = "Only need : "
						+ cols.size()
						+ "Fields in line, found "
						+ valueList.size()
						+ " Fields - Ignoring extra fields : "
						+ line;
				moreFieldsThanNeededWarning = true;
			}
		}

		// Only the first colsSize values are used; any extra values are ignored.
		for (int i = 0; i < colsSize; i++) {
			String name = cols.get(i);
			String value = valueList.get(i);
			valueMap.put(name, value);
		}

	}

	/**
	 * Same flow as XXreadLine, except that the line length and delimiter length are worked out on
	 * every loop pass.
	 */
	public void XreadLine(String line) {
		setRawDataLine(line);
		setTraceLineSeqNum(nextTraceLineSeqNum++);

		if (!line.startsWith("[")) {
			File file = getTraceLineFile();
			String fileName = "";
			if (file != null) {
				fileName = file.getName();
			}
			throw new SmTraceLineFormatException("Line " + fileName + ":"
					+ getTraceLineSeqNum() + " does not start with a '[' : "
					+ line);
		}

		String newLine = line.substring(1) + "[";

		int idx = 0;

		// accept [Date][Time] (typical Trace file)
		// instead of [Date]=[Time]

		ArrayList<String> valueList = new ArrayList<String>();
		while (idx < newLine.length()) {

			int endIdx = newLine.indexOf("][", idx);

			if (endIdx == -1) {
				endIdx = newLine.length();
			}

			String value = newLine.substring(idx, endIdx);

			idx = endIdx + "][".length();
			valueList.add(value);
		}

		SmTraceLineFmt fmt = getFmt();
		ArrayList<String> cols = fmt.getColumns();
		valueMap = new HashMap<String, String>();

		if (cols.size() > valueList.size()) {
			String msg = "Need " + cols.size()
					+ "Fields in line, but only found " + valueList.size()
					+ " Fields : " + line;
			throw new SmTraceLineFormatException(msg);
		}

		if (cols.size() < valueList.size()) {
			if (!moreFieldsThanNeededWarning) {
				String msg = "Only need : "
						+ cols.size()
						+ "Fields in line, found "
						+ valueList.size()
						+ " Fields - Ignoring extra fields : "
						+ line;
				moreFieldsThanNeededWarning = true;
			}
		}

		for (int i = 0; i < cols.size(); i++) {
			String name = cols.get(i);
			String value = valueList.get(i);
			valueMap.put(name, value);
		}

	}

	public String toString() {
		// Uses the field directly, so a line built only from values shows "null" here instead of a
		// rebuilt text.
		return getTraceLineSeqNum() + ":" + rawDataLine;
	}

	/**
	 * Unchecked, so readLine and getTimestamp can throw it without declaring it.
	 */
	public static class SmTraceLineFormatException extends RuntimeException {
		public SmTraceLineFormatException(String msg, Throwable e) {
			super(msg, e);
		}

		public SmTraceLineFormatException(String msg) {
			super(msg);
		}

	}

	/*
	 * smagent.log.000 smagent.log.001 smagent.log.002 smagent.log.003
	 * smagent.log.004 smagent.log.005 smagent.log.006 smagent.log.007
	 * smagent.log.008 smagent.log.009 smagent.log.010 smagent.log.011
	 * smagent.log.012
	 */
	static Comparator<File> agentLogFileNameComparer = new Comparator<File>() {

		public int compare(File o1, File o2) {
			String name1 = o1.getName();
			String name2 = o2.getName();

			int num1 = 0;
			int num2 = 0;

			// get ext
			Pattern numPattern = Pattern.compile("(\\d+)$");
			Matcher match = numPattern.matcher(name1);
			if (match.find()) {
				num1 = Integer.parseInt(match.group(1));
			}

			match = numPattern.matcher(name2);
			if (match.find()) {
				num2 = Integer.parseInt(match.group(1));
			}

			// higher numbers first
			return Utils.compareInt(num2, num1);

		}
	};

	public static Comparator<File> getAgentLogFileNameComparator() {
		return agentLogFileNameComparer;
	}

	/*
	 * test_0001 test_0002 test_0003 test_0004 test_0010 test_0064
	 */
	static Comparator<File> logFileNameComparer = new Comparator<File>() {

		public int compare(File o1, File o2) {
			String name1 = o1.getName();
			String name2 = o2.getName();

			// check default - needs to be last always

			if (name1.equals(TraceLogAnalysisMainFrame.defaultTraceLogFileName)) {
				name1 = "smtracedefault_9999999.log";

			}

			if (name2.equals("smtracedefault.log")) {
				name2 = "smtracedefault_9999999.log";
			}

			// A plain string compare, so numbered names sort in number order only when they are
			// zero-padded to the same width, as in test_0002 before test_0010.
			return name1.compareTo(name2);
		}
	};

	public static Comparator<File> getLogFileNameComparator() {
		return logFileNameComparer;
	}

	static Comparator<File> smPsLogFileNameComparer = new Comparator<File>() {

		// the current smps.log sorts last
		public int compare(File o1, File o2) {
			String name1 = o1.getName();
			String name2 = o2.getName();

			// The live "smps.log" becomes "smps_9999999.log", so it sorts after numbered names
			// such as "smps_0003.log".
			if (name1.equals("smps.log")) {
				name1 = "smps_9999999.log";
			}
			if (name2.equals("smps.log")) {
				name2 = "smps_9999999.log";
			}
			return name1.compareTo(name2);
		}
	};

	public static Comparator<File> getSmPsLogFileNameComparator() {
		return smPsLogFileNameComparer;
	}

}
