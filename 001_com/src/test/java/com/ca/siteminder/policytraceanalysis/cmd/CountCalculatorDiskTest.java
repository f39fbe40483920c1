/*
 * Checks that with StoreType set to Disk a counter saves its steps to a gzip file named after the
 * series in the work tmp directory, and that its data list reads those steps back. Each test gets
 * a fresh trace main whose input directory is a temporary folder and whose selection starts at
 * time 0. The global StoreType value is put back after every test, so other tests keep their own
 * store type.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.siteminder.smanalysismain.cmd.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Counter steps kept on disk with StoreType Disk, and read back through the counter.
 */
public class CountCalculatorDiskTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The StoreType value from before the test, or null if it was unset; tearDown needs it to
	 * restore the shared properties.
	 */
	String oldStoreType;
	SmPolicyTraceMain traceMain;

	@Before
	public void setUp()
	{
		oldStoreType = Config.getProperties().getProperty("StoreType");
		Config.getProperties().setProperty("StoreType", "Disk");
		traceMain = SmPolicyTraceMain.getNewTraceMain();
		traceMain.getTraceData().setInputDir(tmp.getRoot());
		traceMain.getTraceData().setSelectStartTime(new Date(0));
	}

	@After
	public void tearDown()
	{
		// The key is removed rather than set to null, because Properties rejects null values with
		// a NullPointerException.
		if (oldStoreType == null) {
			Config.getProperties().remove("StoreType");
		} else {
			Config.getProperties().setProperty("StoreType", oldStoreType);
		}
	}

	/**
	 * True when the directory holds a file named seriesName_ followed by anything and ending in
	 * .gz; a missing directory makes list return null, which gives false.
	 */
	static boolean hasSaveFile(File workTmpDir, String seriesName)
	{
		String[] names = workTmpDir.list();
		return names != null && Arrays.stream(names).anyMatch(name -> name.startsWith(seriesName + "_") && name.endsWith(".gz"));
	}

	@Test
	public void integerStepsAreReadBackFromDisk()
	{
		CountCalculator calc = traceMain.getMainGroupItem().getCounter("Hits");
		// With 1000 ms ticks the increments at 500 and 600 fall in tick 0, none in tick 1 and 2500
		// in tick 2, which gives the values 2, 0 and 1 labelled 0, 1000 and 2000.
		calc.setTickLength(1000);
		calc.incValue(500);
		calc.incValue(600);
		calc.incValue(2500);
		calc.closeTrace();

		// The save file is looked for only after closeTrace.
		assertTrue(hasSaveFile(traceMain.getTraceData().getWorkTmpDir(), "Hits"));
		assertEquals(Arrays.asList(2L, 0L, 1L), calc.getDataList().getValues());
		assertEquals(Arrays.asList(new Date(0), new Date(1000), new Date(2000)), calc.getDataList().getTimeTickLabels());
	}

	@Test
	public void floatStepsAreReadBackFromDisk()
	{
		// The data type is set in the trace item properties before getCounter, so that Load is
		// made as a Float counter.
		traceMain.getTraceItemProperties().getProperties().setProperty("CountItem_Load_DataType", "Float");
		CountCalculator calc = traceMain.getMainGroupItem().getCounter("Load");
		calc.setTickLength(1000);
		calc.setFloatValue(0, 2.5);
		calc.setFloatValue(500, 0.5);
		calc.setFloatValue(1500, 1.25);
		calc.closeTrace();

		assertTrue(hasSaveFile(traceMain.getTraceData().getWorkTmpDir(), "Load"));
		CountCalculator.CountDataList dataList = calc.getDataList();
		// The value of each tick is the last one set in it, 0.5 in tick 0 and 1.25 in tick 1; the
		// max of tick 0 is the earlier 2.5.
		assertEquals(Arrays.asList(0.5, 1.25), dataList.getFloatValues());
		assertEquals(Arrays.asList(2.5, 1.25), dataList.getFloatMaxValues());
		// 2.5 for 500 ms and 0.5 for 500 ms. A value set past the tick end counts from the start of
		// the new tick.
		assertEquals(Arrays.asList(1.5, 1.25), dataList.getAvValues());
	}
}
