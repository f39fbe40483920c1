/*
 * Parses a header line such as "[Pid][Tid][Message]" into ordered column names and a name-to-index
 * map, and tags the result with a log source type. One static current format is shared by the
 * whole process. setFmt replaces it unless fixed format is on, getFmt loads it from a map file
 * when it is absent, and saveFmtInDir writes it back as fmt, srcType and preciseTimeFmtBug
 * properties. newLine hands out trace lines bound to a format, and two formats are equal when
 * their column lists match.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class SmTraceLineFmt {

	public enum KnownFields {
		Pid,
		Tid,
		Date,
		Time,
		PreciseTime,
		Message,
		SrcFile,
		Function,
		TransactionID,
		Query,
		Data,
		ExecutionTime
				
	};

	public static enum LogSrcType {
		SmPsLog, SmTraceLog, SMAgentLog, SmAgentTraceLog, ImJBossServerLog, SmWWSIAgentLog, CADirQueryLog, OracleLdapAccessLog, OdbcTraceLog
	};

	/**
	 * Column names in header order. Only init fills this list and nameToColumnMap, and the getters
	 * return these same objects, so a caller's changes show up here.
	 */
	ArrayList<String> columns = new ArrayList<String>();
	HashMap<String, Integer> nameToColumnMap = new HashMap<String, Integer>();

	public ArrayList<String> getColumns() {
		return columns;
	}

	public HashMap<String, Integer> getNameToColumnMap() {
		return nameToColumnMap;
	}

	
	/**
	 * Defaults to false. It is only carried along: saveFmt writes it and getFmt(File) restores it.
	 */
	boolean preciseTimeFmtBug = false;
	public boolean hasPreciseTimeFmtBug() {
		return preciseTimeFmtBug;
	}
	public void setPreciseTimeFmtBug(boolean preciseTimeFmtBug) {
		this.preciseTimeFmtBug = preciseTimeFmtBug;
	}

	
	
	/**
	 * Static, so one value is shared by every format in the process.
	 */
	static boolean ignoreMissingDate = false;

	public static void setIgnoreMissingDate(
			boolean ignoreMissingDate) {
		SmTraceLineFmt.ignoreMissingDate = ignoreMissingDate;
	}

	public static boolean isIgnoreMissingDate() {
		return ignoreMissingDate;
	}

	File fmtLineFile = null;

	public File getFmtLineFile() {
		return fmtLineFile;
	}

	public void setFmtLineFile(File fmtLineFile) {
		this.fmtLineFile = fmtLineFile;
	}

	/**
	 * Each factory parses the header the same way and differs only in the source type it sets. For
	 * example, buildSmAgentLogFormat sets SmAgentTraceLog.
	 */
	public static SmTraceLineFmt buildSmPSLogFormat(String fmtLine) {
		SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
		fmt.setLogSrcType(LogSrcType.SmPsLog);
		return fmt;
	}

	public static SmTraceLineFmt buildSmPSTraceLogFormat(String fmtLine) {
		SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
		fmt.setLogSrcType(LogSrcType.SmTraceLog);
		return fmt;
	}

	public static SmTraceLineFmt buildSmAgentLogFormat(String fmtLine) {
		SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
		fmt.setLogSrcType(LogSrcType.SmAgentTraceLog);
		return fmt;
	}

	public static SmTraceLineFmt buildJBossServerLogFormat(String fmtLine) {
		SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
		fmt.setLogSrcType(LogSrcType.ImJBossServerLog);
		return fmt;
	}

	public static SmTraceLineFmt buildWWSILogFormat(String fmtLine) {
		SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
		fmt.setLogSrcType(LogSrcType.SmWWSIAgentLog);
		return fmt;
	}

	public static SmTraceLineFmt buildCADirQueryLogFormat(String fmtLine) {
		SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
		fmt.setLogSrcType(LogSrcType.CADirQueryLog);
		return fmt;
	}

	public static SmTraceLineFmt buildOdbcTraceLogFormat(String fmtLine) {
		SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
		fmt.setLogSrcType(LogSrcType.OdbcTraceLog);
		return fmt;
	}
	public static SmTraceLineFmt buildOracleLdapAccessLogFormat(String fmtLine) {
		SmTraceLineFmt fmt = new SmTraceLineFmt(fmtLine);
		fmt.setLogSrcType(LogSrcType.OracleLdapAccessLog);
		return fmt;
	}

	public SmTraceLineFmt(String fmtLine) {
		init(fmtLine);
	}

	/**
	 * Only text between the first '[' and the last ']' counts. For "x [Pid][Tid] y" the inner text
	 * is "Pid][Tid", which splits on "][" into Pid at column 0 and Tid at column 1. The -1 split
	 * limit keeps trailing empty fields, so they still take a column.
	 */
	void init(String fmtLine) {
		int startIdx = fmtLine.indexOf('[');
		int endIdx = fmtLine.lastIndexOf(']');
		if (startIdx == -1 || endIdx == -1)
			throw new SmTraceLine.SmTraceLineFormatException(
					"Unable to find delimiters '[' and/or ']' in line : "
							+ fmtLine);
		String newLine = fmtLine.substring(startIdx + 1, endIdx);
		String[] lineMap = newLine.split("\\]\\[", -1);

		for (int i = 0; i < lineMap.length; i++) {
			String name = lineMap[i];
			// A repeated name is rejected rather than overwriting its earlier index, so each name
			// maps to exactly one column.
			if (nameToColumnMap.containsKey(name))
				throw new SmTraceLine.SmTraceLineFormatException(
						"The field [" + name
								+ "] is specified twice in line : " + fmtLine);

			nameToColumnMap.put(name, i);
			columns.add(name);
		}

		// The raw line, including any text outside the brackets, is kept for saving and for
		// toString.
		mapDataLine = fmtLine;
	}

	@Deprecated
	public static SmTraceLineFmt XreadNext(BufferedReader in, LogSrcType srcType) {
		String line = null;
		try {
			while (true) {
				line = in.readLine();
				if (line == null)
					return null;

				if (line
						.indexOf("***** Configuration Update - Trace Enabled ****************************") != -1)
					continue;

				// join continuation lines until the closing ']' is found
				while (!line.trim().endsWith("]")) {
					String line2 = in.readLine();

					if (line2 == null) {
						throw new SmTraceLine.SmTraceLineFormatException(
								"Last line missing closing ']' : " + line);
					}
					line += line2;
				}

				if (!SmTraceLine.isUnderLine(line)) {
					return new SmTraceLineFmt(line);
				}
			}
		} catch (SmTraceLine.SmTraceLineFormatException e) {
			throw e;
		} catch (Exception e) {
			Utils.logException(e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Current process-wide format, read and written by setFmt, getFmt, getFmtFromDir and
	 * saveFmtInDir.
	 */
	static SmTraceLineFmt lineFmt = null;

	/**
	 * A relative name, so getFmt() resolves it against the working directory.
	 */
	static String mapName = "map.txt";

	public static String getMapFileName() {
		return mapName;
	}

	String mapDataLine = null;

	public String getMapDataLine() {
		return mapDataLine;
	}

	public String toString() {
		return mapDataLine;
	}

	/**
	 * Does nothing while no current format has been set or loaded.
	 */
	public static void saveFmtInDir(File dir) {
		if (lineFmt != null) {
			File file = new File(dir, getMapFileName());
			lineFmt.saveFmt(file);
		}
	}

	/**
	 * Writes only the raw header line, which is the single-line layout that XgetFmt reads back.
	 */
	public void XsaveFmt(File file) {
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(
					new FileWriter(file)));
			writer.println(mapDataLine);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String PROPName_Fmt = "fmt";
	public static String PROPName_SrcType = "srcType";
	public static String PROPName_PreciseTimeFmtBug = "preciseTimeFmtBug";

	/**
	 * Writes three key=value lines, with the fmt value keeping its brackets, so that getFmt(File)
	 * can rebuild the same columns, source type and flag. Any existing file is overwritten.
	 */
	public void saveFmt(File file) {
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(
					new FileWriter(file)));
			writer.println(PROPName_Fmt + "=" + mapDataLine);
			writer.println(PROPName_SrcType + "=" + getLogSrcType());
			writer.println(PROPName_PreciseTimeFmtBug + "=" + hasPreciseTimeFmtBug());
			writer.flush();
			writer.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static boolean fixedFormat = false;

	public static boolean isFixedFormat() {
		return fixedFormat;
	}

	public static void setFixedFormat(boolean fixedFormat) {
		SmTraceLineFmt.fixedFormat = fixedFormat;
	}

	/**
	 * When the format is fixed, the call only logs and keeps the current format. Otherwise the new
	 * format starts with source type SmTraceLog and the flag set to false.
	 */
	public static void setFmt(String fmtLine) {
		if (isFixedFormat()) {
			System.out.println("Skipping fmt line since fmd is fixed : "
					+ fmtLine);
			return;
		}

		lineFmt = new SmTraceLineFmt(fmtLine);
	}

	/**
	 * Loads map.txt only while no current format exists. If that file is absent, the result stays
	 * null.
	 */
	public static SmTraceLineFmt getFmt() {
		if (lineFmt == null) {
			File mapFile = new File(mapName);
			getFmt(mapFile);
		}
		return lineFmt;
	}

	public static SmTraceLineFmt getFmtFromDir(File dir) {
		File mapFile = new File(dir, mapName);
		return getFmt(mapFile);
	}

	/**
	 * When the file is missing, the static format is left as is and returned, even if it was
	 * loaded from somewhere else.
	 */
	public static SmTraceLineFmt getFmt(File mapFile) {
		if (mapFile.exists()) {
			try {
				RuntimeProperties props = new RuntimeProperties();
				props.load(mapFile);
				String fmtLine = props.getProperty(PROPName_Fmt);
				LogSrcType logSrcType = LogSrcType.SmTraceLog;
				String srcType = props.getProperty(PROPName_SrcType);
				if ( srcType != null ) {
					// An unknown srcType value makes valueOf throw, and the generic catch below
					// wraps that in a RuntimeException.
					logSrcType = LogSrcType.valueOf(srcType);
				}
				boolean hasPreciseTimeFmtBug = props.getPropertyAsBoolean(PROPName_PreciseTimeFmtBug, false);
				// The static current format is replaced here, so getFmtFromDir also changes what
				// getFmt() returns later.
				lineFmt = new SmTraceLineFmt(fmtLine);
				lineFmt.setLogSrcType(logSrcType);
				lineFmt.setPreciseTimeFmtBug(hasPreciseTimeFmtBug);

			} catch (SmTraceLine.SmTraceLineFormatException e) {
				throw new RuntimeException("Unable to load file" + mapName
						+ " cause: " + e.getMessage(), e);
			} catch (Exception e) {
				throw new RuntimeException("Unable to load file" + mapName, e);
			}
		}
		return lineFmt;
	}

	/**
	 * Reads only the first line of the file as the header, so the srcType and flag go back to
	 * their defaults.
	 */
	public static SmTraceLineFmt XgetFmt(File mapFile) {
		try {
			if (mapFile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(
						mapFile));
				String line = reader.readLine();
				reader.close();
				lineFmt = new SmTraceLineFmt(line);
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to load file" + mapName, e);
		}
		return lineFmt;
	}

	/**
	 * The new trace line holds a reference to this format and uses it to look up column positions
	 * by name.
	 */
	public SmTraceLine newLine() {
		SmTraceLine traceLine = new SmTraceLine();
		traceLine.setFmt(this);
		return traceLine;
	}

	/**
	 * Only the column lists are compared, so two formats with different source types or flags
	 * still count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SmTraceLineFmt other = (SmTraceLineFmt) obj;
		if (!columns.equals(other.columns))
			return false;
		return true;
	}

	/**
	 * Stays SmTraceLog unless a factory, getFmt(File) or the setter changes it.
	 */
	LogSrcType logSrcType = LogSrcType.SmTraceLog;

	public LogSrcType getLogSrcType() {
		return logSrcType;
	}

	public void setLogSrcType(LogSrcType logSrcType) {
		this.logSrcType = logSrcType;
	}

	/**
	 * Always throws a RuntimeException with the message "Removed method".
	 */
	public static void genFmtFromPolicyTraceRefFile(File mapFile, File refFile) {
		throw new RuntimeException("Removed method");

	}

	public static void genFmtFromPolicyLogRefFile(File mapFile, File refFile) {
		throw new RuntimeException("Removed method");

	}

	public static void XgenFmtFromAgentTraceRefFile(File mapFile, File refFile) {
	}

}
