/*
 * Guesses the column layout of a trace log from a sample file and writes it out as an editable map
 * file. generateFromFile stores the map and reference files, then parseRefFile reads records
 * through the log reader, names each column by what its values look like, and picks Pid and Tid
 * from the numeric columns. writeMapFile then writes the header properties, guidance comments and
 * sample lines. The found flags, title maps and Pid/Tid trackers are filled in by parsing, so
 * writing must come after parsing on the same instance.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

class SmTraceLineFmtCreator {


	SmTraceLineFmt.LogSrcType logSrcType = null ;
	SmTraceLineFmt.LogSrcType getLogSrcType() { return logSrcType ; }
	
	/**
	 * Set during parsing once any precise-time value shows the format
	 * SmTraceLine.findPreciseTimeFmtBug looks for, and written to the map file's header.
	 */
	boolean preciseTimeFmtBug = false ;
	public boolean hasPreciseTimeFmtBug() { return preciseTimeFmtBug ; }
	public void setPreciseTimeFmtBug(boolean preciseTimeFmtBug) {
		this.preciseTimeFmtBug = preciseTimeFmtBug;
	} 
	
	TraceLogReader_Abstract logReader ;
	/**
	 * Holds up to numRefLinesToKeep raw records from the reference file, which are written back as
	 * commented sample lines.
	 */
	ArrayList<String> someLines = new ArrayList<String>() ;
	
	SmTraceLineFmtCreator(TraceLogReader_Abstract logReader, SmTraceLineFmt.LogSrcType logSrcType) {
		this.logReader = logReader ;
		this.logSrcType = logSrcType ;
	}


	/**
	 * Stays -1 until a record parses, so if nothing parses the format header is written with no
	 * columns.
	 */
	int numFields = -1;
	HashMap<Integer, String> fieldTitles = new HashMap<Integer, String>() ;
	/**
	 * Holds only the primary fields named through setTitle; secondary titles such as SrcFile go
	 * only to fieldTitles, so those columns can still be checked as Pid or Tid candidates.
	 */
	HashMap<Integer, String> foundTitles = new HashMap<Integer, String>() ;
	boolean foundDateField = false ;
	boolean foundTimeField = false ; 
	boolean foundPreciseTimeField = false ; 
	boolean foundExecutionTimeField = false ;
	boolean foundMessageField = false ; 
	boolean foundPidField = false ; 
	boolean foundTidField = false ;
	boolean foundSrcFileField = false ;
	boolean foundFunctionField = false ;
	boolean foundQueryField = false ;
	boolean foundDataField = false ;
	boolean foundTransactionIdField = false ;

	/**
	 * Cleared only after a record is fully handled, so a record that throws a format exception
	 * leaves the next good record to set numFields and the default titles.
	 */
	boolean firstLine = true ;

	static final int numRefLinesToKeep = 8 ;
	
	/**
	 * Needs Date, Time, PreciseTime, Message, Pid and Tid all found; Pid and Tid are only set by
	 * the guessing step at the end of parseRefFile.
	 */
	boolean foundAllReqdFields() {
		if(foundDateField == false) return false ;
		if(foundTimeField == false) return false ;
		if(foundPreciseTimeField == false) return false ;
		if(foundMessageField == false) return false ;
		if(foundPidField == false) return false ;
		if(foundTidField == false) return false ;
		return true ;
	}

	File mapFile ;
	File refFile ;
	
	/**
	 * Parsing must come first because writeMapFile reads the titles, flags and samples that
	 * parseRefFile fills in.
	 */
	public void generateFromFile(File mapFile, File refFile) {
		this.mapFile = mapFile ;
		this.refFile = refFile ;
		parseRefFile() ;
		writeMapFile() ;
	}
	
	/**
	 * Relies on mapFile and refFile already being set; an IOException is rethrown unchecked.
	 */
	public void writeMapFile() {
		PrintWriter fileWriter ;
		
		try {
			fileWriter = new PrintWriter(
			                          new BufferedWriter(
		                               new FileWriter(mapFile))) ;
			writeHeaderLine(fileWriter) ;
			writeInstructions(fileWriter) ;
			writeSampleLines(fileWriter) ;
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			throw new RuntimeException(e) ;
		}
	}
	
	private void writeHeaderLine(PrintWriter writer) {
		String line = "" ;
		// Builds one bracketed title per column of the first parsed record, for example
		// [F0][Date][Time][Message]; columns that later records add beyond numFields are left out.
		for(int i=0 ; i < numFields ; i++) {
			String title = fieldTitles.get(i) ;
			line += "[" + title + "]" ;
		}
		writer.println(SmTraceLineFmt.PROPName_Fmt + "=" +line) ;
		writer.println(SmTraceLineFmt.PROPName_SrcType + "=" + getLogSrcType()) ;
		writer.println(SmTraceLineFmt.PROPName_PreciseTimeFmtBug + "=" + hasPreciseTimeFmtBug()) ;
	}
	
	private void writeInstructions(PrintWriter writer) {
		writer.println() ;
		// Switching on logSrcType throws NullPointerException if the constructor was given null.
		switch (getLogSrcType()) {
			case SmAgentTraceLog:
				writer.println("# ** NOTE ** ");
				writer.println("# ** NOTE ** For webagent you will need to pick out : [Pid] and [Tid] fields manually - auto assign does not work so well.");
				writer.println("# ** NOTE ** ");
				break ;
			default:
				break ;
		}
		writer.println() ;
		writer.println("# The above header line was generated from file : " + refFile.getName()) ;
		writer.println("# It does not need to be complete, but is likely to need some editing") ;
		writer.println();
		writer.println("# The Required fields are [Date][PreciseTime][Message][Pid][Tid] (if [PreciseTime] is not available then [Time] can be used") ;
		writer.println("# Other fields [SrcFile] will help generate some graphs but are optional.") ;
		writer.println("# Please review the values chosen, (note: often the [Pid] and [Tid] fields may need to be swapped");
		writer.println() ;
		writer.println("# Below are some sample lines from the file used to generate this map file") ;
		writer.println() ;
	}
	
	/**
	 * Each sample is prefixed with "#" so it reads as a comment below the header.
	 */
	private void writeSampleLines(PrintWriter writer) {
		for(String line : someLines) {
			writer.println("#" + line) ;
		}
	}

	/**
	 * Records the title in both maps, marking the column as a primary field so it is no longer
	 * tracked as a Pid or Tid candidate.
	 */
	void setTitle(int i, String value) {
		fieldTitles.put(i, value) ;
		foundTitles.put(i, value) ;		
	}
	
	boolean isFieldFound(int i) {
		return foundTitles.get(i) != null ;
	}
	
	
	// Tracks whether a numeric column's value ever changes between lines
	class PidTidCheck
	{
		int fieldIdx = -1 ;
		int getFieldIdx() { return fieldIdx ; }

		/**
		 * The first value only sets prevValue; changed turns true the first time a later value
		 * differs, and never goes back to false.
		 */
		String prevValue = null ;
		boolean changed = false ;
		boolean isChanged() { return changed ; }
		
		public PidTidCheck(int fieldIdx)
		{
			this.fieldIdx = fieldIdx ;
		}

		void setNewValue(String newValue)
		{
			if(prevValue != null && prevValue.equals(newValue) == false ) {
				changed = true ;
			}
			prevValue = newValue ;
		}
		
	}

	/**
	 * The list keeps candidates in the order their columns first showed a numeric value, which
	 * decides the Pid and Tid picks; the map finds each column's tracker.
	 */
	ArrayList<PidTidCheck> pidTidCheckList = new ArrayList<PidTidCheck>() ;
	HashMap<Integer, PidTidCheck> pidTidCheckLookup = new HashMap<Integer, PidTidCheck>() ;

	// the first numeric column whose value never changes is taken as the pid
	int findBestPidCandidate() {
		for(PidTidCheck pidTidChk : pidTidCheckList) {
			if(pidTidChk.isChanged() == false) {
				return pidTidChk.getFieldIdx() ;
			}
		}
		return -1 ;
	}
	
	// the first numeric column whose value changes is taken as the tid, else the second candidate
	int findBestTidCandidate() {
		for(PidTidCheck pidTidChk : pidTidCheckList) {
			if(pidTidChk.isChanged() == true) {
				return pidTidChk.getFieldIdx() ;
			}
		}
		// If no column changed, the second candidate is used, so with constant columns 2 and 5 the
		// Pid is 2 and the Tid is 5; with a single constant candidate the Tid stays -1.
		if(pidTidCheckList.size() > 1) {
			return pidTidCheckList.get(1).getFieldIdx() ;
		}
		return -1 ;
	}
	
	/**
	 * Creates a tracker the first time a column index is seen, so each column has one tracker in
	 * both the map and the list.
	 */
	PidTidCheck getPidTidCheck(int i)
	{
		PidTidCheck chk = pidTidCheckLookup.get(i);
		if(chk == null)
		{
			chk = new PidTidCheck(i) ;
			pidTidCheckLookup.put(i, chk) ;
			pidTidCheckList.add(chk) ;
		}
		return chk;
	}
	
	public void parseRefFile() {
		BufferedReader in = null ;

		// Limits parsing to the first 4000 records read.
		int numLinesToCheck = 4000 ;

		try
		{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(refFile))) ;
			int lineCount = 0 ;
			int preciseTimeFieldIdx = -1 ;
			while(true) {
				try {
					SmTraceLineFmt testFmt = logReader.readNextAsFmt(in) ;
					// A null record ends the input; the count goes up only for records that were
					// returned.
					if(testFmt == null) break ;
					lineCount++ ;
					if(lineCount > numLinesToCheck) break ;

					if(someLines.size() < numRefLinesToKeep) {
						someLines.add(testFmt.getMapDataLine()) ;
					}

					ArrayList<String> fields = testFmt.getColumns() ;
					if(firstLine == true) {
						numFields = fields.size() ;
					}

					for(int i=0 ; i<fields.size() ; i++) {
						String fieldValue = fields.get(i) ;

						if(firstLine == true) {
							String title = "F" + Integer.toString(i) ;
							fieldTitles.put(i, title) ;
						}

						SmTraceLineField traceField = new SmTraceLineField(fieldValue) ;
						// The else-if chain gives each value at most one primary title, tested in
						// the order Date, Time, PreciseTime, ExecutionTime, Message,
						// TransactionID, and each title is given only once, to the first matching
						// column. A later match at the same index can still replace an earlier
						// title.
						if(foundDateField == false && traceField.isDateField() == true) {
							setTitle(i, SmTraceLineFmt.KnownFields.Date.toString()) ;
							foundDateField = true ;
						}
						else if(foundTimeField == false && traceField.isTimeField() == true) {
							setTitle(i, SmTraceLineFmt.KnownFields.Time.toString()) ;
							foundTimeField = true ;
						}
						else if(foundPreciseTimeField == false && traceField.isPreciseTimeField() == true) {
							setTitle(i, SmTraceLineFmt.KnownFields.PreciseTime.toString()) ;
							preciseTimeFieldIdx = i ;
							foundPreciseTimeField = true ;
						}
						else if(foundExecutionTimeField == false && traceField.isExecutionTimeField() == true) {
							setTitle(i, SmTraceLineFmt.KnownFields.ExecutionTime.toString()) ;
							foundExecutionTimeField = true;
						}
						else if(foundMessageField == false && traceField.isMessageField() == true) {
							setTitle(i, SmTraceLineFmt.KnownFields.Message.toString()) ;
							foundMessageField = true ;
						}
						else if(foundTransactionIdField == false && traceField.isTransactionIdField() == true) {
							setTitle(i, SmTraceLineFmt.KnownFields.TransactionID.toString()) ;
							foundTransactionIdField = true ;
						}
						else {
							// Numeric values in columns not yet named as primary fields feed that
							// column's change tracker, which later drives the Pid/Tid guess.
							if(isFieldFound(i) == false && traceField.isNumField() == true) {
								PidTidCheck chk = getPidTidCheck(i) ;
								chk.setNewValue(traceField.getValue());
							}
							// These secondary titles go only into fieldTitles, so they rename the
							// column in the header but leave it open to numeric tracking.
							if(foundSrcFileField == false && traceField.isSrcFileField() == true) {
								fieldTitles.put(i, SmTraceLineFmt.KnownFields.SrcFile.toString()) ;
								foundSrcFileField = true ;
							}
							else if(foundFunctionField == false && traceField.isFunctionField() == true) {
								fieldTitles.put(i, SmTraceLineFmt.KnownFields.Function.toString()) ;
								foundFunctionField = true ;
							}
							else if(foundQueryField == false && traceField.isQueryField() == true) {
								fieldTitles.put(i, SmTraceLineFmt.KnownFields.Query.toString()) ;
								foundQueryField = true ;
							}
							else if(foundDataField == false && traceField.isDataField() == true) {
								fieldTitles.put(i, SmTraceLineFmt.KnownFields.Data.toString()) ;
								foundDataField = true ;
							}
						}
					}
					// Checks the precise-time column on each record until the bug is seen; the
					// index check skips records too short to have that column.
					if(hasPreciseTimeFmtBug() == false  && foundPreciseTimeField == true && preciseTimeFieldIdx < fields.size()) {
						String preciseTime = fields.get(preciseTimeFieldIdx) ;
						if(SmTraceLine.findPreciseTimeFmtBug(preciseTime) == true) {
							setPreciseTimeFmtBug(true) ;
						}
					}
					firstLine = false ;
				} catch (SmTraceLine.SmTraceLineFormatException e) {
					// A record that does not fit the expected trace format is skipped and not
					// handled further.
					continue ;
				}
			}

			// Agent trace logs skip the guess, leaving Pid and Tid to be picked by hand as the
			// written note says.
			switch (getLogSrcType()) {
				case SmAgentTraceLog:
					break ;
				default:
				{
					int idx ;
					// For example, if column 3 holds 4120 on every line and column 4 takes several
					// values, column 3 becomes Pid and column 4 becomes Tid.
					idx = findBestPidCandidate() ;
					if(idx != -1) {
						fieldTitles.put(idx, SmTraceLineFmt.KnownFields.Pid.toString()) ;
						foundPidField = true ;
					}
	
					idx = findBestTidCandidate() ;
					if(idx != -1) {
						fieldTitles.put(idx, SmTraceLineFmt.KnownFields.Tid.toString()) ;
						foundTidField = true ;
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e) ;
		} finally {
			Utils.close(in) ;
		}
	}
	
	
}
