package com.ca.siteminder.policytraceanalysis.chart;

import org.jfree.chart.JFreeChart;

import com.ca.siteminder.util.RuntimeProperties;

/**
 * A chart for the report writers: a title, axis labels and a size, drawn by createChart.
 */
public abstract class SMChart_Abstract
{
	static final String CHART_PREFIX = "Chart_";

	String title = "";
	String xAxisLabel = "Time";
	String yAxisLabel = "";
	int width;
	int height;

	SMChart_Abstract(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Reads <chartKey>_Title, _XAxisLabel and _YAxisLabel. The title defaults to the name after
	 * "Chart_", the x label to "Time" and the y label to "".
	 */
	public void setChartFromProperties(RuntimeProperties props, String chartKey)
	{
		String name = chartKey;
		if (name.startsWith(CHART_PREFIX)) {
			name = name.substring(CHART_PREFIX.length());
		}
		title = props.getProperty(chartKey + "_Title", name);
		xAxisLabel = props.getProperty(chartKey + "_XAxisLabel", "Time");
		yAxisLabel = props.getProperty(chartKey + "_YAxisLabel", "");
	}

	/** A new JFreeChart of the data added so far. */
	public abstract JFreeChart createChart();

	public String getTitle()
	{
		return title;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
