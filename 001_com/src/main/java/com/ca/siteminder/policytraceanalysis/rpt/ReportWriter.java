package com.ca.siteminder.policytraceanalysis.rpt;

import com.ca.siteminder.policytraceanalysis.chart.SMHorizBarChart;
import com.ca.siteminder.policytraceanalysis.chart.SMTimeSeriesChart;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;

/**
 * Writes a report of chapters, sections, lines, lists, tables and charts. Lines go into the
 * innermost open cell, list, section or chapter.
 */
public abstract class ReportWriter
{
	public static enum FontSize
	{
		FONT_Tiny(6), FONT_Small(8), FONT_Normal(10), FONT_NormalPlus(12);

		final float points;

		FontSize(float points)
		{
			this.points = points;
		}

		public float getPoints()
		{
			return points;
		}
	}

	/**
	 * @param style Font.NORMAL, Font.BOLD or Font.ITALIC
	 */
	public Font getFont(int style, FontSize size)
	{
		return new Font(Font.HELVETICA, size.getPoints(), style);
	}

	public void open() throws Exception { }

	/** Finishes the report; a second call does nothing. */
	public abstract void save();

	public abstract void addTitlePage(String title, String subTitle, String author);

	public abstract void addLine(String line);
	public abstract void addLine(String line, Font font);

	public abstract void startIndent();
	public abstract void endIndent();

	public abstract void startList(boolean numbered);
	public abstract void endList();

	public abstract void startChapter(String title);
	public abstract void endChapter();

	public abstract void startSection(String title);
	/** Does nothing when no section is open. */
	public abstract void endSection();

	public abstract void newPage();
	public abstract void setPageSize(Rectangle pageSize);
	public abstract void setHeader(String header);
	public abstract void setFooter(String footer);

	public abstract void addChart(String name, SMTimeSeriesChart chart);
	public abstract void addChart(String name, SMHorizBarChart chart);

	public abstract void addTable(float[] relativeWidths);
	public abstract void addTable(int numColumns);
	public abstract void addHeaderCell(String text);
	public abstract void addCell(String text);
	/** Lines added until endCell go into one cell. */
	public abstract void startCell();
	public abstract void endCell();
	public abstract void saveRow();
	public abstract void saveTable();
}
