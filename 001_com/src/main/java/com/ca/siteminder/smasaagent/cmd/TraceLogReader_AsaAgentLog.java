package com.ca.siteminder.smasaagent.cmd;

import com.ca.siteminder.asaweblogic.cmd.TraceLogReader_AsaWebLogicAgentLog;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

/**
 * Reads the ASA agent log SmWasAz.log, lines such as
 * "[05 Mar 2021 14:02:11,123] [WebContainer : 1] [INFO] message". The WebSphere and the WebLogic
 * agent write the same log, so this is the WebLogic reader under the name the report data
 * classes of both agents use; its defaultFormat is inherited.
 */
public class TraceLogReader_AsaAgentLog extends TraceLogReader_AsaWebLogicAgentLog {

	protected TraceLogReader buildReader_Internal() {
		return new TraceLogReader_AsaAgentLog();
	}

}
