package com.ca.siteminder.policytraceanalysis.chart;

import java.util.ArrayList;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Named series of values over time ticks. A series name already in the chart gets " (2)", " (3)"
 * and so on; a repeated time in one series keeps the last value.
 */
public class SMTimeSeriesChart extends SMChart_Abstract
{
	TimeSeriesCollection dataset = new TimeSeriesCollection();
	long timeStep = 0;

	public SMTimeSeriesChart()
	{
		super(800, 500);
	}

	/**
	 * The tick length in ms of the series added next. Whole seconds give per-second periods for
	 * times on a whole second, anything else per-millisecond periods, so that each period starts
	 * at its tick's time.
	 */
	public void addTimeStepVar(long tickMs)
	{
		timeStep = tickMs;
	}

	public void addSeriesLong(ArrayList<Long> values, ArrayList<Date> times, String name)
	{
		addSeries(values, times, name);
	}

	public void addSeriesDouble(ArrayList<Double> values, ArrayList<Date> times, String name)
	{
		addSeries(values, times, name);
	}

	/** value[i] at times[i]; null values are skipped. */
	void addSeries(ArrayList<? extends Number> values, ArrayList<Date> times, String name)
	{
		TimeSeries series = new TimeSeries(uniqueName(name));
		int size = Math.min(values.size(), times.size());
		for (int i = 0; i < size; i++) {
			Number value = values.get(i);
			if (value == null) continue;
			series.addOrUpdate(period(times.get(i)), value);
		}
		dataset.addSeries(series);
	}

	String uniqueName(String name)
	{
		String key = name;
		int count = 2;
		while (dataset.getSeries(key) != null) {
			key = name + " (" + count++ + ")";
		}
		return key;
	}

	RegularTimePeriod period(Date time)
	{
		if (timeStep >= 1000 && timeStep % 1000 == 0 && time.getTime() % 1000 == 0) {
			return new Second(time);
		}
		return new Millisecond(time);
	}

	public TimeSeriesCollection getDataset()
	{
		return dataset;
	}

	@Override
	public JFreeChart createChart()
	{
		return ChartFactory.createTimeSeriesChart(title, xAxisLabel, yAxisLabel, dataset, true, false, false);
	}
}
