package com.ca.siteminder.smanalysismain.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Disk and Rdb stores give the same report as the Memory store.
 */
public class StoreTypeTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs the policy trace sample with the store type set as the user settings set it, and
	 * returns the text report without its generation times and the long-transaction file numbers,
	 * which count on across the runs of one process.
	 */
	String runWith(String storeType) throws Exception
	{
		Properties settings = Config.getProperties();
		Object old = settings.setProperty("StoreType", storeType);
		try
		{
			File dir = folder.newFolder(storeType);
			MainCmdTestSupport.copySample("smtracedefault.log", dir);
			// The trace main keeps the store type it first read, so each run takes a new one.
			SmPolicyTraceMain.getNewTraceMain();
			String out = MainCmdTestSupport.run(dir, "PolicyTraceAnalysis", "-c300", "smtracedefault.log");
			assertTrue(out, out.contains("Using storage model STORETYPE_" + storeType));
			return MainCmdTestSupport.readReport(dir, "TransReport.txt").replaceAll("Report Generated.*\n", "")
					.replaceAll("-\\d+\\.log", ".log");
		}
		finally
		{
			if (old == null) settings.remove("StoreType");
			else settings.put("StoreType", old);
		}
	}

	@Test
	public void diskAndRdbReportsEqualTheMemoryReport() throws Exception
	{
		String memory = runWith("Memory");
		assertTrue(memory, memory.contains("Number of transactions | 4"));
		assertEquals(memory, runWith("Disk"));
		assertEquals(memory, runWith("Rdb"));
	}
}
