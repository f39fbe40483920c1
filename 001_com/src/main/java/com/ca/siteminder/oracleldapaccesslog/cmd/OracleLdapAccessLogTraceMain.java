package com.ca.siteminder.oracleldapaccesslog.cmd;

import com.ca.siteminder.oracleldapaccesslog.data.TraceReportData_OracleLdapAccessLog;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain_Abstract;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

/**
 * Analysis of the Oracle directory server's access log.
 */
public class OracleLdapAccessLogTraceMain
		extends SmPolicyTraceMain_Abstract {

	/**
	 * Created at class load. getNewTraceMain replaces it, and references obtained earlier keep the
	 * old instance.
	 */
	static OracleLdapAccessLogTraceMain traceMain = new OracleLdapAccessLogTraceMain() ;

	public static OracleLdapAccessLogTraceMain getTraceMain() {
		return traceMain ;
	}

	public static OracleLdapAccessLogTraceMain getNewTraceMain() {
		traceMain = new OracleLdapAccessLogTraceMain() ;
		return traceMain ;
	}


	OracleLdapAccessLogTraceMain() {
		init() ;
	}

	protected void init() {
		traceData = new TraceReportData_OracleLdapAccessLog() ;
	}


	@Override
	public TraceLogReader getBufferedReader() {
		return new TraceLogReader_OracleLdapAccessLog();
	}


	@Override
	protected String getReportHeader() {
		return "Analysis of Oracle LDAP Access Log Files" ;
	}


}
