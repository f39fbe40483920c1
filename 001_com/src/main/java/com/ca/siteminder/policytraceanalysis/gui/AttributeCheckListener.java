package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

/**
 * Collects the warnings and errors of a trace file check as an HTML fragment, one message per
 * line in the order they arrive.
 */
public class AttributeCheckListener implements TraceLogReader.CheckTraceFileEventListener {

	boolean foundError = false;
	boolean foundWarning = false;
	StringBuilder errMessage = new StringBuilder();

	@Override
	public void addWarning(String msg) {
		foundWarning = true;
		errMessage.append("<i><font color=yellow>Warning</font></i> : ").append(msg).append("<br>");
	}

	@Override
	public void addError(String msg) {
		foundError = true;
		errMessage.append("<i><font color=red>Error</font></i> : ").append(msg).append("<br>");
	}

	public boolean isFoundError() {
		return foundError;
	}

	public boolean isFoundWarning() {
		return foundWarning;
	}

	/**
	 * @return	The warnings and errors as HTML lines, each ending in &lt;br&gt;.
	 */
	public String getErrMessage() {
		return errMessage.toString();
	}
}
