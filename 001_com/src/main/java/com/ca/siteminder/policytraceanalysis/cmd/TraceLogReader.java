package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Reads the lines of one kind of trace log as SmTraceLine objects, and checks trace files
 * before a run.
 */
public interface TraceLogReader
{
	/**
	 * Told of the warnings and errors found while checking a file's required attributes.
	 */
	public interface CheckTraceFileEventListener
	{
		void addWarning(String msg);
		void addError(String msg);
	}

	/**
	 * Told of the warnings and errors found while checking the time range of a file list, and of
	 * the whole range when the check succeeds.
	 */
	public interface CheckTraceFileRangeEventListener
	{
		void addWarning(String msg);
		void addError(String msg);
		void addTraceTimeRange(Date start, Date end);
	}

	int getNumMessages();
	int incNumMessages();
	void setNumMessages(int numMessages);
	int getRawNumMessagesOutOfSequence();
	void setRawNumMessagesOutOfSequence(int rawNumMessagesOutOfSequence);
	int getBufferedNumMessagesOutOfSequence();
	void setBufferedNumMessagesOutOfSequence(int bufferedNumMessagesOutOfSequence);
	boolean isUsingBuffer();
	void setUsingBuffer(boolean usingBuffer);
	void setBufferSize(int numLinesToBuffer);
	int getBufferSize();
	boolean isAllowReadMultipleLines();
	void setAllowReadMultipleLines(boolean allowReadMultipleLines);

	TraceLogReader buildReader(File file);
	TraceLogReader buildReader(BufferedReader in);
	TraceLogReader buildReader(BufferedReader in, File file);
	void init(File file);
	void init(BufferedReader in);
	void init(BufferedReader in, File file);

	boolean isFormatLine(String line);
	boolean isUnderLine(String line);

	void clearFilters();
	void addFilters(ArrayList<SmLineMatcher> newFilterItemPatterns);
	void setFilters(ArrayList<SmLineMatcher> newFilterItemPatterns);
	ArrayList<SmLineMatcher> getFilters();
	boolean isFilterMatchPatternPlusOne();
	void setFilterMatchPatternPlusOne(boolean filterMatchPatternPlusOne);
	boolean isLineOfInterest(String line);

	SmTraceLine readNext();
	SmTraceLine readNext(BufferedReader in);
	SmTraceLine parseLine(String line);

	void genFmtFromRefFile(File mapFile, File refFile);
	boolean checkFileForFmtLine(File file);
	SmTraceLineFmt getFileFmtLine(File file);
	Date getFirstTimeStampFromFile(File file);
	Date getLastTimeStampFromFile(File file);
	SmTraceLine getFirstLine(File file);
	SmTraceLine getLastLine(File file);
	String checkForReqdAttributes(File file);
	void checkForReqdAttributes(File file, CheckTraceFileEventListener listener);
	void checkDateRange(ArrayList<File> filelist, CheckTraceFileRangeEventListener listener);
	boolean checkForPreciseTimeFmtBug(File file);
	void close();
	Comparator<File> getTraceLogTimeStampComparator();
	void sortFiles(ArrayList<File> filelist);

	/** Builds this log type's line format from a header or format line. */
	void setFmt(String fmtLine);
	void setFmt(SmTraceLineFmt fmt);
	SmTraceLineFmt getFmt();
	/** A file-name test only. */
	boolean isValidFileForThisReader(File file);
}
