package com.ca.siteminder.policytraceanalysis.cmd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an LDAP timing message of the form "&lt;query&gt; took &lt;n&gt; seconds and &lt;n&gt;
 * microseconds", as TimeTraceItem_Abstract.addLdapTimingLine does.
 */
class LDAPLineParser {

	static final Pattern ldapPattern = Pattern.compile("(.+) took (\\d+) seconds and (\\d+) microseconds");

	boolean success = false;
	String ldapQuery = null;
	long ldapQueryTime = 0;

	/**
	 * Fails when the message does not match, a number is too large, or the time is a day or more.
	 */
	void parse(String msg) {
		success = false;
		msg = msg.replaceAll("\r\n|[\n\r\u2028\u2029\u0085]", "");
		Matcher match = ldapPattern.matcher(msg);
		if (!match.find()) {
			return;
		}
		try {
			long sec = Long.parseLong(match.group(2));
			long ignoreCutoffTime = 24 * 60 * 60;
			if (sec >= ignoreCutoffTime) {
				return;
			}
			long microsec = Long.parseLong(match.group(3));
			ldapQuery = match.group(1);
			// Milliseconds, with the microseconds truncated: 2 s and 345678 us give 2345.
			ldapQueryTime = (sec * 1000) + (microsec / 1000);
			success = true;
		} catch (NumberFormatException e) {
			return;
		}
	}

	boolean isSuccess() {
		return success;
	}

	String getLDAPQuery() {
		return ldapQuery;
	}

	/**
	 * @return	The query time in milliseconds.
	 */
	long getLDAPQueryTime() {
		return ldapQueryTime;
	}
}
