/*
 * Tracks one transaction of a single pid and thread: its start and end timestamps, its line count,
 * its first and last trace lines and a success or failure result. Its lines are kept in a
 * swappable trace store so they can be written to report files later. startTrans resets the state
 * and drops the previous store, addLine counts each line and appends it to the store, and endTrans
 * stamps the end time and closes the store; the save and append methods then replay the store into
 * a report file. The store starts in memory and moves to a temporary disk directory once
 * limitMemoryUsage has been called and the transaction passes 20 lines. Two static fields are
 * shared by every instance: a one-time warning flag and a counter that keeps report file names
 * distinct.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/*
 * a transaction is a group of sm lines that have
 * the same pid and thread. it is always sequential.
 * when you find a sm trace, then another line with
 * the same pid & thread doesn't show up before the next
 * sm trace; then this group is a transaction.
 * 
 * A transaction is broken when a sm trace has the same pid+thread id
 * as a currently executing sm trace.
 * 
 */
class SmTransactionInfo extends SmTraceMainChild_Abstract {
	/**
	 * Outcome of the transaction; startTrans resets it to Unknown, so a result set by a caller
	 * lasts only until the next start.
	 */
	static public enum TransResult {
		TRANSRESULT_Unknown,
		TRANSRESULT_Success,
		TRANSRESULT_Failed,
	}
	
	TransResult transResult = TransResult.TRANSRESULT_Unknown;

	public TransResult getTransResult() {
		return transResult;
	}

	public void setTransResult(TransResult transResult) {
		this.transResult = transResult;
	}
	
	public boolean isSuccess() {
		if (transResult == TransResult.TRANSRESULT_Success) {
			return true;
		}
		return false;
	}
	public boolean isFail() {
		if (transResult == TransResult.TRANSRESULT_Failed) {
			return true;
		}
		return false;
	}
	
	public void setTransIsSuccess() {
		setTransResult(TransResult.TRANSRESULT_Success);
	}
	public void setTransIsFailed() {
		setTransResult(TransResult.TRANSRESULT_Failed);
	}
	
	/**
	 * Set only by callers; startTrans does not reset it, so it carries into the next transaction
	 * unless reassigned.
	 */
	String transId;
	/**
	 * startTransTime stays null until the first startTrans and endTransTime is null while a
	 * transaction is open; isWithinTransaction reads both.
	 */
	Date startTransTime = null;
	Date endTransTime = null;
	
	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public Date getStartTransTime() {
		return startTransTime;
	}

	public void setStartTransTime(Date startTransTime) {
		this.startTransTime = startTransTime;
	}

	public Date getEndTransTime() {
		return endTransTime;
	}

	public void setEndTransTime(Date endTransTime) {
		this.endTransTime = endTransTime;
	}
	@Override
	public String toString() {
		String value = super.toString();
		value += " History : " + this.transLineCount;
		return value;
	}
	
	/**
	 * After any startTrans this is never null, because startTrans clears it and then calls
	 * addLine, which sets it.
	 */
	public SmTraceLine getHistoryLastLine() {
		return lastLine;
	}
	
	/**
	 * Falls back to the start time only when no line has been added yet; otherwise returns the
	 * newest line's timestamp in milliseconds.
	 */
	public long getHistoryLastTransTime() {
		SmTraceLine lastLine = getHistoryLastLine();
		if (lastLine == null) {
			return this.getStartTransTime().getTime();
		}
		return lastLine.getTimestamp().getTime();
	}
	
	/**
	 * Elapsed time of a still-open transaction, 0 if it never started and clamped at 0 when
	 * currentTime precedes the start, e.g. start 5000, current 4800 gives 0.
	 */
	public long getAccumTransTime(long currentTime) {
		if (this.startTransTime == null) {
			return 0;
		}
		
		long transTime;
		transTime = (currentTime - startTransTime.getTime());
		if (transTime < 0) {
			transTime = 0;
		}
		
		return transTime;
	}
	
	public long getTransTime() {
		long transTime;
		if (endTransTime != null)
			transTime = endTransTime.getTime() - startTransTime.getTime();
		else {
			transTime = lastLine.getTimestamp().getTime() - startTransTime.getTime();
		}
		return transTime;
	}
	
