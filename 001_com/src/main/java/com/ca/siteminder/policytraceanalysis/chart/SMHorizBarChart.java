package com.ca.siteminder.policytraceanalysis.chart;

import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Horizontal bars, one per category. The x label names the horizontal value axis, the y label
 * the category axis.
 */
public class SMHorizBarChart extends SMChart_Abstract
{
	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	double maxValue = 0;

	public SMHorizBarChart()
	{
		super(800, 600);
	}

	/**
	 * A bar of values[i] for categories[i]. categoryMsgs holds a sample message per category; it
	 * is not drawn.
	 */
	public void addSeriesDouble(ArrayList<Double> values, ArrayList<String> categories, ArrayList<String> categoryMsgs,
			String seriesName)
	{
		int size = Math.min(values.size(), categories.size());
		for (int i = 0; i < size; i++) {
			dataset.addValue(values.get(i), seriesName, categories.get(i));
		}
	}

	/** The upper bound of the value axis; 0 or less leaves the axis automatic. */
	public void setMaxValue(double maxValue)
	{
		this.maxValue = maxValue;
	}

	public DefaultCategoryDataset getDataset()
	{
		return dataset;
	}

	@Override
	public JFreeChart createChart()
	{
		JFreeChart chart = ChartFactory.createBarChart(title, yAxisLabel, xAxisLabel, dataset,
				PlotOrientation.HORIZONTAL, false, false, false);
		CategoryPlot plot = chart.getCategoryPlot();
		plot.getDomainAxis().setMaximumCategoryLabelWidthRatio(0.4f);
		if (maxValue > 0) {
			plot.getRangeAxis().setRange(0, maxValue);
		}
		return chart;
	}
}
