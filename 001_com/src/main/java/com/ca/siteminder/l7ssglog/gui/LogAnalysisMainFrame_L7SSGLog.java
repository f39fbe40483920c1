/*
 * Before super.init runs, sets the panel title and takes traceMain and traceData from
 * TraceMain_L7SSGLog.getTraceMain().
 */
package com.ca.siteminder.l7ssglog.gui;

import com.ca.siteminder.l7ssglog.cmd.TraceMain_L7SSGLog;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class LogAnalysisMainFrame_L7SSGLog extends TraceLogAnalysisMainPanel_Abstract {

	protected void init() {
		titleLabel.setText("API Gateway - SSG Log Analysis");
		traceMain = TraceMain_L7SSGLog.getTraceMain();
		traceData = traceMain.getTraceData();
		super.init();
	}

}
