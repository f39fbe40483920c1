package com.ca.siteminder.policytraceanalysis.cmd;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The average transaction time over time, as TimeTraceItem_Abstract builds it from clones of the
 * running calculator.
 */
public class AvTransTimeCalculatorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void averageCoversTheLastSnapshotsOnly()
	{
		SmPolicyTraceMain traceMain = SmPolicyTraceMain.getNewTraceMain();
		traceMain.getTraceData().setInputDir(tmp.getRoot());
		traceMain.getTraceData().setSelectStartTime(new Date(0));
		TimeTraceItem_Abstract item = (TimeTraceItem_Abstract) traceMain.getMainGroupItem().addTimeTraceItem("Login");
		AvTransTimeCalculator avCalc = item.getAvTransCalculator();
		CountCalculator overTime = item.getAvTransTimeOverTimeCalculator();

		// No transactions give 0, not a division by zero.
		item.calcAvTransTimeOverTime(1000);
		assertEquals(0, overTime.getValue());

		avCalc.addTransTime(10);
		// A success counts in the overall average as well.
		avCalc.addSuccessTransTimeMicroSec(30000);
		// Aborted transactions stay out of the average.
		avCalc.addAbortedTransTime(5000);
		item.calcAvTransTimeOverTime(2000);
		assertEquals(20, overTime.getValue());
		assertEquals(10, overTime.minValue);
		assertEquals(30, overTime.maxValue);

		for (int tick = 3; tick <= 6; tick++) {
			item.calcAvTransTimeOverTime(tick * 1000);
		}
		avCalc.addTransTime(100);
		// Six snapshots are held; the oldest, empty one is taken out: (10 + 30 + 100) / 3.
		item.calcAvTransTimeOverTime(7000);
		assertEquals(47, overTime.getValue());
		// Then the snapshot with the first two transactions goes, leaving only the last one.
		item.calcAvTransTimeOverTime(8000);
		assertEquals(100, overTime.getValue());
		// The calculator itself still holds every transaction.
		assertEquals(47, avCalc.getCurrentValue().getAvTimeInMs());
	}
}