	/**
	 * Prefers the execution time carried on the last line; -1 there means it is unavailable, so
	 * the code falls back to the timestamp difference times 1000, e.g. 750 ms becomes 750000.
	 */
	public long getTransTimeMicroSec() {
		long transTime;
		SmTraceLine lastLine = this.getHistoryLastLine();
		if (lastLine != null && lastLine.hasExectionTime()) {
			transTime = lastLine.getExecutionTimeAsMicroSec();
			if (transTime != -1) {
				return transTime;
			}
		}
		if (endTransTime != null) {
			transTime = endTransTime.getTime() - startTransTime.getTime();
			return transTime * 1000;
		}
		else {
			transTime = lastLine.getTimestamp().getTime() - startTransTime.getTime();
			return transTime * 1000;
		}
	}
	
	boolean limitTransLength = false;
	/**
	 * Counts lines since the last startTrans, including the start and end lines themselves.
	 */
	long transLineCount = 0;
	
	public long getTransLineCount() {
		return transLineCount;
	}

	/**
	 * When false, every store method returns early and getTransStore returns null, so no lines are
	 * kept and no report files are written.
	 */
	boolean saveTrans = true;

	public boolean isSaveTrans() {
		return saveTrans;
	}

	public void setSaveTrans(boolean saveTrans) {
		this.saveTrans = saveTrans;
	}


	/**
	 * Set once by limitMemoryUsage() and never cleared here; checkMemoryUsage consults it on each
	 * added line.
	 */
	boolean limitMemoryUsage = false;
	SmTraceLine firstLine = null;
	public SmTraceLine getFirstLine() {
		return firstLine;
	}

	SmTraceLine lastLine = null;
	
	/**
	 * Static, so the 10000-line warning prints at most once across all transactions.
	 */
	static boolean longTransWarningShown = false;
	

	/**
	 * Static suffix incremented for every report file, so files with the same item, time and
	 * pid/thread still get distinct names.
	 */
	static int saveGraceFileNum = 0;
	
	/**
	 * The store may move to disk before the write, so the new line always lands in the current
	 * store.
	 */
	void addLine(SmTraceLine msg) {
		this.transLineCount++;
	
		this.lastLine = msg;
		checkMemoryUsage();
		writeTransLog(msg);
		
		if (!longTransWarningShown) {
			// Equality rather than >= makes the message fire once, on reaching 10000, not on every
			// later line.
			if (transLineCount == 10000) {
				System.out.println("long transactions detected over ("+transLineCount+" lines) : " + msg.getRawDataLine());
				longTransWarningShown = true;
			}
		}
	}	

	
	/**
	 * The old store must be discarded before addLine; otherwise the start line would go into the
	 * previous transaction's store and be cleared with it.
	 */
	void startTrans(SmTraceLine line) {
		this.startTransTime = line.getTimestamp();
		this.endTransTime = null;
		deleteOldTransLog();
		this.transLineCount = 0;
		this.firstLine = line;
		this.lastLine = null;
		this.transResult = TransResult.TRANSRESULT_Unknown;
		addLine(line);
	}
	
	/**
	 * The end line is added before the store is closed so that it is included in the saved lines.
	 */
	void endTrans(SmTraceLine line) {
		this.endTransTime = line.getTimestamp();
		addLine(line);
		closeTransLog();
	}
	
	/**
	 * Ends on the last seen line's timestamp, so at least one line must have been added.
	 */
	void endTrans() {
		this.endTransTime = lastLine.getTimestamp();
		closeTransLog();
	}
	
	public boolean isWithinTransaction() {
		if ((startTransTime != null) && (endTransTime == null)) {
			/* the start time is set, however the end time is not set */
			return true;
		}
		return false;
	}

	/**
	 * Inclusive check based on getTransTime, so an open transaction is measured up to its last
	 * line, e.g. grace 500 and 500 ms elapsed gives true.
	 */
	public boolean exceedsGraceTime(long graceTime) {
		if (this.getTransTime() >= graceTime) {
			return true;
		}
		return false;
	}
	
