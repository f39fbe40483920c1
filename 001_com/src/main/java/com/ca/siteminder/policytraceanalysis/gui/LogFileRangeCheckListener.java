package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;

import java.util.Date;

/**
 * Collects the warnings and errors of the date range check of a set of trace files, keeps the
 * time range they cover and checks how many graph points a time step gives over it.
 */
public class LogFileRangeCheckListener extends AttributeCheckListener
		implements TraceLogReader.CheckTraceFileRangeEventListener {

	static final int maxGraphPoints = 10000;

	/**
	 * Round time steps in ms, tried in this order, then multiplied by ten until one fits.
	 */
	static final long[] roundSteps = { 1000, 2000, 5000 };

	Date traceStartTime = null;
	Date traceEndTime = null;

	@Override
	public void addTraceTimeRange(Date start, Date end) {
		traceStartTime = start;
		traceEndTime = end;
	}

	public Date getTraceStartTime() {
		return traceStartTime;
	}

	public Date getTraceEndTime() {
		return traceEndTime;
	}

	public int getMaxGraphPoints() {
		return maxGraphPoints;
	}

	/**
	 * @return	true if the time range split into steps of this length gives at most
	 * 			getMaxGraphPoints() points.
	 */
	public boolean isGraphStepOk(long timeStep) {
		long timeLength = traceEndTime.getTime() - traceStartTime.getTime();
		return timeLength / timeStep <= getMaxGraphPoints();
	}

	/**
	 * @return	The smallest step of 1, 2 or 5 times a power of ten seconds that gives at most
	 * 			getMaxGraphPoints() points.
	 */
	public long getRecommendedStepTime() {
		for (long scale = 1; ; scale *= 10) {
			for (long step : roundSteps) {
				if (isGraphStepOk(step * scale)) {
					return step * scale;
				}
			}
		}
	}
}
