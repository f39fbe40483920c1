package com.ca.siteminder.policytraceanalysis.cmd;

import java.util.HashMap;

/**
 * The threads of one run, keyed by pid and tid.
 */
class ThreadInfoGroup {

	NestedTraceItem mainGroupItem;
	HashMap<String, ThreadInfo> threadLookup = new HashMap<String, ThreadInfo>();

	ThreadInfoGroup(NestedTraceItem mainGroupItem) {
		this.mainGroupItem = mainGroupItem;
	}

	SmTraceMainInterface getSmTraceMain() {
		return mainGroupItem.getSmTraceMain();
	}

	/**
	 * The first line of a thread creates its entry, so this never returns null.
	 */
	ThreadInfo getForLine(SmTraceLine line) {
		String key = ThreadInfo.buildThreadKey(line.getPid(), line.getTid());
		ThreadInfo threadInfo = threadLookup.get(key);
		if (threadInfo == null) {
			threadInfo = new ThreadInfo(this, line.getPid(), line.getTid());
			threadLookup.put(key, threadInfo);
		}
		return threadInfo;
	}

	void closeThreadTraceFiles() {
		for (ThreadInfo threadInfo : threadLookup.values()) {
			threadInfo.close();
		}
	}
}
