/*
 * Static helpers used across the package. They cover null-aware comparisons, command result
 * checks, fixed-width padding, and column extraction from text laid out like a template line.
 * Others format elapsed time in two styles, compare calendar fields to pick a date format for a
 * span, search exception cause chains, delete directories and zlib-compress strings or bytes. The
 * static methods share no mutable state, and each can be called on its own. ProgressTracker_Impl
 * uses convertMilliToHuman for its elapsed and remaining time text.
 */
package com.ca.siteminder.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class Utils {
	static final long gig = 1024 * 1024 * 1024;

	/**
	 * Check to see if command return code is an error
	 * @param msg
	 * @return
	 */
	public static boolean isReturnOK(String msg) {
		// A null message counts as failure. Otherwise the check is a case-insensitive prefix test,
		// so Error: disk full fails while an empty string or a warning passes.
		if (msg == null)
			return false;
		msg = msg.toLowerCase();
		if (msg.startsWith("error"))
			return false;
		else if (msg.startsWith("fatal"))
			return false;
		else if (msg.startsWith("fail"))
			return false;
		return true; // normal return
	}

	/**
	 * Returns false only when the JVM reports a 32-bit data model.
	 */
	public static boolean is64Bit() {
		{
			// A missing property is treated as 64-bit, as is any value other than 32.
			String dataModel = System.getProperty("sun.arch.data.model");
			if ((dataModel != null) && (dataModel.equals("32")))
				return false;
		}
		return true;
	}

	public static int compareWithNull(Comparable obj1, Comparable obj2) {
		// Null sorts before any non-null value, and two nulls compare equal.
		if (obj1 == null && obj2 == null)
			return 0;
		else if (obj1 == null)
			return -1;
		else if (obj2 == null)
			return 1;
		else
			return obj1.compareTo(obj2);
	}

	public static boolean equalsWithNull(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null)
			return true;
		else if (obj1 == null || obj2 == null)
			return false;
		else if (obj1.equals(obj2) == false)
			return false;
		return true;
	}

	public static boolean isNullOrZeroLen(String str) {
		// null check
		if (str == null)
			return true;
		// Only null and length 0 count as empty; a string of spaces does not.
		if (str.length() == 0)
			return true;
		return false;
	}

	static final long oneSec = 1000;
	static final long oneMin = oneSec * 60;
	static final long twoMin = oneMin * 2;
	static final long fiveMin = oneMin * 5;
	static final long tenMin = oneMin * 10;
	static final long thirtyMin = oneMin * 30;
	static final long oneHour = oneMin * 60;
	static final long twoHour = oneHour;
	static final long oneDay = oneHour * 24;
	static final long oneWeek = oneDay * 7;

	public static String convertMilliToHuman(long time) {
		return convertMilliToHuman(time, true);
	}

	/**
	 * Shows at most the two largest units, and each step truncates rather than rounds. Under one
	 * second it prints ms, under a minute whole seconds. 754,000 ms is 12 min 34 sec, and with
	 * trimSec true the seconds are dropped from 10 minutes up, giving 12 min. From an hour it
	 * prints hours and minutes, and from a day days and hours: 90,000,000 ms gives 1 days 1 hrs.
	 */
	public static String convertMilliToHuman(long time, boolean trimSec) {
		// generate output
		if (time < oneSec) {
			return Long.toString(time) + " ms";
		} else {
			time /= oneSec;
		}
		if (time < 60) {
			return Long.toString(time) + " sec";
		}
		long timemin = time / 60;

		long timesec = time % 60;
		time = time / 60;
		if (time < 60) {
			String str = Long.toString(timemin) + " min";
			if ((timesec != 0) && 
				((trimSec == false) || (timemin < 10))) {
				str += " " + Long.toString(timesec) + " sec";
			}
			return str;
		}

		long timehr = time / 60;
		timemin = time % 60;
		time = time / 60;
		if (time < 24) {
			return Long.toString(timehr) + " hr " + Long.toString(timemin)
					+ " min";
		}
		long timeday = time / 24;
		timehr = time % 24;
		return Long.toString(timeday) + " days " + Long.toString(timehr)
				+ " hrs";
	}

   public static void appendSpaces(PrintWriter out, int numSpaces) {
	  for (int i = 0; i < numSpaces; i++) {
		 out.append(' ');
	  }
   }
	
	public static void logException(Throwable e) {
		// The message goes to standard output, while printStackTrace writes to standard error.
		System.out.println("Exception Message " + e.getMessage());
		e.printStackTrace();
	}

	/**
	 * Explicit comparisons avoid the overflow that i - j could give for values far apart.
	 */
	public static int compareInt(int i, int j) {
		if (i < j) {
			return -1;
		} else if (i > j) {
			return 1;
		}
		return 0;
	}

	public static int compareLong(long i, long j) {
		if (i < j) {
			return -1;
		} else if (i > j) {
			return 1;
		}
		return 0;
	}

	/**
	 * A NaN on either side is neither less nor greater, so it compares as 0 with anything.
	 */
	public static int compareDouble(double i, double j) {
		if (i < j) {
			return -1;
		} else if (i > j) {
			return 1;
		}
		return 0;
	}

	/**
	 * Walks from e itself down through getCause. A null className or msg matches anything.
	 * Otherwise the class name must be equal exactly, so a subclass does not match, and the
	 * message must be equal exactly. With both null, any non-null e matches; a null e returns
	 * false.
	 */
	public static boolean findThrowableCause(Throwable e, String className,
			String msg) {
		Throwable exception = e;
		while (exception != null) {
			String throwClassName = exception.getClass().getName();
			String throwMessage = exception.getMessage();

			if ((className == null ||
				equalsWithNull(throwClassName, className)) && 
				(msg == null || equalsWithNull(throwMessage, msg))) {
				// found exception
				return true;
			}
			exception = exception.getCause();
		}
		return false;
	}

	public static boolean findSessionTimeoutThrowableCause(Throwable e) {
		// Matches a JSch exception anywhere in the chain whose message is exactly session is down.
		return findThrowableCause(e, "com.jcraft.jsch.JSchException",
				"session is down");
	}

	/**
	 * Returns an empty string when n is 0 or negative.
	 */
	public static String buildPad(int n, char ch) {
		String spaces = "";
		for (int i = 0; i < n; i++) {
			spaces += ch;
		}
		return spaces;
	}

	public static String fillSpaces(int n) {
		return buildPad(n, ' ');
	}

	public static String pad(String str, int len, char padChar) {
		if (str == null)
			str = "";
		// A string already len long or longer comes back unchanged, since a negative pad length
		// builds nothing; nothing is truncated.
		int padlen = len - str.length();
		return str + buildPad(padlen, padChar);
	}

	public static String pad(String str, int len) {
		if (str == null)
			str = "";
		int padlen = len - str.length();
		return str + fillSpaces(padlen);
	}

	public static String zeroFill(String str, int len) {
		if (str == null)
			str = "";
		int padlen = len - str.length();
		// Pads on the left: 42 with len 5 becomes 00042.
		return buildPad(padlen, '0') + str;
	}

	public static String removeTrailingNewlines(String line) {
		StringBuilder builder = new StringBuilder(line);
		int len = builder.length() - 1;
		// Only \n is removed, so ab\r\n keeps its \r and becomes ab\r.
		while ((len >= 0) && (len) < (builder.length())
				&& (builder.charAt(len) == '\n')) {
			builder.deleteCharAt(len);
			--len;
		}

		return builder.toString();
	}

	public static String getField(String templateLine, String line, String tag,
			int offsetToFieldStart, String endTag, int offsetToFieldEnd) {
		// Column positions come from templateLine and are applied to line. The start must fall
		// inside line, while the end may equal its length. The end is endTag's position plus
		// offsetToFieldEnd, taken exclusively. A missing tag or an out-of-range position gives
		// null. If the start lies after the end, substring throws StringIndexOutOfBoundsException.
		int offset = templateLine.indexOf(tag);
		if (offset == -1)
			return null;
		offset += offsetToFieldStart;
		if (offset < 0 || offset >= line.length())
			return null;
		int endOffset = templateLine.indexOf(endTag);
		if (endOffset == -1)
			return null;
		endOffset += offsetToFieldEnd;
		if (endOffset < 0 || endOffset > line.length())
			return null;
		return line.substring(offset, endOffset).trim();
	}

	public static String getField(String templateLine, String line, String tag,
			int offsetToFieldStart, int length) {
		// Same start rule as above, but with a fixed length, so offset plus length may reach the
		// end of line but not pass it.
		int offset = templateLine.indexOf(tag);
		if (offset == -1)
			return null;
		offset += offsetToFieldStart;
		if (offset < 0 || offset >= line.length())
			return null;
		int endPos = offset + length;
		if (endPos < 0 || endPos > line.length())
			return null;
		return line.substring(offset, endPos).trim();
	}

	public static String getField(String templateLine, String line, String tag,
			int offsetToFieldStart) {
		// With template Name   Size, line foo    12, tag Size and offset 0, the start is column 7
		// and the trimmed result is 12.
		int offset = templateLine.indexOf(tag);
		if (offset == -1)
			return null;
		offset += offsetToFieldStart;
		if (offset < 0 || offset >= line.length())
			return null;
		return line.substring(offset).trim();
	}

	public static void sleep(int seconds) {
		try {
			// On interrupt the method returns early, prints the exception and keeps the thread's
			// interrupt flag set.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException ex) {
			System.out.println("could not sleep... Exception:\n"
					+ ex.toString());
			Thread.currentThread().interrupt();
		}
	}

	// Deletes all files and subdirectories under path, then path itself.
	// Failures on the contents are ignored; returns whether path itself was
	// deleted.
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			// listFiles returns null for a plain file, so a file path skips the loop and is
			// removed by the final delete. A missing path makes that delete return false.
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (path.delete());
	}

	public static boolean sameYear(Date d1, Date d2) {
		// Uses Date's deprecated field getters, which read fields in the JVM default time zone.
		// Each finer check below first requires every coarser field to match.
		if (d1.getYear() != d2.getYear())
			return false;
		return true;
	}

	public static boolean sameMonth(Date d1, Date d2) {
		if (sameYear(d1, d2) == false)
			return false;
		if (d1.getMonth() != d2.getMonth())
			return false;
		return true;
	}

	public static boolean sameDay(Date d1, Date d2) {
		if (sameMonth(d1, d2) == false)
			return false;
		if (d1.getDate() != d2.getDate())
			return false;
		return true;
	}

	public static boolean sameHour(Date d1, Date d2) {
		if (sameDay(d1, d2) == false)
			return false;
		if (d1.getHours() != d2.getHours())
			return false;
		return true;
	}

	public static SimpleDateFormat getTimeFormatForDelta(Date traceStartTime,
			Date traceEndTime) {
		SimpleDateFormat dateFormat = null;

		// Without both ends, the full date and minute format is used.
		if (traceStartTime == null || traceEndTime == null) {
			dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			return dateFormat;
		}

		// A span inside one hour shows minutes, seconds and milliseconds, and one inside a day
		// shows clock time. Every longer span falls back to the full date format.
		if (sameHour(traceStartTime, traceEndTime)) {
			// minute
			dateFormat = new SimpleDateFormat("mm:ss.SSS");
			// hour
		} else if (sameDay(traceStartTime, traceEndTime)) {
			dateFormat = new SimpleDateFormat("HH:mm:ss");
			// day
		} else if (sameMonth(traceStartTime, traceEndTime)) {
			dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			// month
		} else if (sameYear(traceStartTime, traceEndTime)) {
			dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		} else {
			dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		}

		return dateFormat;
	}

	/**
	 * Unlike convertMilliToHuman, this lists every nonzero unit from weeks down to ms, adding s
	 * only above 1: 3,723,004 ms gives 1 hour 2 mins 3 secs 4 ms. Output ending in sec or a larger
	 * unit keeps a trailing space, and a negative duration yields an empty string.
	 */
	public static String getDurationAsHuman(long duration) {
		String timeStr = "";
		if (duration == 0)
			return "0 ms";
		if (duration >= oneWeek) {
			long weeks = duration / oneWeek;
			duration %= oneWeek;

			timeStr += Long.toString(weeks) + " week";
			if (weeks > 1)
				timeStr += "s";
			timeStr += " ";
		}
		if (duration >= oneDay) {
			long days = duration / oneDay;
			duration %= oneDay;
			timeStr += Long.toString(days) + " day";
			if (days > 1)
				timeStr += "s";
			timeStr += " ";
		}
		if (duration >= oneHour) {
			long item = duration / oneHour;
			duration %= oneHour;
			timeStr += Long.toString(item) + " hour";
			if (item > 1)
				timeStr += "s";
			timeStr += " ";
		}
		if (duration >= oneMin) {
			long item = duration / oneMin;
			duration %= oneMin;
			timeStr += Long.toString(item) + " min";
			if (item > 1)
				timeStr += "s";
			timeStr += " ";
		}
		if (duration >= oneSec) {
			long item = duration / oneSec;
			duration %= oneSec;
			timeStr += Long.toString(item) + " sec";
			if (item > 1)
				timeStr += "s";
			timeStr += " ";
		}
		if (duration > 0) {
			timeStr += Long.toString(duration) + " ms";
		}

		return timeStr;
	}

	public static void close(BufferedReader in) {
		try {
			// A null reader is ignored, and a failure to close is swallowed.
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}

	}

	static class DeflaterOutputStream2 extends DeflaterOutputStream {

		public DeflaterOutputStream2(OutputStream out, Deflater def) {
			super(out, def);
		}

		public DeflaterOutputStream2(OutputStream out, Deflater def, int size,
				boolean syncFlush) {
			super(out, def, size, syncFlush);
		}

		/**
		 * This flag starts true, so unless it is cleared, close ends whichever Deflater was passed
		 * to the constructor.
		 */
		boolean usesDefaultDeflater = true;
		private boolean closed = false;

		public void close() throws IOException {
			// The closed flag makes repeat calls do nothing after the first.
			if (!closed) {
				finish();
				if (usesDefaultDeflater)
					def.end();
				out.close();
				closed = true;
			}
		}
	}

	public static byte[] compressValue(String value) {
		// getBytes uses the platform default charset, so the compressed bytes depend on it.
		return compressValue(value.getBytes());
	}

	public static byte[] compressValue(byte[] value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Uses the fastest compression level; nowrap false gives zlib output with a header and
		// checksum.
		Deflater deflater = new Deflater(Deflater.BEST_SPEED, false);

		DeflaterOutputStream dos = new DeflaterOutputStream(baos, deflater);
		try {
			dos.write(value);
			dos.flush();
			// Closing finishes the stream, so all compressed data is in baos before toByteArray
			// runs. A caller-supplied Deflater is not ended by close, hence the explicit end to
			// free its native memory.
			dos.close();
			deflater.end();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return baos.toByteArray();
	}
}
