/*
 * Tracks time per pid and thread. Each accepted line goes to a per-thread state object keyed by
 * pid and thread id, which is created the first time that thread appears, and the line's timestamp
 * is passed to the average-time calculator. The thread states are walked to sum open transaction
 * time, forward time ticks, abort transactions on a log restart and close them at the end of the
 * trace.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

public class TimeTraceItem_Basic extends TimeTraceItem_Abstract implements TimeTraceItem {
	static Logger logger = Logger.getLogger(TimeTraceItem.class.getName());
    
    public TimeTraceItem_Basic(String itemTemplateName) {
		super(itemTemplateName);
	}
	
    public TimeTraceItem_Basic(String templateItemName, String itemDisplayName ) {
		super(templateItemName, itemDisplayName);
	}

    @Override
	public void read(RuntimeProperties runtimeProperties) {
		
		super.read(runtimeProperties);
	}

	public void addLineToChild(SmTraceLine msg) {
		
		if (isGenChildReport() == false) {
			return;
		}
	}
    
    /*
     * add a line to this tracker
     */
	@Override
	public void addLine(SmTraceLine msg)  {
		// When the report is disabled, lines are ignored completely, including thread creation and
		// timing.
		if (this.isReportEnabled() == false) {
			return;
		}
		
		if (this.getItemTemplateName().equals("ConnectRequest")) {
			if (msg.getMessage().startsWith("SQLConnect")) {
				System.out.print("");
			}
			if (msg.getValue("Operation").startsWith("EXIT")) {
				System.out.print("");
			}
			
		}
		// Creates the thread state the first time a pid/thread pair appears.
		TraceThreadStateInfo threadInfo = getThreadInfoViaThreadId(msg.getPid(), msg.getTid());
		threadInfo.addLine(msg);
		AvTransTimeCalculator avCalc = getAvTransCalculator();
		Date time = msg.getTimestamp();
		avCalc.checkStartEndTimes(time.getTime());		
	}
	
	@Override
	protected long getAccumOpenTransTime(long currentTime) {
		long accumTime = 0;
		for (TraceThreadStateInfo threadInfo : this.threadLookup.values()) {
			if (threadInfo.isWithinTransaction()) {
				SmTransactionInfo transInfo = threadInfo.getLastTransaction();
				if (transInfo != null) {
					long transTime = transInfo.getAccumTransTime(currentTime);
					accumTime += transTime;
				}
			}
		}
		return accumTime;
	}

	/**
	 * Keyed by ThreadInfo.buildThreadKey(pid, tid); entries are added on demand and never removed
	 * here.
	 */
	HashMap<String,TraceThreadStateInfo> threadLookup = new HashMap<String, TimeTraceItem_Abstract.TraceThreadStateInfo>();
	HashMap<String,TraceThreadStateInfo> getThreadLookup() {
		return this.threadLookup;
	}

	TraceThreadStateInfo getThreadInfoViaThreadId(String pidId, String threadId) {
		String threadkey = ThreadInfo.buildThreadKey(pidId, threadId);
		return getThreadInfoViaThreadKey(threadkey);
	}
	
	TraceThreadStateInfo getThreadInfoViaThreadKey(String threadkey) {
	  	TraceThreadStateInfo threadInfo = this.threadLookup.get(threadkey);
    	if (threadInfo == null) {
				threadInfo = new TraceThreadStateInfo(threadkey);
				threadLookup.put(threadkey, threadInfo);
    	}
    	return threadInfo;
	}
	
    @Override
    public void limitMemoryUsage() {
    	for (TraceThreadStateInfo info : this.threadLookup.values()) {
    		info.getLastTransaction().limitMemoryUsage();
    	}
    }

    @Override
    public void mainCheckTimeTick(long timestamp)  {
    	for (TraceThreadStateInfo thread : getThreadLookup().values()) {
    		thread.mainCheckTimeTick(timestamp);
    	}
    	super.mainCheckTimeTick(timestamp);
    }
    

    @Override
    public void checkTimeTick(long timestamp)  {
    	if (Config.isRunOldCheckTimeTick()) {
        	mainCheckTimeTick(timestamp);
    	}
    }
    
    public void abortOpenTransactionsFromLogRestart(SmTraceLine line)  {
    	for (TraceThreadStateInfo thread : getThreadLookup().values()) {
    		thread.abortTraceFromLogRestart(line);
    	}
    }
    
    @Override
    public void detectedLogRestart(SmTraceLine line)  {
    	/* abort/close out any traces due to the log restart */
		abortOpenTransactionsFromLogRestart(line);
	}
    
    public void closeOpenTransactions()  {
    	// Loops over a copy of the values, so changes to the lookup map during closeTrace do not
    	// disturb the iteration.
    	ArrayList<TraceThreadStateInfo> threadList = new ArrayList<TraceThreadStateInfo>();
    	threadList.addAll(getThreadLookup().values()); 
    	for (TraceThreadStateInfo thread : threadList) {
    		thread.closeTrace();
    	}
    }
    
    @Override
    public void closeTrace() {
    	this.closeOpenTransactions();
    	super.closeTrace();
    }

    @Override
	public String toString() {
		String value = super.getItemTemplateName();
		value += ":" + this.threadLookup.size();
		value += "[";
		for (String threadkey : this.threadLookup.keySet()) {
			TraceThreadStateInfo threadInfo = this.getThreadInfoViaThreadKey(threadkey);
			if (value.endsWith("[") == false) {
				value += ",";
			}
			value += threadInfo.toString();
		}
		value += "]";
		return value;
    }
    
}
