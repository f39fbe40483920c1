/*
 * Turns a stream of parsed trace lines into transaction timing statistics for one configured
 * report item, using the start, end, fail and success line patterns loaded by read(). Each
 * TraceThreadStateInfo holds one thread's open transaction and the line it saw before. Its addLine
 * feeds optional child items, advances the time-tick counters and then, by the extract timing
 * type, times LDAP lines, thread states or pattern-delimited transactions. Opening, ending,
 * aborting or timing out a transaction updates counters and average-time calculators; these are
 * fetched lazily from the parent item by name and cached in fields. Periodic ticks arrive through
 * mainCheckTimeTick, and closeTrace closes every counter and the optional change log.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.MatchResult;

public abstract class TimeTraceItem_Abstract 
	extends TraceItem_Abstract
	implements TimeTraceItem {

	/**
	 * Receives the warning for an unrecognised ExtractTimingType value in read(); other parse
	 * problems in this class go to standard output instead.
	 */
	static Logger logger = Logger.getLogger(TimeTraceItem_Abstract.class.getName());
	
	static final String TimeTrace_ItemType = "TransItem";
	    
	/**
	 * Per-thread parsing state. lastTransaction is created on first use, lastLine is the previous
	 * relevant line for gap and source-step timing, and childTraceItem is the child item currently
	 * receiving this thread's lines. It is an inner class, so every method here reads the outer
	 * item's configuration and shares its counters.
	 */
	class TraceThreadStateInfo {
		String threadId = null;    
	    SmTransactionInfo lastTransaction = null;
	    SmTraceLine lastLine = null;	
	    TimeTraceItem childTraceItem = null;
	    
	    public String getThreadId() {
			return threadId;
		}
		public void setThreadId(String threadId) {
			this.threadId = threadId;
		}
		
		/**
		 * Creates the transaction on first call and binds it to the outer item's parent. For
		 * TIMING_ThreadState the transaction is told not to save itself, because that mode opens a
		 * transaction on every thread's first line.
		 */
		SmTransactionInfo getLastTransaction() {
			if (lastTransaction == null) {				
				lastTransaction = new SmTransactionInfo();
				lastTransaction.setParentItem(getParentItem());
				if (extractTimingType == ExtractTimingType.TIMING_ThreadState) {
					lastTransaction.setSaveTrans(false);
				}
			}
			return lastTransaction;
		}
		
		/**
		 * Deletes the transaction's old log and drops the reference, so the next
		 * getLastTransaction call builds a fresh transaction.
		 */
		void close() {
			if (lastTransaction != null) {
				lastTransaction.deleteOldTransLog();
				lastTransaction = null;
			}
		}
		TraceThreadStateInfo() {
			
		}
		TraceThreadStateInfo(String tid) {
			threadId = tid;
		}
		/**
		 * Checks for null first so that asking the question never creates a transaction as a side
		 * effect.
		 */
		public boolean isWithinTransaction() {
			if (lastTransaction == null) {
				return false;
			}
			return getLastTransaction().isWithinTransaction();
		}
		/**
		 * True when no transaction exists yet, as well as when one exists and is not open.
		 */
		public boolean isTransactionComplete() {
			if (lastTransaction == null) {
				return true;
			}
			if (isWithinTransaction()) {
				return false;
			}
			return true;
		}
		/**
		 * Forces creation of the transaction if none exists yet, then lets it trim what it holds.
		 */
		void limitMemoryUsage() {
			getLastTransaction().limitMemoryUsage();
		}
		/**
		 * Entry point for each line of this thread. The child item sees the line first, then the
		 * active, start and end counters and the two periodic calculators are advanced to its
		 * timestamp, then the line is handled by timing type. lastLine is updated last because
		 * every handler reads lastLine as the line before this one.
		 */
		public void addLine(SmTraceLine msg) {
			
			// Routing to children happens before this item's own handling, so the child's state
			// reflects the line before this item records anything.
			addLineToChild(msg);
			
			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getTraceCalculator();
			calc.checkTimeTick(timestamp);
			
			calc = getStartTraceCounter();
			calc.checkTimeTick(timestamp);
			
			calc = getEndTraceCounter();
			calc.checkTimeTick(timestamp);
			
			checkAccumOpenTransTime(timestamp);
			checkAvTransTimeOverTime(timestamp);
			
			// TIMING_Ldap lines are timed from the message text alone. LdapWait and LdapPlusWait
			// need the gap since lastLine. ThreadState falls through into the normal start and end
			// pattern handling.
			switch (extractTimingType) {
			case TIMING_Ldap :
				addLdapTimingLine(msg);
				break;
			case TIMING_LdapWait :
			case TIMING_LdapPlusWait :
				addLdapTimingPlusWaitLine(msg);
				break;
			case TIMING_ThreadState :
				addThreadStateLine(msg);
				// No break , need to add line for checking if transaction is within transaction
			default:				
				addNormalLine(msg);
				break;
			}
			
			// For the LDAP modes, lines whose message starts with "LogMessage" are not kept as
			// lastLine, so the wait time is measured from the previous non-logging line.
			switch (extractTimingType) {
			case TIMING_Ldap :
			case TIMING_LdapWait :
			case TIMING_LdapPlusWait :
				//Keep skipping entries related to LDAP Logging of messages 
				// as those entries may be two lines apart from the actual 
				// entries for LDAP TIMMING_*
				if (!msg.getMessage().startsWith("LogMessage")) {
					lastLine = msg;
				}				
				break;
			default:
				lastLine = msg;
				break;
			}
		}
		
		/**
		 * Looks up the child item's own state for the same pid and tid. The cast assumes every
		 * child item created for this item is a TimeTraceItem_Basic.
		 */
		boolean isChildThreadWithinTransaction(SmTraceLine msg) {
			
			if (childTraceItem == null) {
				return false;
			}
			
			TraceThreadStateInfo childThread = ((TimeTraceItem_Basic)childTraceItem).getThreadInfoViaThreadId(msg.getPid(), msg.getTid());
			return childThread.isWithinTransaction();
		}
		
		/**
		 * Only PerSSGService picks a child, keyed by the line's Layer7 service resolution URI.
		 * With any other type, or a null URI, the result is null and the line goes to no child.
		 */
		public TimeTraceItem getChildTraceItemForLine(SmTraceLine msg) {
			
			ChildReportType childReportType = getChildReportType();
			TimeTraceItem traceItem = null;
			
			if (childReportType == ChildReportType.PerSSGService) {
				String childKey = msg.getLayer7ServiceResolutionUri();
				traceItem = getChildTimeTransItem(childKey);
			}
			
			return traceItem;
		}
		
		/**
		 * Keeps feeding the current child while its thread is inside a transaction. Otherwise it
		 * reselects the child from this line, so a new service URI can only take over between
		 * child transactions.
		 */
		public void addLineToChild(SmTraceLine msg) {
			
			if (!isGenChildReport()) {
				return;
			}			
			
			if (childTraceItem != null) {
				if (isChildThreadWithinTransaction(msg)) {
					childTraceItem.addLine(msg);
					return;
				}
			}
				
			// Reached either when there is no current child or when the current child's thread is
			// idle; in both cases the check is false and a child is chosen from this line.
			if (!isChildThreadWithinTransaction(msg)) {
				childTraceItem = getChildTraceItemForLine(msg);
				if (childTraceItem != null) {
					childTraceItem.addLine(msg);
				}
			}	
		}
		
		/**
		 * Times out an open transaction when the tick lands more than maxTimeGapAllowed after the
		 * transaction's last recorded time. Example: with the default 3600000, a last time of
		 * 1000000 and a tick at 4700001 give a gap of 3700001, and the transaction is reported as
		 * timed out.
		 */
		public void mainCheckTimeTick(long timestamp) {
			if (isWithinTransaction()) {
				if (checkIfTimeGapTooLong(timestamp)) {
					reportTimedOutProcess(timestamp);
				}
			}
		}
		
		/**
		 * Runs the timeout check only when Config enables the old per-line tick handling.
		 */
		public void checkTimeTick(long timestamp) {
			if (Config.isRunOldCheckTimeTick()) {
				mainCheckTimeTick(timestamp);
			}
		}

		/**
		 * When a log restart is seen, an open transaction is counted as aborted at the restart
		 * line. The state is then closed in either case, so the next line starts with no
		 * transaction.
		 */
		public void abortTraceFromLogRestart(SmTraceLine line) {
			if (isWithinTransaction()) {
				reportAbortedProcess(line);
			}
			close();
		}
		
		/**
		 * At the end of input an open transaction is recorded as not completed instead of aborted,
		 * and the state is released.
		 */
		public void closeTrace() {
			if (isWithinTransaction()) {
				reportNotCompletedProcess();
			}

			close();
		}
		
		/**
		 * The grace time comes from the shared trace report data, so every item compares against
		 * the same threshold.
		 */
		long getGraceTime() {
			TraceReportData traceData = getSmTraceMain().getTraceData();
			return traceData.getGraceTime();
		}

		/**
		 * Times an LDAP call from one line whose message reads "<key> took <s> seconds and <us>
		 * microseconds". Example: "search x took 2 seconds and 345678 microseconds" gives key
		 * "search x" and 2*1000 + 345678/1000 = 2345 ms. Lines that do not match start patterns
		 * are ignored.
		 */
		public void addLdapTimingLine(SmTraceLine line) {
			
			if (!findEnterProcessRequest(line)) {
				return;
			}
			
			String msg = line.getMessage();
			
			try {
				
				//TODO Move regex expression to separate file
				msg = msg.replaceAll("\r\n|[\n\r\u2028\u2029\u0085]","");
				Scanner s = new Scanner(msg);
				String ldapRegEx = "(.+) took (\\d+) seconds and (\\d+) microseconds";
				// When findInLine finds nothing, match() throws IllegalStateException, which the
				// last catch reports as an unparsable line.
				s.findInLine(ldapRegEx);
				MatchResult result = s.match();
				if (result.groupCount() != 3) {
					System.out.println("Unable to parse LDAP Line : "+msg);
					return;
				}
				String lookupKey = result.group(1);
				long sec = Long.parseLong(result.group(2));
				// Ignore entries where time was more than a day,   /24/60/60
				long ignoreCutoffTime = 24*60*60;
				if (sec >= ignoreCutoffTime) {
					System.out.println("Skipping early LDAP Line : "+msg);
					return;
				} 
				long microsec = Long.parseLong(result.group(3));
				long transTime = (sec * 1000) + (microsec/1000);
				
				// Only times inside the configured min and max filter are counted. Such a time
				// updates the average, the grace-time overrun count, one start and one end tick,
				// and the per-key entry, all for this single line.
				if (isWithinFilterTimeRange(transTime)) {
					AvTransTimeCalculator avCalc = getAvTransCalculator();
					avCalc.addTransTime(transTime);
					if (transTime >= getGraceTime()) {
						avCalc.incExceedGraceTimeCount();
					}
					long timestamp = line.getTimestamp().getTime();
					CountCalculator ccalc = getStartTraceCounter();
					// The start counter is bumped without a timestamp while the end counter gets
					// the line's timestamp.
					ccalc.incValue();
					ccalc = getEndTraceCounter();
					ccalc.incValue(timestamp);
					
					SrcFileLineTimeCalculator calc = getSrcLineCalculator();
					calc.addEntry(lookupKey, line, transTime);
				}
				
				s.close();
			}
			catch (NoSuchElementException e) {
				System.out.println("Unable to parse LDAP Line : "+msg);
			}
			catch (IllegalArgumentException e) {
				System.out.println("Unable to parse LDAP Line : "+msg);
			}
			catch (IllegalStateException e) {
				System.out.println("Unable to parse LDAP Line : "+msg);
			}
		}

		/**
		 * Times an LDAP call using both the parsed query time and the gap since lastLine. It needs
		 * a previous line, so the first relevant line of a thread is never timed here.
		 */
		public void addLdapTimingPlusWaitLine(SmTraceLine line) {
			
			if (lastLine == null) {
				return;
			}
			
			if (!findEnterProcessRequest(line)) {
				return;
			}
			
			long currentTime = line.getTimestamp().getTime();
			long prevTime = lastLine.getTimestamp().getTime();
			// Gap between this line and the previous kept line, in the units of the timestamps'
			// getTime values.
			long timeSinceLastLogEntry = currentTime - prevTime;
			String msg = line.getMessage();		
			LDAPLineParser ldapLineParser = new LDAPLineParser();
			ldapLineParser.parse(msg);
			if (!ldapLineParser.isSuccess()) {
				System.out.println("Unable to parse LDAP Line : "+msg);
				return;
			} 			
			String lookupKey = ldapLineParser.getLDAPQuery();
			long ldapQueryTime = ldapLineParser.getLDAPQueryTime();
			
			long transTime = 0;
			// Example with a 500 gap and a query time of 300: TIMING_LdapWait records 200,
			// TIMING_LdapPlusWait records 500. addLine sends TIMING_Ldap elsewhere, so its case
			// here only applies to direct callers.
			switch (extractTimingType) {
			case TIMING_Ldap :
				transTime = ldapQueryTime;
				break;
			case TIMING_LdapWait :
				transTime = timeSinceLastLogEntry - ldapQueryTime;
				break;
			case TIMING_LdapPlusWait :
				transTime = timeSinceLastLogEntry;
				break;
			}
			
			// A negative result, for example a query time longer than the gap, is printed with
			// both raw lines and then counted as 0.
			if (transTime < 0) {
				String errMsg = "Trans time was less than zero : "+transTime+"\n";
				errMsg += "    time since last log entry was : "+timeSinceLastLogEntry+"\n";
				errMsg += "    ldap query time was           : "+ldapQueryTime+"\n";
				errMsg += " from last line : "+lastLine.getRawDataLine();
				errMsg += "      this line : "+line.getRawDataLine();
				System.out.println(errMsg);
				transTime = 0;
			}
			
			if (isWithinFilterTimeRange(transTime)) {
				AvTransTimeCalculator avCalc = getAvTransCalculator();
				avCalc.addTransTime(transTime);
				if (transTime >= getGraceTime()) {
					avCalc.incExceedGraceTimeCount();
				}
				long timestamp = line.getTimestamp().getTime();
				CountCalculator ccalc = getStartTraceCounter();
				ccalc.incValue();
				ccalc = getEndTraceCounter();
				ccalc.incValue(timestamp);
				
				SrcFileLineTimeCalculator calc = getSrcLineCalculator();
				calc.addEntry(lookupKey, line, transTime);
			}
		}

		boolean checkIfTimeGapTooLong(SmTraceLine msg) {
			long stepTime = msg.getTimestamp().getTime();
			return checkIfTimeGapTooLong(stepTime);
		}
		
		/**
		 * The gap is strictly greater than the allowed maximum; a gap exactly equal to
		 * maxTimeGapAllowed is still in time.
		 */
		boolean checkIfTimeGapTooLong(long stepTime) {
			long timegap = stepTime - getLastTransaction().getHistoryLastTransTime();
			if (timegap > maxTimeGapAllowed) {				
				return true;
			}
			return false;
		}
		
		/**
		 * Decides whether a start match seen inside an open transaction ends it. With the "only
		 * same" option set, one start matcher must match both this line and the transaction's
		 * first line, so a different kind of start does not interrupt the transaction.
		 */
		boolean checkIfFindStartNewTransWithinTrans(SmTraceLine msg) {
			if (termTransactionOnNewStartPattern) {
				if (termTransactionOnlyOnSameNewStartPattern) {
					SmTraceLine firstLine = getLastTransaction().getFirstLine();
					if (findEnterProcessRequestWithinTrans(msg, firstLine)) {
						return true;
					}
				}
				else if (findEnterProcessRequest(msg)) {
					return true;
				}
			}			
			return false;
		}
		
		/**
		 * Pattern-driven state machine. Inside a transaction a line can abort it on a long gap,
		 * end it, restart it, or be appended to it. Outside, a start line opens a transaction, and
		 * it closes at once if the same line also matches an end pattern. Every other line outside
		 * counts as outside a transaction.
		 */
		public void addNormalLine(SmTraceLine msg) {
			
			if (isWithinTransaction()) {
				// An over-long gap aborts the old transaction, and this line is not used to start
				// a new one even if it matches a start pattern.
				if (checkIfTimeGapTooLong(msg)) {
					reportAbortedProcess(msg);					
				}
				else {
					// Source-step timing is recorded before the end or restart test so the step
					// ending at this line is included.
					checkTimingSplitOnSrcLine(msg);
					// With endTransactionOnNextLogEntry, any line after the start line ends the
					// transaction regardless of the end patterns.
					if ((endTransactionOnNextLogEntry) || (findLeaveProcessRequest(msg))) {
						reportLeaveProcess(msg);
						checkTimingSplitOnAttribute(msg);
					}
					else if (checkIfFindStartNewTransWithinTrans(msg)) {
						reportAbortedProcess(msg);
						getLastTransaction().startTrans(msg);
						reportEnterProcess(msg);
						checkFindTransStatus(msg);						
					}
					else {
						checkThreadSrcLineStateChange(msg);
						checkFindTransStatus(msg);
						getLastTransaction().addLine(msg);
					}
				}
			} else if (findEnterProcessRequest(msg)) {
				getLastTransaction().startTrans(msg);
				reportEnterProcess(msg);
				checkFindTransStatus(msg);
				if (findLeaveProcessRequest(msg)) {
					reportLeaveProcess(msg);
					checkTimingSplitOnAttribute(msg);
				}
			} else if (findLeaveProcessRequest(msg)) {
				numLinesOutsideTranstion += 1;					
			} else {
				numLinesOutsideTranstion += 1;
			}
			
			// Counts every line handled here, inside a transaction or not.
			numLinesProcessed += 1;
		}
		
		/**
		 * Records the finished transaction's time under a key taken from the end line. For SQL the
		 * key is the query up to its first "where", in any case; for example "SELECT a FROM t
		 * WHERE x=1" becomes "SELECT a FROM t ". For ReturnValue the key is the line's return
		 * value. Other modes, or a null query or return value, record nothing.
		 */
		void checkTimingSplitOnAttribute(SmTraceLine msg) {
			
			String lookupKey = null;
			
			if (extractTimingType == ExtractTimingType.TIMING_SQL) {
				String sqlQuery = msg.getQuery();
				if (sqlQuery != null) {
					int brkPoint = sqlQuery.toLowerCase().indexOf("where");
					if (brkPoint != -1) {
						sqlQuery = sqlQuery.substring(0, brkPoint);
					}
					lookupKey = sqlQuery;
				}
			}
			else if (extractTimingType == ExtractTimingType.TIMING_ReturnValue) {
				lookupKey = msg.getReturnValue();
			}
			
			if (lookupKey == null) {
				return;
			}
			
			// Called after reportLeaveProcess, so the transaction has already been ended and
			// getTransTime covers the whole of it.
			long elapsedTime = getLastTransaction().getTransTime();

			SrcFileLineTimeCalculator calc = getSrcLineCalculator();
			calc.addEntry(lookupKey, msg, elapsedTime);
		}
		
		//TODO Are line being added in the correct order to ensure that the first line in the timing block is the start
		void checkTimingSplitOnSrcLine(SmTraceLine msg) {
			
			if (!runSrcLineTime) {
				return;
			}
			if (extractTimingType != ExtractTimingType.TIMING_SrcStep) {
				return;
			}
			
			if (lastLine == null) {
				return;
			}
			
			SrcFileLineTimeCalculator calc = getSrcLineCalculator();
			calc.addEntry(lastLine, msg);
		}

		/**
		 * In thread-state mode the thread's first line opens a transaction that later lines
		 * extend. The source-state tracking runs first, so the state of the previous line is
		 * closed at this line's time.
		 */
		public void addThreadStateLine(SmTraceLine msg) {			
			checkThreadSrcLineStateChange(msg);	

			SmTransactionInfo lastTrans = getLastTransaction();
			if (!lastTrans.isWithinTransaction()) { 
				lastTrans.startTrans(msg);
			} else {		
				getLastTransaction().addLine(msg);
			}
		}
		
		/**
		 * Both patterns are tested on every call, so one line can set both flags; the fail flag is
		 * set before the success flag.
		 */
		void checkFindTransStatus(SmTraceLine msg) {
			
			if (findFailProcessRequest(msg)) {
				getLastTransaction().setTransIsFailed();
			}			
			if (findSuccessProcessRequest(msg)) {
				getLastTransaction().setTransIsSuccess();
			}
		}
		
		/**
		 * Opens the counters for this line's source state (active and start) without closing any
		 * earlier state; reportEnterProcess uses it for the first line of a transaction.
		 */
		void startCheckThreadSrcLineStateChange(SmTraceLine msg) {
			if (!runLockDetect) {
				return;
			}

			String newSrcLine = msg.getSrcFileStateTag();
			if (newSrcLine == null) {
				return;
			}

			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getActiveSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);
			calc = getStartSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);			
		}
		
		/**
		 * Lock detection step. The state of the previous line is closed with the time gap to this
		 * line, one active count is removed and an end is counted; then this line's state is
		 * opened. Example: previous tag A at 1000 and this tag B at 1250 add 250 to A and move one
		 * active count from A to B.
		 */
		void checkThreadSrcLineStateChange(SmTraceLine msg) {
			if (!runLockDetect) {
				return;
			}

			String newSrcLine = msg.getSrcFileStateTag();
			if (newSrcLine == null) {
				return;
			}
			
			long timestamp = msg.getTimestamp().getTime();
			
			if (lastLine != null) {
				String srcLine = lastLine.getSrcFileStateTag();

				SrcFileLineTimeCalculator srcCalc = getLockDetectSrcLineCalculator();
				long timediff = timestamp - lastLine.getTimestamp().getTime();
				// srcLine can be null here when the previous line had no state tag; it is passed
				// on unchecked.
				srcCalc.addEntry(srcLine, lastLine, timediff);
				
				CountCalculator calc = getActiveSrcStateCounter(srcLine);
				calc.decValue(timestamp);

				calc = getEndSrcStateCounter(srcLine);
				calc.incValue(timestamp);			
			}
			CountCalculator calc = getActiveSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);
			calc = getStartSrcStateCounter(newSrcLine);
			calc.incValue(timestamp);			
			
		}
		
		/**
		 * Performs only the closing half of checkThreadSrcLineStateChange and requires this line
		 * to have a tag, but opens nothing.
		 */
		void XendCheckThreadSrcLineStateChange(SmTraceLine msg) {
			if (!runLockDetect) {
				return;
			}

			String newSrcLine = msg.getSrcFileStateTag();
			if (newSrcLine == null) {
				return;
			}
			
			long timestamp = msg.getTimestamp().getTime();
			
			if (lastLine != null) {
				String srcLine = lastLine.getSrcFileStateTag();

				SrcFileLineTimeCalculator srcCalc = getLockDetectSrcLineCalculator();
				long timediff = timestamp - lastLine.getTimestamp().getTime();
				srcCalc.addEntry(srcLine, lastLine, timediff);
				
				CountCalculator calc = getActiveSrcStateCounter(srcLine);
				calc.decValue(timestamp);

				calc = getEndSrcStateCounter(srcLine);
				calc.incValue(timestamp);			
			}
		}
		
		void endCheckThreadSrcLineStateChange(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			endCheckThreadSrcLineStateChange(timestamp);			
		}
		
		/**
		 * Closes the state of lastLine at the given time without opening a new one. Unlike the
		 * line-based variants, it skips when lastLine has no tag.
		 */
		void endCheckThreadSrcLineStateChange(long timestamp) {
			
			if (!runLockDetect) {
				return;
			}
			
			if (lastLine != null) {
				String srcLine = lastLine.getSrcFileStateTag();
				
				if (srcLine == null) {
					return;
				}

				SrcFileLineTimeCalculator srcCalc = getLockDetectSrcLineCalculator();
				long timediff = timestamp - lastLine.getTimestamp().getTime();
				srcCalc.addEntry(srcLine, lastLine, timediff);
				
				CountCalculator calc = getActiveSrcStateCounter(srcLine);
				calc.decValue(timestamp);

				calc = getEndSrcStateCounter(srcLine);
				calc.incValue(timestamp);
			}
		}
		
		/**
		 * A simpler transaction step without gap checks, aborts or status tracking. lastLine is
		 * set first, so the line being handled is already the previous line.
		 */
		public void addLine2(SmTraceLine msg) {
			lastLine = msg;
			if (!isWithinTransaction() && findEnterProcessRequest(msg)) {
				getLastTransaction().startTrans(msg);
				reportEnterProcess(msg);
			} else if (isWithinTransaction() && findLeaveProcessRequest(msg)) {
				getLastTransaction().endTrans(msg);
				reportLeaveProcess(msg);
			} else if (isWithinTransaction()) {
				getLastTransaction().addLine(msg);				
			}
		}

		/**
		 * Counts a transaction start: the running active count, the start counter, the item's
		 * active total, and the source state of the starting line.
		 */
		void reportEnterProcess(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			CountCalculator calc = getTraceCalculator();
			calc.incValue(timestamp);
			
			if (traceChanges) {
				// With traceChanges on, each change to the active count is written with the new
				// value and the raw line, to follow the count line by line.
				getTraceChangesLogFile().println(" "+calc.getValue()+" inc :"+msg.getRawDataLine());
			}
			
			calc = getStartTraceCounter();
			calc.incValue(timestamp);
			
			incNumActiveThreads();
			
			startCheckThreadSrcLineStateChange(msg);
		}

		/**
		 * The order matters. The source state is closed before the transaction ends, and the fail
		 * and success flags are set before endTrans, so recordTransTime at the end files the time
		 * under the right outcome.
		 */
		void reportLeaveProcess(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			
			endCheckThreadSrcLineStateChange(msg);

			checkFindTransStatus(msg);

			getLastTransaction().endTrans(msg);
			
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			
			if (traceChanges) {
				getTraceChangesLogFile().println(" "+calc.getValue()+" dec :"+msg.getRawDataLine());
			}
			
			calc = getEndTraceCounter();
			calc.incValue(timestamp);

			decNumActiveThreads();
			
			recordTransTime();
		}

		/*
		* Used if time gap since the last line of the open transaction is larger
		* than the max gap allowed; the transaction is recorded as not completed.
		*/
		void reportTimedOutProcess(long timeStamp) {
			
			// The result is not used; the call only lets the subclass account for open time up to
			// the timeout tick.
			getAccumOpenTransTime(timeStamp);

			endCheckThreadSrcLineStateChange(timeStamp);
			
			getLastTransaction().endTrans();
			
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timeStamp);
			
			decNumActiveThreads();
			
			recordNotCompletedTransTime();
			
			numTransAborted++;

		}

		/*
		 * Used when the trace is closed while a transaction is still open;
		 * the transaction is recorded as not completed.
		 */
		void reportNotCompletedProcess() {

			long timestamp = getLatestTimeStamp();

			endCheckThreadSrcLineStateChange(timestamp);
			
			getLastTransaction().endTrans();
			
			decNumActiveThreads();
			
			recordNotCompletedTransTime();
			
			calcAccumOpenTransTime();
			
			numTransAborted++;

		}

		/**
		 * Files the transaction's millisecond time as not completed and optionally saves its
		 * lines.
		 */
		void recordNotCompletedTransTime() {
			long transTime = getLastTransaction().getTransTime();
			AvTransTimeCalculator avCalc = getAvTransCalculator();
			avCalc.addNotCompletedTransTime(transTime);
			
			saveNotCompletedTransactionFile();
		}

		void saveNotCompletedTransactionFile() {
			if (extractNotCompletedTransactions) {
				getLastTransaction().saveNotCompletedFile(getItemTemplateName());	
			}
		}

		/**
		 * Same counting as an abort, except that open time is only queried through
		 * getAccumOpenTransTime and not written to the accumulated counter.
		 */
		void reportDroppedProcess(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			
			getAccumOpenTransTime(timestamp);
			
			endCheckThreadSrcLineStateChange(msg);

			getLastTransaction().endTrans();
			
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			
			if (traceChanges) {
				getTraceChangesLogFile().println(" "+calc.getValue()+" dec (dropped) :"+msg.getRawDataLine());
			}
			
			calc = getAbortTraceCounter();
			calc.incValue(timestamp);

			decNumActiveThreads();
			
			recordAbortedTransTime();
			
			numTransAborted++;

		}

		/**
		 * Ends the open transaction as aborted at this line. The accumulated open-time counter is
		 * updated, the active count drops, the abort counter rises, and the time is stored as
		 * aborted.
		 */
		void reportAbortedProcess(SmTraceLine msg) {
			long timestamp = msg.getTimestamp().getTime();
			
			calcAccumOpenTransTime(timestamp);
			
			endCheckThreadSrcLineStateChange(msg);

			getLastTransaction().endTrans();
			
			CountCalculator calc = getTraceCalculator();
			calc.decValue(timestamp);
			
			if (traceChanges) {
				getTraceChangesLogFile().println(" "+calc.getValue()+" dec (abort) :"+msg.getRawDataLine());
			}
			
			calc = getAbortTraceCounter();
			calc.incValue(timestamp);

			decNumActiveThreads();
			
			recordAbortedTransTime();
			
			numTransAborted++;

		}

		void recordAbortedTransTime() {
			long transTime = getLastTransaction().getTransTime();
			AvTransTimeCalculator avCalc = getAvTransCalculator();
			avCalc.addAbortedTransTime(transTime);
			
			saveAbortedTransactionFile();
		}
		
		/**
		 * A failed transaction's time goes both into the aborted times of the main calculator and
		 * into the separate failed calculator.
		 */
		void recordFailedTransTime() {
			long transTime = getLastTransaction().getTransTime();
			AvTransTimeCalculator avCalc = getAvTransCalculator();
			avCalc.addAbortedTransTime(transTime);
			avCalc = getAvFailedTransCalculator();
			avCalc.addTransTime(transTime);
		}

		void saveAbortedTransactionFile() {
			if (extractAbortedTransactions) {
				getLastTransaction().saveAbortedFile(getItemTemplateName());	
			}
		}
		
		/**
		 * A filter value of -1 turns that bound off, and both bounds are inclusive. Example: with
		 * min 100 and max -1, 99 is rejected and 100 is kept. The unit is whatever the caller
		 * passes.
		 */
		boolean isWithinFilterTimeRange(long transTime) {
			if (minTimeFilter != -1) {
				if (transTime < minTimeFilter) {
					return false;
				}
			}
			if (maxTimeFilter != -1) {
				if (transTime > maxTimeFilter) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Transactions are recorded in microseconds through this path.
		 */
		void recordTransTime() {
			recordTransTimeMicroSec();
		}
		
		/**
		 * Success is tested before fail, so a transaction flagged both ways counts as a success.
		 * Success and fail times also go to their own calculators when the main calculator asks
		 * for those sub-graphs. Only filtered-in transactions reach saveTransactionFile.
		 */
		void recordTransTimeMicroSec() {
			SmTransactionInfo trans = getLastTransaction();
			long transTime = trans.getTransTimeMicroSec();
			if (isWithinFilterTimeRange(transTime)) {
				AvTransTimeCalculator avCalc = getAvTransCalculator();
				if (trans.isSuccess()) {
					avCalc.addSuccessTransTimeMicroSec(transTime);
					if (avCalc.isPrintSuccessSubGraph()) {
						AvTransTimeCalculator avCalcSuccess = getAvSuccessTransCalculator();
						avCalcSuccess.addTransTimeMicroSec(transTime);						
					}
				}
				else if (trans.isFail()) {
					avCalc.addFailedTransTimeMicroSec(transTime);
					if (avCalc.isPrintFailedSubGraph()) {
						AvTransTimeCalculator avCalcFailed = getAvFailedTransCalculator();
						avCalcFailed.addTransTimeMicroSec(transTime);						
					}
				}
				else {
					avCalc.addTransTimeMicroSec(transTime);
				}
				
				saveTransactionFile();
			}
		}
				
		/**
		 * Millisecond counterpart of recordTransTimeMicroSec with the same filter and outcome
		 * rules.
		 */
		void recordTransTimeMilliSec() {
			SmTransactionInfo trans = getLastTransaction();
			long transTime = trans.getTransTime();
			if (isWithinFilterTimeRange(transTime)) {
				AvTransTimeCalculator avCalc = getAvTransCalculator();
				if (trans.isSuccess()) {
					avCalc.addSuccessTransTime(transTime);
					if (avCalc.isPrintSuccessSubGraph()) {
						AvTransTimeCalculator avCalcSuccess = getAvSuccessTransCalculator();
						avCalcSuccess.addTransTime(transTime);						
					}
				}
				else if (trans.isFail()) {
					avCalc.addFailedTransTime(transTime);
					if (avCalc.isPrintFailedSubGraph()) {
						AvTransTimeCalculator avCalcFailed = getAvFailedTransCalculator();
						avCalcFailed.addTransTime(transTime);						
					}
				}
				else {
					avCalc.addTransTime(transTime);
				}
				
				saveTransactionFile();
			}
		}
		
		/**
		 * Uses the outer avCalc field directly; both record methods fetch it through
		 * getAvTransCalculator before calling here. A transaction over the grace time is counted,
		 * and its lines are saved when long-transaction extraction is on.
		 */
		void saveTransactionFile() {
			if (getLastTransaction().exceedsGraceTime(getGraceTime())) {
				avCalc.incExceedGraceTimeCount();
				if (extractLongTransactions) {
					getLastTransaction().saveExceededGraceTimeFile(getItemTemplateName());	
				}
			}		
		}
		
		
		/**
		 * Gives "<threadId>:<line count>", for example "1234:17", or "1234:0" when no transaction
		 * was created.
		 */
		@Override
		public String toString() {
			String value = threadId;
			if (lastTransaction != null) {
				value += ":"+getLastTransaction().getTransLineCount();
			} else {
				value += ":0";
			}
			return value;
		}
	}
	
	/**
	 * read() maps every configured value to a non-None type, so TIMING_None is only the value held
	 * before read runs.
	 */
	public enum ExtractTimingType {TIMING_None, TIMING_SrcStep, TIMING_Ldap, TIMING_LdapWait, TIMING_LdapPlusWait, TIMING_ThreadState, TIMING_SQL, TIMING_ReturnValue, TIMING_AccumExecuteTime, TIMING_ExecuteTime};
	public enum ChildReportType {None, PerSSGService};

	/**
	 * Example: "Login" gives "Login_LockSubList", the nested list that holds per-source-state
	 * counters.
	 */
	public static String getLockDetectSubListName(String name) {
		return name + "_LockSubList";
	}
	
	public static String getChildTransSubListName(String name) {
		return name + "_ChildTransList";
	}
	@Override
	String getItemType() {
		return TimeTrace_ItemType;
	}
	
	/**
	 * Configuration flags; read() resets each from the properties, so these values are the
	 * defaults used until it runs.
	 */
	boolean termTransactionOnNewStartPattern = true;
	boolean termTransactionOnlyOnSameNewStartPattern = false;
	boolean extractLongTransactions = false;
	boolean extractAbortedTransactions = false;
	boolean extractNotCompletedTransactions = false;
	boolean runLockDetect = false;
	boolean runStartAndEnd = false;
	boolean runStartAndEndDelta = false;
	boolean runAccumOpenTransTime = false;
	boolean runSrcLineTime = false;
    boolean runAvTransTimeOverTime = false;
    
	boolean traceChanges = false;   // used for debuging
    /**
     * -1 means no lower or upper limit in isWithinFilterTimeRange.
     */
    long minTimeFilter = -1;
	long maxTimeFilter = -1;
	boolean endTransactionOnNextLogEntry = false;
	long maxTimeGapAllowed = 3600000; // 60 minutes in ms
	ExtractTimingType extractTimingType = ExtractTimingType.TIMING_None;
	ChildReportType childReportType = ChildReportType.None;
	ArrayList<SmLineMatcher> startItemPatterns = new ArrayList<>(); 
	ArrayList<SmLineMatcher> endItemPatterns = new ArrayList<>(); 
	ArrayList<SmLineMatcher> failItemPatterns = new ArrayList<>(); 
	ArrayList<SmLineMatcher> successItemPatterns = new ArrayList<>(); 
	
	/**
	 * The writer, counters and calculators below start null and are filled by their lazy getters
	 * from the parent item, then reused.
	 */
	PrintWriter traceChangesLogWriter = null;
	CountCalculator threadCalc = null;
	CountCalculator startThreadCalc = null;
	CountCalculator endThreadCalc = null;
	CountCalculator abortThreadCalc = null;
	CountCalculator accumTransTimeCalc = null;
	CountCalculator avTransTimeOverTimeCalc = null;
	
	AvTransTimeCalculator avCalc = null;
	AvTransTimeCalculator avFailCalc = null;
	AvTransTimeCalculator avSuccessCalc = null;
	SrcFileLineTimeCalculator srcLineCalc = null;
	SrcFileLineTimeCalculator lockDetectSrcLineCalc = null;
	NestedTraceItem srcNestedList = null;
	NestedTraceItem childTransItemList = null;
	
	int numLinesProcessed = 0;
	/**
	 * Lines handled while no transaction was open, counted in addNormalLine.
	 */
	int numLinesOutsideTranstion = 0;
	int numTransAborted = 0;
	int numActiveThreads = 0;
	/**
	 * Last tick time seen by mainCheckTimeTick; -1 until the first tick.
	 */
	long latestTimeStamp = -1;
	/**
	 * Sliding window of cumulative snapshots used by calcAvTransTimeOverTime.
	 */
	ArrayList<AvTransTimeCalculator> avTransHistory = new ArrayList<>();
		
	public TimeTraceItem_Abstract(String itemTemplateName) {
		this.itemTemplateName = itemTemplateName;
	}
	
	public TimeTraceItem_Abstract(String itemTemplateName, String itemDisplayName) {
		this.itemTemplateName = itemTemplateName;
		this.itemDisplayName = itemDisplayName;
	}

	public boolean isRunStartAndEnd() {
		return runStartAndEnd;
	}

	public boolean isRunStartAndEndDelta() {
		return runStartAndEndDelta;
	}

	public boolean isRunAccumOpenTransTime() {
		return runAccumOpenTransTime;
	}

	public boolean isRunSrcLineTime() {
		return runSrcLineTime;
	}

	public boolean isRunAvTransTimeOverTime() {
		return runAvTransTimeOverTime;
	}

	public ExtractTimingType getExtractTimingType() {
		return extractTimingType;
	}

	/**
	 * True for any child report type other than None; getChildTraceItemForLine acts only on
	 * PerSSGService.
	 */
	public boolean isGenChildReport() {
		if (childReportType != TimeTraceItem_Abstract.ChildReportType.None) {
			return true;
		}
		return false;
	}

	public ChildReportType getChildReportType() {
		return childReportType;
	}
	
	@Override
	public void read(RuntimeProperties runtimeProperties) {
		
		super.read(runtimeProperties);
		
		startItemPatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("StartPattern"));
		endItemPatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("EndPattern"));
		failItemPatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("FailPattern"));
		successItemPatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("SuccessPattern"));
		
		getSmTraceMain().addFilters2(startItemPatterns);
		getSmTraceMain().addFilters2(endItemPatterns);
		getSmTraceMain().addFilters2(failItemPatterns);
		getSmTraceMain().addFilters2(successItemPatterns);
		
		termTransactionOnNewStartPattern = runtimeProperties.getPropertyAsBoolean(buildKey("TerminateTransactionOnNewStartPattern"), true);
		termTransactionOnlyOnSameNewStartPattern = runtimeProperties.getPropertyAsBoolean(buildKey("TerminateTransactionOnlyOnSameNewStartPattern"), false);
		
		extractLongTransactions = runtimeProperties.getPropertyAsBoolean(buildKey("ExtractLongTransactions"), false);
		extractAbortedTransactions = runtimeProperties.getPropertyAsBoolean(buildKey("ExtractAbortedTransactions"), false);
		extractNotCompletedTransactions = runtimeProperties.getPropertyAsBoolean(buildKey("ExtractNotCompletedTransactions"), false);
		
		// Lock detection must be enabled both globally and for this item; a false global value
		// skips the item key.
		runLockDetect = runtimeProperties.getPropertyAsBoolean(buildGlobalKey("LockDetect"), false);
		if (runLockDetect) {
			runLockDetect = runtimeProperties.getPropertyAsBoolean(buildKey("LockDetect"), false);
		}
		
		runStartAndEnd = runtimeProperties.getPropertyAsBoolean(buildKey("StartAndEnd"), false);
		runStartAndEndDelta = runtimeProperties.getPropertyAsBoolean(buildKey("StartAndEndDelta"), false);
		runAccumOpenTransTime = runtimeProperties.getPropertyAsBoolean(buildKey("AccumOpenTransTime"), false);
		runAvTransTimeOverTime = runtimeProperties.getPropertyAsBoolean(buildKey("AvTransTimeOverTime"), false);
		runSrcLineTime = runtimeProperties.getPropertyAsBoolean(buildKey("SrcLineTime"), false);
		endTransactionOnNextLogEntry = runtimeProperties.getPropertyAsBoolean(buildKey("EndTransactionOnNextLogEntry"), false);
		String key = buildKey("ExtractTimingType");
		
		String extractTimingTypeVal = runtimeProperties.getProperty(key, "SrcStep"); 
		// Matching is by lowercase prefix, so "LdapWaitXYZ" selects LdapWait. The ldappluswait and
		// ldapwait tests must come before ldap, because their values also start with "ldap".
		extractTimingTypeVal = extractTimingTypeVal.toLowerCase();
		if (extractTimingTypeVal.startsWith("srcstep")) {
			extractTimingType = ExtractTimingType.TIMING_SrcStep;
		}
		else if (extractTimingTypeVal.startsWith("ldappluswait")) {
			extractTimingType = ExtractTimingType.TIMING_LdapPlusWait;
		}
		else if (extractTimingTypeVal.startsWith("ldapwait")) {
			extractTimingType = ExtractTimingType.TIMING_LdapWait;
		}		
		else if (extractTimingTypeVal.startsWith("ldap")) {
			extractTimingType = ExtractTimingType.TIMING_Ldap;
		}
		else if (extractTimingTypeVal.startsWith("sql")) {
			extractTimingType = ExtractTimingType.TIMING_SQL;
		}
		else if (extractTimingTypeVal.startsWith("threadstate")) {
			extractTimingType = ExtractTimingType.TIMING_ThreadState;
		}
		else if (extractTimingTypeVal.startsWith("returnvalue")) {
			extractTimingType = ExtractTimingType.TIMING_ReturnValue;
		}
		else if (extractTimingTypeVal.startsWith("accumexecutetime")) {
			extractTimingType = ExtractTimingType.TIMING_AccumExecuteTime;
		}
		else if (extractTimingTypeVal.startsWith("executetime")) {
			extractTimingType = ExtractTimingType.TIMING_ExecuteTime;
		}
		else {
			logger.warning("Unknown value for "+key+"="+extractTimingTypeVal+" defaulting to SrcStep");
			extractTimingType = ExtractTimingType.TIMING_SrcStep;
		}
		
		minTimeFilter = runtimeProperties.getPropertyAsLong(buildKey("MinTimeFilter"), minTimeFilter);
		maxTimeFilter = runtimeProperties.getPropertyAsLong(buildKey("MaxTimeFilter"), maxTimeFilter);
		
		maxTimeGapAllowed = runtimeProperties.getPropertyAsLong(buildKey("MaxTimeGapAllowed"), maxTimeGapAllowed);
		
		traceChanges = runtimeProperties.getPropertyAsBoolean(buildKey("TraceChanges"), traceChanges);

		key = buildKey("ChildReportType");
		String childReportTypeStr = runtimeProperties.getProperty(key, "None"); 
		try {
			// valueOf needs the exact constant name, with matching case; anything else is printed
			// and becomes None.
			childReportType = ChildReportType.valueOf(childReportTypeStr);
		}
		catch (IllegalArgumentException e) {
			System.out.println("Unknown value  "+childReportTypeStr+" for "+key);
			childReportType = ChildReportType.None;
		}

	}
	
	/**
	 * True only when one single start matcher finds both lines, so two different start kinds never
	 * count as the same start.
	 */
	public boolean findEnterProcessRequestWithinTrans(SmTraceLine line, SmTraceLine origStartLine) {
		for (SmLineMatcher lineMatcher : startItemPatterns) {
			if (lineMatcher.find(line)) {
				if (lineMatcher.find(origStartLine)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Any single matching start pattern is enough; an empty list never matches. The three methods
	 * below apply the same rule to their own lists.
	 */
	public boolean findEnterProcessRequest(SmTraceLine line) {
		for (SmLineMatcher lineMatcher : startItemPatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean findLeaveProcessRequest(SmTraceLine line) {
		for (SmLineMatcher lineMatcher : endItemPatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean findFailProcessRequest(SmTraceLine line) {
		for (SmLineMatcher lineMatcher : failItemPatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean findSuccessProcessRequest(SmTraceLine line) {
		for (SmLineMatcher lineMatcher : successItemPatterns) {
			if (lineMatcher.find(line)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Opens "<template>_traceChanges.log" in the report directory on first use. FileWriter
	 * replaces any existing file, and an IOException is printed and rethrown unchecked.
	 */
	PrintWriter getTraceChangesLogFile() {
		try {
			if (traceChangesLogWriter == null) {
				File rptDir = getSmTraceMain().getTraceData().getOrCreateReportDir();
				String fileName = String.format("%s_traceChanges.log", itemTemplateName);
				File rptFile = new File(rptDir, fileName);
				
				traceChangesLogWriter = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
			}
			return traceChangesLogWriter;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Flushes before closing so buffered lines reach the file; the field is then cleared, and a
	 * later call opens and rewrites the file again.
	 */
	void closeTraceChangesLogFile() {
		if (traceChangesLogWriter != null) {
			traceChangesLogWriter.flush();
			traceChangesLogWriter.close();
			traceChangesLogWriter = null;
		}
	}

	public SrcFileLineTimeCalculator getSrcLineCalculator() {
		if (srcLineCalc == null) {
			String name = getItemTemplateName();
			srcLineCalc = getParentItem().getSrcFileLineCalculator(name);
		}
		return srcLineCalc;
	}
		
	/**
	 * Lock-detection step times go to a separate calculator named "LockDetect_<template>", kept
	 * apart from the main source-line timings.
	 */
	public SrcFileLineTimeCalculator getLockDetectSrcLineCalculator() {
		if (lockDetectSrcLineCalc == null) {
			String name = "LockDetect_"+getItemTemplateName();
			lockDetectSrcLineCalc = getParentItem().getSrcFileLineCalculator(name);
		}
		return lockDetectSrcLineCalc;
	}
	
	/**
	 * Passes the template name as the counter name, which gives a counter named
	 * "<template>_<template>".
	 */
	public CountCalculator getSrcStateCounter(String srcLine) {
		String name = getItemTemplateName();
		return getSrcStateCounter(srcLine, name);
	}
	
	/**
	 * Not reset at each interval, so it keeps a running count of threads currently in this source
	 * state.
	 */
	public CountCalculator getActiveSrcStateCounter(String srcLine) {
		CountCalculator calc = getSrcStateCounter(srcLine, "Active");
		calc.setResetCounterAtEachInterval(false);
		calc.setTickLength(getTimeTickLength());
		return calc;
	}

	public CountCalculator getStartSrcStateCounter(String srcLine) {
		return getSrcStateCounter(srcLine, "StateStart");
	}

	public CountCalculator getEndSrcStateCounter(String srcLine) {
		return getSrcStateCounter(srcLine, "StateEnd");
	}

	/**
	 * Finds or creates the nested item for the source-state tag under the item's lock list and
	 * takes the counter "<template>_<calcName>" from it. Example: template "Auth" and calcName
	 * "StateStart" give "Auth_StateStart".
	 */
	public CountCalculator getSrcStateCounter(String srcLine, String calcName) {
		NestedTraceItem srcNestedList = getSrcNestedList();
		srcNestedList = srcNestedList.getNestedTraceItem(srcLine);
		String name = getItemTemplateName()+"_"+calcName;
		CountCalculator calc = srcNestedList.getCounter(name);
		calc.setTickLength(getTimeTickLength());
		return calc;
	}
	
	void closeSrcStateCounter() {
		NestedTraceItem srcNestedList = getSrcNestedList();
		srcNestedList.closeTrace(); 
	}
	
	public NestedTraceItem getSrcNestedList() {
		if (srcNestedList == null) {
			String nestedName = getLockDetectSubListName(getItemTemplateName());
			srcNestedList = getParentItem().getNestedTraceItem(nestedName);
		}
		return srcNestedList;
	}
	
	/**
	 * Get-or-create: a null name returns null. Otherwise the child item is looked up under
	 * "<template>_ChildTransList" and that name, and is created with this item as its owner if
	 * absent.
	 */
	public TimeTraceItem getChildTimeTransItem(String childItemName) {
		if (childItemName == null) {
			return null;
		}
		
		NestedTraceItem childNestedList = getChildTransItemList();
		childNestedList = childNestedList.getNestedTraceItem(childItemName);
		
		TimeTraceItem item = childNestedList.getChildTimeTraceItem(childItemName);
		if (item == null) {
			item = childNestedList.addChildTimeTraceItem(this, childItemName);
		}
		return item;
	}
	
	void closeChildTimeTransList() {
		NestedTraceItem childTransList = getChildTransItemList(); 
		childTransList.closeTrace(); 
	}
	
	public NestedTraceItem getChildTransItemList() {
		if (childTransItemList == null) {
			String childSubListName = getChildTransSubListName(getItemTemplateName());
			childTransItemList = getParentItem().getNestedTraceItem(childSubListName);
		}
		return childTransItemList;
	}
	
	public boolean isReportEnabled() {
		return getAvTransCalculator().isReportEnabled();
	}
	
	/**
	 * Fetched once by template name and set up from the config. Only TIMING_Ldap marks its times
	 * as milliseconds; the fail and success calculators below follow the same rule.
	 */
	public AvTransTimeCalculator getAvTransCalculator() {
		if (avCalc == null) {
			String name = getItemTemplateName();
			avCalc = getParentItem().getTransCalculator(name);
			avCalc.setReportLongTransactions(extractLongTransactions);
			if (extractTimingType == ExtractTimingType.TIMING_Ldap) {
				avCalc.setHasMilliSecTime(true);
			}
		}
		return avCalc;
	}

	public AvTransTimeCalculator getAvFailedTransCalculator() {
		if (avFailCalc == null) {
			String name = getItemTemplateName()+"_Fail";
			avFailCalc = getParentItem().getTransCalculator(name);
			avFailCalc.setReportLongTransactions(extractLongTransactions);
			if (extractTimingType == ExtractTimingType.TIMING_Ldap) {
				avFailCalc.setHasMilliSecTime(true);
			}
		}
		return avFailCalc;
	}

	public AvTransTimeCalculator getAvSuccessTransCalculator() {
		if (avSuccessCalc == null) {
			String name = getItemTemplateName()+"_Success";
			avSuccessCalc = getParentItem().getTransCalculator(name);
			avSuccessCalc.setReportLongTransactions(extractLongTransactions);
			if (extractTimingType == ExtractTimingType.TIMING_Ldap) {
				avSuccessCalc.setHasMilliSecTime(true);
			}
		}
		return avSuccessCalc;
	}

	/**
	 * A running, non-resetting counter. Its listener turns each completed tick into an average
	 * over recent intervals via updateAvTransTimeOverTime.
	 */
	public CountCalculator getAvTransTimeOverTimeCalculator() {
		if (avTransTimeOverTimeCalc == null) {
			String name = getItemTemplateName()+"_AvTransTimeOverTime";
			avTransTimeOverTimeCalc = getParentItem().getCounter(name);
			avTransTimeOverTimeCalc.setResetCounterAtEachInterval(false);
			avTransTimeOverTimeCalc.setTickLength(getTimeTickLength());
			avTransTimeOverTimeCalc.addListener(new CountCalculator.CheckTimeTickListener() {
				@Override
				public void timeTick(CountCalculator.TimeTickCheckResult result, long newtimestamp) {
					updateAvTransTimeOverTime(result, newtimestamp);
				}
			});
		}
		return avTransTimeOverTimeCalc;
	}

	/**
	 * Same set-up as the average-over-time counter, with each completed tick handed to
	 * updateAccumOpenTransTime.
	 */
	public CountCalculator getAccumOpenTransTimeCalculator() {
		if (accumTransTimeCalc == null) {
			String name = getItemTemplateName()+"_AccumOpenTransTime";
			accumTransTimeCalc = getParentItem().getCounter(name);
			accumTransTimeCalc.setResetCounterAtEachInterval(false);
			accumTransTimeCalc.setTickLength(getTimeTickLength());
			
			accumTransTimeCalc.addListener(new CountCalculator.CheckTimeTickListener() {
				@Override
				public void timeTick(CountCalculator.TimeTickCheckResult result, long newtimestamp) {
					updateAccumOpenTransTime(result, newtimestamp);
				}
			});			
		}
		return accumTransTimeCalc;
	}

	public CountCalculator getStartTraceCounter() {
		if (startThreadCalc == null) {
			String name = getItemTemplateName()+"_TransStart";
			startThreadCalc = getParentItem().getCounter(name);
			startThreadCalc.setTickLength(getTimeTickLength());
		}
		return startThreadCalc;
	}

	public CountCalculator getEndTraceCounter() {
		if (endThreadCalc == null) {
			String name = getItemTemplateName()+"_TransEnd";
			endThreadCalc = getParentItem().getCounter(name);
			endThreadCalc.setTickLength(getTimeTickLength());
		}
		return endThreadCalc;
	}
	
	public CountCalculator getAbortTraceCounter() {
		if (abortThreadCalc == null) {
			String name = getItemTemplateName()+"_TransAborted";
			abortThreadCalc = getParentItem().getCounter(name);
			abortThreadCalc.setTickLength(getTimeTickLength());
		}
		return abortThreadCalc;
	}

	/**
	 * Active transaction count; not reset at each interval, since it is a level raised on enter
	 * and lowered on leave or abort.
	 */
	public CountCalculator getTraceCalculator() {
		if (threadCalc == null) {
			String name = getItemTemplateName()+"_Active";
			threadCalc = getParentItem().getCounter(name);
			threadCalc.setResetCounterAtEachInterval(false);
			threadCalc.setTickLength(getTimeTickLength());
		}
		return threadCalc;
	}
	
	int getNumActiveThreads() {
		return numActiveThreads;
	}
	
	void incNumActiveThreads() {
		numActiveThreads += 1;
	}
	
	void decNumActiveThreads() {
		numActiveThreads -= 1;
	}
	
	long getLatestTimeStamp() {
		return latestTimeStamp;
	}
	
	/**
	 * Stores the tick time for reportNotCompletedProcess and advances every time-based counter.
	 * The two check calls run before their counters tick, so those counters and their listeners
	 * exist when the tick is handled.
	 */
	@Override
	public void mainCheckTimeTick(long timestamp) {
		latestTimeStamp = timestamp;
		
		getTraceCalculator().mainCheckTimeTick(timestamp);
		getStartTraceCounter().mainCheckTimeTick(timestamp);
		getEndTraceCounter().mainCheckTimeTick(timestamp);
		getAbortTraceCounter().mainCheckTimeTick(timestamp);
		
		checkAvTransTimeOverTime(timestamp);
		checkAccumOpenTransTime(timestamp);
		
		getAccumOpenTransTimeCalculator().mainCheckTimeTick(timestamp);		
		getAvTransTimeOverTimeCalculator().mainCheckTimeTick(timestamp);		
	}
	
	@Override
	public void checkTimeTick(long timestamp) {
		if (Config.isRunOldCheckTimeTick()) {
			mainCheckTimeTick(timestamp);
		}
	}
	
	/**
	 * Only forces creation of the counter, which registers its tick listener; the values are
	 * computed in that listener.
	 */
	void checkAvTransTimeOverTime(long timestamp) {
		if (!isRunAvTransTimeOverTime()) {
			return;
		}	
		getAvTransTimeOverTimeCalculator();
	}
	
	/**
	 * Direct version of the listener logic: a counter that has not started is ticked, and once a
	 * timestamp is past the current tick the average is computed at the tick's end. Other results
	 * do nothing.
	 */
	void XcheckAvTransTimeOverTime(long timestamp) {
		if (!isRunAvTransTimeOverTime()) {
			return;
		}	

		CountCalculator calc = getAvTransTimeOverTimeCalculator();
		CountCalculator.TimeTickCheckResult timeTickCheckResult = calc.checkTimeTickRange(timestamp);
		
		switch (timeTickCheckResult) {
		case TIMETICK_NotStarted :
			calc.checkTimeTick(timestamp);
			break;
		case TIMETICK_AfterEnd: 
			long endTimeTick = calc.getEndTimeTick();
			calcAvTransTimeOverTime(endTimeTick);
			break;
		}
	}
	
	/**
	 * Only a result past the current tick's end triggers a calculation, stamped at that tick end.
	 */
	void updateAvTransTimeOverTime(CountCalculator.TimeTickCheckResult result, long newtimestamp) {
		
		if (!isRunAvTransTimeOverTime()) {
			return;
		}
					
		switch (result) {
		case TIMETICK_AfterEnd: 
			CountCalculator calc = getAvTransTimeOverTimeCalculator();
			long endTimeTick = calc.getEndTimeTick();
			calcAvTransTimeOverTime(endTimeTick);
			break;
		}
	}
	
	/**
	 * Reports statistics for a recent window, not the whole run. Each call appends a snapshot of
	 * the cumulative stats. Once more than 5 are held, the oldest is removed and subtracted.
	 * Example: calls 1 to 6 report cumulative values; call 7 subtracts call 1's snapshot,
	 * reporting roughly the last six intervals.
	 */
	void calcAvTransTimeOverTime(long timestamp) {
		AvTransTimeCalculator avCalc = getAvTransCalculator();
		AvTransTimeCalculator reportAvCalc = avCalc.createClone();
		
		if ( avTransHistory.size() > 5 ) {
			AvTransTimeCalculator oldAvCalc = avTransHistory.remove(0);
			reportAvCalc.subtract(oldAvCalc);
			
		}
		CountCalculator avCountCalc = getAvTransTimeOverTimeCalculator();
		AvTransTimeCalculator.ReturnValue currentValue = reportAvCalc.getCurrentValue();
		long avValue = currentValue.getAvTimeInMs();
		long minValue = currentValue.getMinTimeInMs();
		long maxValue = currentValue.getMaxTimeInMs();
		avCountCalc.setValues(timestamp, avValue, minValue, maxValue);
		
		AvTransTimeCalculator newAvCalc = avCalc.createClone();
		avTransHistory.add(newAvCalc);
	}
	
	/**
	 * Like checkAvTransTimeOverTime, this only ensures the counter and its listener exist.
	 */
	void checkAccumOpenTransTime(long timestamp) {
		if (!isRunAccumOpenTransTime()) {
			return;
		}
		
		getAccumOpenTransTimeCalculator();
	}
	
	void XcheckAccumOpenTransTime(long timestamp) {
		if (!isRunAccumOpenTransTime()) {
			return;
		}
		
		CountCalculator calc = getAccumOpenTransTimeCalculator();
		CountCalculator.TimeTickCheckResult timeTickCheckResult = calc.checkTimeTickRange(timestamp);
		
		switch (timeTickCheckResult) {
		case TIMETICK_AfterEnd: 
			long endTimeTick = calc.getEndTimeTick();
			calcAccumOpenTransTime(endTimeTick);
			break;
		}
	}
	
	/**
	 * On a result past the tick end, stores the accumulated open transaction time at that tick's
	 * end.
	 */
	void updateAccumOpenTransTime(CountCalculator.TimeTickCheckResult result, long newtimestamp) {
		
		if (!isRunAccumOpenTransTime()) {
			return;
		}
		
		switch (result) {
		case TIMETICK_AfterEnd: 
			CountCalculator calc = getAccumOpenTransTimeCalculator();
			long endTimeTick = calc.getEndTimeTick();
			calcAccumOpenTransTime(endTimeTick);
			break;
		}
	}
	
	/**
	 * Without a timestamp, uses the counter's last update time, so the value is refreshed at the
	 * point it was last written.
	 */
	void calcAccumOpenTransTime() {
		CountCalculator calc = getAccumOpenTransTimeCalculator();
		long timestamp = calc.getLastUpdatedTime();
		long accumTime = getAccumOpenTransTime(timestamp);
		calc.setValue(timestamp, accumTime);
	}
	
	void calcAccumOpenTransTime(long timestamp) {
		CountCalculator calc = getAccumOpenTransTimeCalculator();
		long accumTime = getAccumOpenTransTime(timestamp);
		calc.setValue(timestamp, accumTime);
	}
	/**
	 * Each subclass supplies how open transaction time is summed up to a timestamp.
	 */
	protected abstract long getAccumOpenTransTime(long timestamp);
	
	void closeAccumOpenTransTimeCounter() {
		CountCalculator calc = getAccumOpenTransTimeCalculator();
		calc.closeTrace();
	}	

	/**
	 * Closes each counter, the nested lists and the change log at the end of a run. The lazy
	 * getters mean any counter never used during the run is created here before it is closed.
	 */
	@Override
	public void closeTrace() {
		getTraceCalculator().closeTrace();
		getStartTraceCounter().closeTrace();
		getEndTraceCounter().closeTrace();		
		getAbortTraceCounter().closeTrace();
		closeSrcStateCounter();
		closeChildTimeTransList();
		closeAccumOpenTransTimeCounter();
		getAvTransTimeOverTimeCalculator().closeTrace();
		closeTraceChangesLogFile();
	}	
}
