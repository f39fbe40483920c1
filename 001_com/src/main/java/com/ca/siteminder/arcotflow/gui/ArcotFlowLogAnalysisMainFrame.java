/*
 * Sets up the Arcot flow log analysis panel with its title and the shared Arcot flow trace main
 * and report data, assigning them before super.init() so the base setup works on them.
 */
package com.ca.siteminder.arcotflow.gui;

import com.ca.siteminder.arcotflow.cmd.ArcotFlowLogTraceMain;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

public class ArcotFlowLogAnalysisMainFrame extends TraceLogAnalysisMainPanel_Abstract {
	
	protected void init() {
 		titleLabel.setText("Siteminder - Arcot Flow Log Analysis");
		traceMain = ArcotFlowLogTraceMain.getTraceMain();
		traceData = traceMain.getTraceData();
 		super.init();
	}

}
