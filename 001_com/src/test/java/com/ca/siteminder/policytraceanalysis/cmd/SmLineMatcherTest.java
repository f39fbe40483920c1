/*
 * Checks that trace item patterns and the reader's quick scan filter are matched against the whole
 * raw line, not only the message field. Sample lines are parsed by a reader that uses the
 * five-field bracketed format.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.util.RuntimeProperties;

import org.junit.Test;

/**
 * Pattern lists as the trace items and the reader's quick scan filter read them.
 */
public class SmLineMatcherTest
{
	/**
	 * Takes keys and values in turn; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException on the missing value.
	 */
	static RuntimeProperties props(String... keyValues)
	{
		RuntimeProperties props = new RuntimeProperties();
		for (int i = 0; i < keyValues.length; i += 2)
		{
			props.getProperties().setProperty(keyValues[i], keyValues[i + 1]);
		}
		return props;
	}

	/**
	 * A new reader each time, with the Date, PreciseTime, Pid, Tid and Message format, so every
	 * field of the sample line is parsed.
	 */
	static SmTraceLine line(String rawLine)
	{
		PolicyTraceLogReader reader = new PolicyTraceLogReader();
		reader.setFmt("[Date][PreciseTime][Pid][Tid][Message]");
		return reader.parseLine(rawLine);
	}

	@Test
	public void transItemPatternsMatchWholeRawLines()
	{
		TimeTraceItem_Basic item = new TimeTraceItem_Basic("Login");
		// The key with suffix _1 adds a second pattern to the same start list; its brackets are
		// escaped because the pattern is a regular expression.
		item.setSmTraceMain(SmPolicyTraceMain.getTraceMain());
		item.read(props("TransItem_Login_StartPattern", "Enter function Login",
				"TransItem_Login_StartPattern_1", "\\[77\\]"));

		assertTrue(item.findEnterProcessRequest(line("[06/11/2012][07:32:28.675][12][34][Enter function Login]")));
		// The second pattern matches the Tid field, not the message.
		assertTrue(item.findEnterProcessRequest(line("[06/11/2012][07:32:28.675][12][77][Other]")));
		assertFalse(item.findEnterProcessRequest(line("[06/11/2012][07:32:28.675][12][34][Other]")));
		// No EndPattern key gives an empty list, which matches nothing.
		assertFalse(item.findLeaveProcessRequest(line("[06/11/2012][07:32:28.675][12][34][Enter function Login]")));
	}

	@Test
	public void quickScanFilterMatchesRawText()
	{
		PolicyTraceLogReader reader = new PolicyTraceLogReader();
		reader.setFilters(SmLineMatcher.readPatternList(props("QuickScanFilter_MatchPattern", "Login"),
				"QuickScanFilter_MatchPattern"));
		reader.setFilterMatchPatternPlusOne(false);

		// isLineOfInterest is given the unparsed string, so the filter sees the whole line.
		assertTrue(reader.isLineOfInterest("[06/11/2012][07:32:28.675][12][34][Enter function Login]"));
		assertFalse(reader.isLineOfInterest("[06/11/2012][07:32:28.675][12][34][Other]"));
	}
}
