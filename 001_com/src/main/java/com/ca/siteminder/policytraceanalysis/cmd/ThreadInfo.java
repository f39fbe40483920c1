package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * One thread of the trace, and the settings shared by all threads: how trace lines are indented
 * and laid out when they are written out, and whether each thread gets its own file in the output
 * dir.
 */
class ThreadInfo {

	static boolean indentOnEnterLeave = true;
	static boolean indentOnStartReturn = true;
	static boolean indentLongTransReport = true;
	static boolean reorderFieldsLongTransReport = false;
	static boolean splitThreadsIntoFiles = false;

	/**
	 * Reads the indent and layout flags from the trace-item properties.
	 */
	static void read(RuntimeProperties runtimeProperties) {
		indentOnEnterLeave = runtimeProperties.getPropertyAsBoolean("ThreadInfo_IndentOnEnterLeave", true);
		indentOnStartReturn = runtimeProperties.getPropertyAsBoolean("ThreadInfo_IndentOnStartReturn", true);
		indentLongTransReport = runtimeProperties.getPropertyAsBoolean("ThreadInfo_IndentLongTransReport", true);
		reorderFieldsLongTransReport = runtimeProperties.getPropertyAsBoolean("ThreadInfo_ReorderFieldsLongTransReport", false);
	}

	static void setSplitThreadsIntoFiles(boolean flag) {
		splitThreadsIntoFiles = flag;
	}

	static boolean isIndentLongTransReport() {
		return indentLongTransReport;
	}

	static boolean isReorderFieldsLongTransReport() {
		return reorderFieldsLongTransReport;
	}

	/**
	 * Replaces every character that is not a letter, digit, '.', '_' or '-' with '_', for example
	 * "Thread[1]" gives "Thread_1_". Null stays null.
	 */
	static String makeValidFileName(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * For example, pid 1234 and tid 5678 give "1234:5678".
	 */
	static String buildThreadKey(String pid, String tid) {
		return pid + ":" + tid;
	}

	ThreadInfoGroup group;
	String pid;
	String tid;
	PrintWriter writer = null;
	int indentLevel = 0;

	ThreadInfo(ThreadInfoGroup group, String pid, String tid) {
		this.group = group;
		this.pid = pid;
		this.tid = tid;
	}

	/**
	 * For example, pid 12 and tid 345 give "000012-000345.log".
	 */
	String getFileName() {
		return Utils.zeroFill(makeValidFileName(pid), 6) + "-" + Utils.zeroFill(makeValidFileName(tid), 6) + ".log";
	}

	/**
	 * Appends the line to this thread's file, indented, when threads are split into files.
	 */
	void addLine(SmTraceLine line) {
		if (!splitThreadsIntoFiles) {
			return;
		}
		SmTraceMainInterface traceMain = group.getSmTraceMain();
		if (writer == null) {
			File outDir = traceMain.getTraceData().getOrCreateOutputDir();
			try {
				writer = new PrintWriter(new BufferedWriter(new FileWriter(new File(outDir, getFileName()))));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		indentLevel = traceMain.writeTrace(indentLevel, writer, line);
	}

	void close() {
		if (writer != null) {
			writer.flush();
			writer.close();
			writer = null;
		}
	}
}