	/**
	 * Writes a new report file into the long-transaction directory. It reads endTransTime
	 * directly, so the transaction must have been ended.
	 */
	public void saveExceededGraceTimeFile(String itemName) {
		if (isSaveTrans() == false) return;
		
		File rptDir = getSmTraceMain().getTraceData().getOrCreateReportLongTransDir();
		long transTime = endTransTime.getTime() - startTransTime.getTime();
		String threadId = firstLine.getTid();
		threadId = ThreadInfo.makeValidFileName(threadId);
		String pidthdLabel = Utils.zeroFill(firstLine.getPid(), 6) + "-" + Utils.zeroFill(threadId, 6);
		// %08d pads the milliseconds to eight digits, e.g. 750 becomes 00000750, and the shared
		// counter adds a unique suffix.
		String fileName = String.format("%s_Long_%08dms_%s-%d.log", itemName, transTime, pidthdLabel, saveGraceFileNum++);
		try {
			File rptFile = new File(rptDir, fileName);
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
			writer.println("--- Start Transaction --------------");
			// Integer division truncates, e.g. 1999 ms prints as 1 sec.
			writer.println("Time Taken :" +(transTime/1000) + " sec");
			int indentLevel = 0;

			// Stored lines are re-parsed and re-rendered through writeTrace; without a store only
			// the first and last lines are printed.
			if (this.getTransStore().exists()) {
				BufferedReader in = getTransStore().getReader();
		      	while (true) {
		      		String line;
		      		line = in.readLine();
		      		if (line == null) {
		      			break;
		      		}
					TraceLogReader traceReader = getSmTraceMain().getTraceData().getTraceLogReader();
					SmTraceLine traceLine = traceReader.parseLine(line);
					// indentLevel is passed through each writeTrace call so nesting carries over
					// from one line to the next.
					indentLevel = getSmTraceMain().writeTrace(indentLevel, writer, traceLine);
				 }
		      	in.close();
			}
			else {
				writer.println(firstLine);
				writer.println(lastLine);
			}
			
			writer.println("--- End Transaction --------------");
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same layout as the long-transaction report, but it uses getTransTime, so it also works for a
	 * transaction that was never ended.
	 */
	public void saveAbortedFile(String itemName) {
		if (isSaveTrans() == false) return;
		
		File rptDir = getSmTraceMain().getTraceData().getOrCreateReportLongTransDir();
		long transTime = getTransTime();
		String threadId = firstLine.getTid();
		threadId = ThreadInfo.makeValidFileName(threadId);
		String pidthdLabel = Utils.zeroFill(firstLine.getPid(), 6) + "-" + Utils.zeroFill(threadId, 6);
		String fileName = String.format("%s_Aborted_%08dms_%s-%d.log", itemName, transTime, pidthdLabel, saveGraceFileNum++);
		try {
			File rptFile = new File(rptDir, fileName);
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
			writer.println("--- Start Transaction --------------");
			writer.println("Time Taken :" +(transTime/1000) + " sec");
			int indentLevel = 0;
			if (this.getTransStore().exists()) {
				BufferedReader in = getTransStore().getReader();
		      	while (true) {
		      		String line;
		      		line = in.readLine();
		      		if (line == null) {
		      			break;
		      		}
					TraceLogReader traceReader = getSmTraceMain().getTraceData().getTraceLogReader();
					SmTraceLine traceLine = traceReader.parseLine(line);
					indentLevel = getSmTraceMain().writeTrace(indentLevel, writer, traceLine);
				 }	
		      	in.close();
			}
			else {
				writer.println(firstLine);
				writer.println(lastLine);
			}
			writer.println("--- End Transaction --------------");
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Same as the aborted report except for the _NotCompleted_ file name.
	 */
	public void saveNotCompletedFile(String itemName) {
		if (isSaveTrans() == false) return;
		
		File rptDir = getSmTraceMain().getTraceData().getOrCreateReportLongTransDir();
		long transTime = getTransTime();
		String threadId = firstLine.getTid();
		threadId = ThreadInfo.makeValidFileName(threadId);
		String pidthdLabel = Utils.zeroFill(firstLine.getPid(), 6) + "-" + Utils.zeroFill(threadId, 6);
		String fileName = String.format("%s_NotCompleted_%08dms_%s-%d.log", itemName, transTime, pidthdLabel, saveGraceFileNum++);
		try {
			File rptFile = new File(rptDir, fileName);
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
			writer.println("--- Start Transaction --------------");
			writer.println("Time Taken :" +(transTime/1000) + " sec");
			int indentLevel = 0;
			if (this.getTransStore().exists()) {
				BufferedReader in = getTransStore().getReader();
		      	while (true) {
		      		String line;
		      		line = in.readLine();
		      		if (line == null) {
		      			break;
		      		}
					TraceLogReader traceReader = getSmTraceMain().getTraceData().getTraceLogReader();
					SmTraceLine traceLine = traceReader.parseLine(line);
					indentLevel = getSmTraceMain().writeTrace(indentLevel, writer, traceLine);
				 }	
		      	in.close();
			}
			else {
				writer.println(firstLine);
				writer.println(lastLine);
			}
			writer.println("--- End Transaction --------------");
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	int indentLevel = 0;


	/**
	 * Opens the file in append mode so several transactions accumulate in one report. It copies
	 * the stored lines verbatim without re-parsing or indentation, and it needs endTransTime to be
	 * set.
	 */
	void appendTransToFile(File rptFile) {
		
		if (isSaveTrans() == false) return;
		
		try {
			long transTime = endTransTime.getTime() - startTransTime.getTime();
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile, true)));
			writer.println("--- Start Transaction --------------");
			writer.println("Time Taken :" +(transTime/1000) + " sec");
			if (this.getTransStore().exists()) {
				BufferedReader in = getTransStore().getReader();
		      	while (true) {
		      		String line;
		      		line = in.readLine();
		      		if (line == null) {
		      			break;
		      		}
					writer.println(line);
				 }
		      	in.close();
			}
			else {
				writer.println(firstLine);
				writer.println(lastLine);
			}
			writer.println("--- End Transaction --------------");
			writer.flush();
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	TransTraceStore transStore = null;

	/**
	 * Creates the in-memory store lazily; it returns null when saving is off, which is why every
	 * caller checks isSaveTrans first.
	 */
	TransTraceStore getTransStore() {
		if (isSaveTrans() == false) return null;
		
		if (transStore == null) {
			transStore = new TransTraceStore_Memory();
		}
		return transStore;
	}
	
	public void limitMemoryUsage() {
	    limitMemoryUsage = true;
	}

	public void checkMemoryUsage() {
		// With the limit set, the 21st line triggers the move; once the store is on disk, the
		// instanceof test stops further moves.
		if (transLineCount > 20) {
			if ((limitMemoryUsage == true) && (transStore != null) && (transStore instanceof TransTraceStore_Memory)) {
				storeTransOnDisk();
			}
		}		
	}

	/**
	 * Copies the existing lines into a new disk store under the work temp directory, then clears
	 * the old store; it does nothing if the store is already on disk.
	 */
	public void storeTransOnDisk() {
		if (isSaveTrans() == false) return;
		
		if ((transStore != null) && (transStore instanceof TransTraceStore_Disk)) return;
		
		TransTraceStore oldTransStore = transStore;
	    transStore = new TransTraceStore_Disk(getSmTraceMain().getTraceData().getOrCreateWorkTmpDir());
		transStore.initFrom(oldTransStore);
		
		if (oldTransStore != null) {
			oldTransStore.clear();
		}
	}
	
	/**
	 * Reverse of storeTransOnDisk: it copies the lines into a fresh memory store and clears the
	 * old one.
	 */
	public void storeTransInMemory() {
		if (isSaveTrans() == false) return;
		
		if ((transStore != null) && (transStore instanceof TransTraceStore_Memory)) return;
		
		TransTraceStore oldTransStore = transStore;
	    transStore = new TransTraceStore_Memory();
		transStore.initFrom(oldTransStore);
		
		if (oldTransStore != null) {
			oldTransStore.clear();
		}
	}

	/**
	 * Goes through getTransStore, so the first write of a transaction creates the store.
	 */
	void writeTransLog(SmTraceLine msg) {
		if (isSaveTrans() == false) return;
		getTransStore().writeTransLog(msg);
	}

	/**
	 * Unlike writeTransLog, this does not create a store when none exists.
	 */
	void closeTransLog() {
		if (isSaveTrans() == false) return;
		
		if (this.transStore == null) return;
		getTransStore().close();
	}
	
	/**
	 * Dropping the reference means the next write starts a fresh in-memory store, even if the
	 * previous one was on disk.
	 */
	void deleteOldTransLog() {
		if (isSaveTrans() == false) return;
		
		if (this.transStore == null) return;
		getTransStore().clear();
		transStore = null;
	}

}
