/*
 * Groups trace lines into transactions keyed by the value of a configurable trace-line field
 * rather than by thread. A tracker is created only when a line with an unseen id is recognised by
 * findEnterProcessRequest. Later lines with that id are added to it, and once it reports itself
 * complete it closes and removes itself from threadLookup, so the same id can start a new
 * transaction afterwards. Open transactions feed getAccumOpenTransTime, and ticks, log restarts
 * and closing are passed to every open tracker.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

public class TimeTraceItem_TransViaTransId extends TimeTraceItem_Abstract implements TimeTraceItem {

	public static void main(String[] argv)
	{
	}
	
	static Logger logger = Logger.getLogger(TimeTraceItem_TransViaTransId.class.getName());

	public TimeTraceItem_TransViaTransId(String reportName) {
		super(reportName);
	}

	/**
	 * Name of the trace-line field holding the transaction id; it is set by read, so read must run
	 * before addLine.
	 */
	String transIdFieldName = null;

	/**
	 * Get the TransId from the message
	 * @return the value of the TransId
	 */
	String getTransIdFromMessage(SmTraceLine msg)
	{
		return msg.getValue(transIdFieldName);
	}

	@Override
	public void read(RuntimeProperties runtimeProperties)
	{
		// The key takes buildKey's type_name_attr form, and the field name defaults to "TransId"
		// when the property is absent.
		String key = buildKey("TransId");
		transIdFieldName = runtimeProperties.getProperty(key, "TransId");

		super.read(runtimeProperties);
	}

	final boolean debug = false;

	/**
	 * Add the trace line to the transaction of its TransId
	 * @param msg The trace line
	 */
	@Override
	public void addLine(SmTraceLine msg)
	{
		if (!isReportEnabled()) {return;}

		String transId = getTransIdFromMessage(msg);
		// Unlike the per-thread report, this lookup never creates an entry and returns null for an
		// unknown id.
		TraceThreadStateInfo threadInfo = getThreadInfoViaThreadKey(transId);

		//null means new transaction for this TransId
		if (threadInfo == null && findEnterProcessRequest(msg))
		{
			threadInfo = createNewThreadInfoViaTransId(transId);
		}

		// A line whose id has no open transaction and that is not an enter-request line is dropped
		// here.
		if (threadInfo != null)
		{
			threadInfo.addLine(msg);
			// A completed transaction is closed at once, which also removes its id from
			// threadLookup through TraceThreadStateInfo_Local.close.
			if (threadInfo.isTransactionComplete())
			{
				threadInfo.close();
			}
		}
		//Make sure we are trying to close any transactions that could have been closed by a Sm Trace message in this trace line.
		AvTransTimeCalculator avCalc = getAvTransCalculator();
		// Runs for every enabled line, even dropped ones, and passes the line's time as epoch
		// milliseconds.
		Date time = msg.getTimestamp();
		avCalc.checkStartEndTimes(time.getTime());
	}
	

	@Override
	protected long getAccumOpenTransTime(long currentTime) {
		// Sums getAccumTransTime at currentTime over trackers inside a transaction; two open
		// transactions at 300 and 500 give 800, and trackers outside a transaction add nothing.
		long accumTime = 0;
		for(TraceThreadStateInfo threadInfo : threadLookup.values())
		{
			if (threadInfo.isWithinTransaction())
			{
				SmTransactionInfo transInfo = threadInfo.getLastTransaction();
				if (transInfo != null)
				{
					long transTime = transInfo.getAccumTransTime(currentTime);
					accumTime += transTime;
				}
			}
		}
		return accumTime;
	}

	HashMap<String,TraceThreadStateInfo> threadLookup = new HashMap<String,TraceThreadStateInfo>();
	
	HashMap<String,TraceThreadStateInfo> getThreadLookup() {return threadLookup;}


	TraceThreadStateInfo createNewThreadInfoViaTransId(String transId) {
		// The tracker records the map key as its thread id, which close later uses to remove it.
		TraceThreadStateInfo threadInfo = new TraceThreadStateInfo_Local();
		threadInfo.setThreadId(transId);
		threadLookup.put(transId, threadInfo);
		return threadInfo;
	}

	TraceThreadStateInfo getThreadInfoViaThreadKey(String transId) {
		return threadLookup.get(transId);
	}

	@Override
	public void limitMemoryUsage() {
		for (TraceThreadStateInfo info : threadLookup.values()) {info.getLastTransaction().limitMemoryUsage();}
	}

	class TraceThreadStateInfo_Local extends TraceThreadStateInfo
	{
		TraceThreadStateInfo_Local()
		{
			super();
		}
		TraceThreadStateInfo_Local(String threadkey)
		{
			super(threadkey);
		}
		
		//Remove this thread from the structure 
		@Override
		void close()
		{
			super.close();
			// Removing by getThreadId works because createNewThreadInfoViaTransId set the thread
			// id to the map key.
			TimeTraceItem_TransViaTransId.this.threadLookup.remove(getThreadId());
		}
	}

	@Override
	public void mainCheckTimeTick(long timestamp)
	{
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
		// Iterating a copy keeps the loop valid if aborting a tracker removes it from
		// threadLookup, as close does.
		ArrayList<TraceThreadStateInfo> threadList = new ArrayList<TraceThreadStateInfo>();
		threadList.addAll(getThreadLookup().values());
		for (TraceThreadStateInfo thread : threadList)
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
		// Iterating a copy keeps the loop valid if closing a tracker removes it from threadLookup.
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
		super.closeTrace();
	}

	@Override
	public String toString()
	{
		// Uses the same format as the per-thread report: template name, open transaction count and
		// comma-separated trackers.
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
