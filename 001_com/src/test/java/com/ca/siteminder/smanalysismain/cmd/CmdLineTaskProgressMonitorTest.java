package com.ca.siteminder.smanalysismain.cmd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * The questions of a command line run, answered from standard input.
 */
public class CmdLineTaskProgressMonitorTest
{
	/**
	 * Each question reads its own line; an empty line takes the default.
	 */
	@Test
	public void questionsReadOneLineEach()
	{
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("yes\n\nno\n".getBytes()));
		try
		{
			CmdLineTaskProgressMonitor monitor = new CmdLineTaskProgressMonitor();
			assertTrue(monitor.ask("Go on? "));
			assertTrue(monitor.ask("Go on? ", true));
			monitor.askIfWantToContinueRun("Go on? ");
			assertTrue(monitor.isCancelled());
		}
		finally
		{
			System.setIn(in);
		}
	}
}
