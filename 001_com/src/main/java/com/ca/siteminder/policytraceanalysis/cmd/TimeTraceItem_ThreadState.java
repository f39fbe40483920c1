/*
 * Groups trace lines into per-thread state trackers keyed by pid and thread id, creating a tracker
 * the first time a key is seen. Each line goes to its thread's TraceThreadStateInfo_ThreadState,
 * which starts a state on the thread's first line and checks for source-line state changes after
 * that. Time ticks, log restarts and closing are passed to every tracker in threadLookup, and for
 * ticks and closing the base class runs afterwards.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

/**
Report trace activity based upon threads that have a state change in their trace lines.
Keep track of time spent in each state.
 */
public class TimeTraceItem_ThreadState extends TimeTraceItem_Abstract implements TimeTraceItem
{
	static Logger logger = Logger.getLogger(TimeTraceItem.class.getName());

	public TimeTraceItem_ThreadState(String reportName) {
		super(reportName);
	}

	@Override
	public void read(RuntimeProperties runtimeProperties) {
		super.read(runtimeProperties);
	}
	
	@Override
	public void addLine(SmTraceLine msg)
	{
		// Disabled reports ignore every line, so no tracker is created for them.
		if (!isReportEnabled()) {return;}
		
		//usually pid , threadId because threads are unique per pid.
		TraceThreadStateInfo threadInfo = getThreadInfoViaThreadId(msg.getPid(), msg.getTid());
		threadInfo.addLine(msg);
	}
	
	@Override
	protected long getAccumOpenTransTime(long currentTime) {
		// This report never accumulates open-transaction time; the result is zero whatever
		// currentTime is.
		return 0;
	}

	class TraceThreadStateInfo_ThreadState extends TraceThreadStateInfo
	{
		TraceThreadStateInfo_ThreadState(String threadkey) {
			super(threadkey);
		}

		/**
		 * Add the trace line for this thread
		 * @param msg The trace line
		 */
		@Override
		public void addLine(SmTraceLine msg) {
			// The timing-split check runs before the state logic on every line, including the
			// first.
			checkTimingSplitOnSrcLine(msg);
			// lastLine is null only before this thread's first line, which starts the state
			// instead of comparing against a previous line.
			if (lastLine == null)
			{
				//start the state
				startCheckThreadSrcLineStateChange(msg);
			}
			else
			{
				checkThreadSrcLineStateChange(msg);
			}

			// Recorded last so the next call compares against this line.
			lastLine = msg;
		}

	}
	
	/**
	 * One tracker per key built by ThreadInfo.buildThreadKey from pid and thread id; entries are
	 * only added in getThreadInfoViaThreadKey.
	 */
	HashMap<String,TraceThreadStateInfo> threadLookup = new HashMap<String,TraceThreadStateInfo>();
	
	HashMap<String,TraceThreadStateInfo> getThreadLookup() {return threadLookup;}

	TraceThreadStateInfo getThreadInfoViaThreadId(String pidId, String threadId) {
		String threadkey = ThreadInfo.buildThreadKey(pidId, threadId);
		return getThreadInfoViaThreadKey(threadkey);
	}

	/**
	 * Get-or-create: an unknown key gets a new TraceThreadStateInfo_ThreadState stored under it,
	 * so the result is never null.
	 */
	TraceThreadStateInfo getThreadInfoViaThreadKey(String threadkey) {
		TraceThreadStateInfo threadInfo = threadLookup.get(threadkey);
		if (threadInfo == null)
		{
			threadInfo = new TraceThreadStateInfo_ThreadState(threadkey);
			threadLookup.put(threadkey, threadInfo);
		}
		return threadInfo;
	}

	@Override
	public void limitMemoryUsage() {
		for (TraceThreadStateInfo info : threadLookup.values()) {info.getLastTransaction().limitMemoryUsage();}
	}

	@Override
	public void mainCheckTimeTick(long timestamp)
	{
		// Each thread handles the tick before the base class does.
		for (TraceThreadStateInfo thread : getThreadLookup().values())
		{
			thread.mainCheckTimeTick(timestamp);
		}
		
		super.mainCheckTimeTick(timestamp);
	}
	
	@Override
	public void checkTimeTick(long timestamp)
	{
		// Runs the full tick only when Config enables the old tick behaviour; otherwise this call
		// does nothing.
		if (Config.isRunOldCheckTimeTick())
		{
			mainCheckTimeTick(timestamp);
		}
	}


	public void abortOpenTransactionsFromLogRestart(SmTraceLine line) {
		for (TraceThreadStateInfo thread : getThreadLookup().values())
		{
			thread.abortTraceFromLogRestart(line);
		}
	}
	
	@Override
	public void detectedLogRestart(SmTraceLine line)
	{
		abortOpenTransactionsFromLogRestart(line);
	}
	
	public void closeOpenTransactions()
	{
		// Closing a copy of the trackers keeps the loop valid even if closing one changes
		// threadLookup.
		ArrayList<TraceThreadStateInfo> threadList = new ArrayList<TraceThreadStateInfo>();
		threadList.addAll(getThreadLookup().values());
		for (TraceThreadStateInfo thread : threadList)
		{
			thread.closeTrace();
		}
	}

	@Override
	public void closeTrace()
	{
		closeOpenTransactions();
		// Per-thread transactions are closed before the base report is closed.
		super.closeTrace();
	}

	@Override
	public String toString()
	{
		// Builds the template name, the tracker count and a comma-separated tracker list, so two
		// threads give "name:2[t1,t2]"; the endsWith check leaves out the comma before the first
		// entry.
		String value = super.getItemTemplateName();
		value += ":" + threadLookup.size();
		value += "[";
		for (String threadkey : threadLookup.keySet())
		{
			TraceThreadStateInfo threadInfo = getThreadInfoViaThreadKey(threadkey);
			if (!value.endsWith("["))
			{
				value += ",";
			}
			value += threadInfo.toString();
		}
		value += "]";
		return value;
	}

}
