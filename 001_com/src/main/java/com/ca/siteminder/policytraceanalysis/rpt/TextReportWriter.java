/*
 * Turns the report calls into lines on one PrintWriter and sends each added line by the writer's
 * open state: into the pending cell while startCell is open, else as a bullet or numbered list
 * item, else as a plain line at the current indent. Headings keep two parallel stacks, one number
 * string and one subsection counter per open chapter or section, so a section's number is its
 * parent's number plus the next count. Table calls need addTable first, which creates the row
 * buffer that cells fill and saveRow prints and empties.
 */
package com.ca.siteminder.policytraceanalysis.rpt;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

import com.ca.siteminder.policytraceanalysis.chart.SMHorizBarChart;
import com.ca.siteminder.policytraceanalysis.chart.SMTimeSeriesChart;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;

/**
 * The report as plain text. Chapter and section titles are numbered and underlined, table rows
 * are printed at saveRow with their cells joined by " | ", and a chart is printed as its title
 * and its data. Fonts, page size, header and footer are ignored.
 */
public class TextReportWriter extends ReportWriter
{
	static final String INDENT = "    ";
	static final String CELL_SEPARATOR = " | ";
	/** Joins the lines of a composite cell. */
	static final String CELL_LINE_SEPARATOR = "; ";

	PrintWriter out;
	boolean saved = false;
	/**
	 * Grows by INDENT with each startIndent and prefixes body lines, list items, rows and chart
	 * lines, but not headings or the title page.
	 */
	String indent = "";

	/**
	 * Never reset, so chapters keep counting 1., 2., 3. across the whole report.
	 */
	int chapterNumber = 0;
	/**
	 * Lets endSection tell the chapter's own entry at the bottom of the stacks apart from section
	 * entries.
	 */
	boolean chapterOpen = false;
	/** The number of each open chapter and section, e.g. "2." and "2.1.". */
	List<String> headingNumbers = new ArrayList<String>();
	/** The number of subsections so far in each open chapter and section. */
	List<Integer> subsectionCounts = new ArrayList<Integer>();

	boolean inList = false;
	boolean numberedList = false;
	/**
	 * Reset by each startList, so every list counts its items from 1.
	 */
	int listItemCount = 0;

	/**
	 * Null outside a table; addTable creates it, saveRow prints and clears it, and saveTable drops
	 * it.
	 */
	List<String> row;
	/**
	 * Set only between startCell and endCell; while set, addLine collects into it instead of
	 * printing.
	 */
	List<String> cellLines;

	public TextReportWriter(PrintWriter out)
	{
		this.out = out;
	}

	@Override
	public void save()
	{
		if (saved) return;
		saved = true;
		out.flush();
		out.close();
	}

	@Override
	public void addTitlePage(String title, String subTitle, String author)
	{
		out.println(title);
		out.println(underline(title, '='));
		if (subTitle != null && subTitle.length() > 0) out.println(subTitle);
		if (author != null && author.length() > 0) out.println(author);
	}

	@Override
	public void addLine(String line)
	{
		// An open cell wins over a list, so lines inside a cell are neither bulleted nor counted.
		if (cellLines != null) {
			cellLines.add(line);
		} else if (inList) {
			listItemCount++;
			// In a numbered list the third item prints as "3. text"; otherwise every item gets "-
			// ".
			String bullet = numberedList ? listItemCount + ". " : "- ";
			out.println(indent + bullet + line);
		} else {
			out.println(indent + line);
		}
	}

	@Override
	public void addLine(String line, Font font)
	{
		addLine(line);
	}

	@Override
	public void startIndent()
	{
		indent = indent + INDENT;
	}

	@Override
	public void endIndent()
	{
		// Without this guard an endIndent with no matching startIndent would throw; an empty
		// indent stays empty.
		if (indent.length() >= INDENT.length()) {
			indent = indent.substring(INDENT.length());
		}
	}

	@Override
	public void startList(boolean numbered)
	{
		inList = true;
		numberedList = numbered;
		listItemCount = 0;
	}

	@Override
	public void endList()
	{
		inList = false;
	}

	@Override
	public void startChapter(String title)
	{
		chapterNumber++;
		// Any sections still open from the previous chapter are dropped, so their numbers cannot
		// carry into this one.
		headingNumbers.clear();
		subsectionCounts.clear();
		chapterOpen = true;
		pushHeading(chapterNumber + ".", title, '=');
	}

	@Override
	public void endChapter()
	{
		if (!chapterOpen) return;
		chapterOpen = false;
		// With both stacks empty, a later section outside a chapter finds no parent number and
		// prints unnumbered.
		headingNumbers.clear();
		subsectionCounts.clear();
	}

	/** A section outside any chapter is not numbered. */
	@Override
	public void startSection(String title)
	{
		String number = "";
		int last = headingNumbers.size() - 1;
		// Only a numbered parent gives its child a number. In chapter 2 with one earlier section,
		// the count becomes 2 and the number "2.2.".
		if (last >= 0 && headingNumbers.get(last).length() > 0) {
			int count = subsectionCounts.get(last) + 1;
			subsectionCounts.set(last, count);
			number = headingNumbers.get(last) + count + ".";
		}
		pushHeading(number, title, '-');
	}

	@Override
	public void endSection()
	{
		// The chapter's entry is left in place, so one endSection too many cannot pop the chapter.
		int sections = headingNumbers.size() - (chapterOpen ? 1 : 0);
		if (sections <= 0) return;
		headingNumbers.remove(headingNumbers.size() - 1);
		subsectionCounts.remove(subsectionCounts.size() - 1);
	}

	void pushHeading(String number, String title, char underlineChar)
	{
		headingNumbers.add(number);
		// Each heading gets its own zero counter, which keeps the two lists the same length.
		subsectionCounts.add(0);
		String heading = number.length() > 0 ? number + " " + title : title;
		out.println("");
		out.println(heading);
		out.println(underline(heading, underlineChar));
	}

	@Override
	public void newPage()
	{
		out.println("");
	}

	@Override
	public void setPageSize(Rectangle pageSize)
	{
	}

	@Override
	public void setHeader(String header)
	{
	}

	@Override
	public void setFooter(String footer)
	{
	}

	/** The title, then a row per time tick with the value of each series at that tick. */
	@Override
	public void addChart(String name, SMTimeSeriesChart chart)
	{
		out.println(indent + "Chart: " + chart.getTitle());
		TimeSeriesCollection dataset = chart.getDataset();
		int seriesCount = dataset.getSeriesCount();
		List<String> header = new ArrayList<String>();
		header.add("Time");
		// Keying by each period's first millisecond merges ticks that several series share and
		// prints rows in time order; a series without that tick leaves a null slot, printed as an
		// empty field.
		TreeMap<Long, String[]> ticks = new TreeMap<Long, String[]>();
		for (int s = 0; s < seriesCount; s++) {
			TimeSeries series = dataset.getSeries(s);
			header.add(series.getKey().toString());
			for (int i = 0; i < series.getItemCount(); i++) {
				Long time = series.getTimePeriod(i).getFirstMillisecond();
				String[] values = ticks.get(time);
				if (values == null) {
					values = new String[seriesCount];
					ticks.put(time, values);
				}
				values[s] = String.valueOf(series.getValue(i));
			}
		}
		out.println(indent + String.join(CELL_SEPARATOR, header));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		for (Long time : ticks.keySet()) {
			StringBuilder line = new StringBuilder(indent).append(format.format(new Date(time)));
			for (String value : ticks.get(time)) {
				line.append(CELL_SEPARATOR).append(value == null ? "" : value);
			}
			out.println(line.toString());
		}
	}

	/** The title, then a "category = value" line per bar. */
	@Override
	public void addChart(String name, SMHorizBarChart chart)
	{
		out.println(indent + "Chart: " + chart.getTitle());
		DefaultCategoryDataset dataset = chart.getDataset();
		// Only the column key is printed, so with several rows the same category appears once per
		// row with no row label.
		for (int r = 0; r < dataset.getRowCount(); r++) {
			for (int c = 0; c < dataset.getColumnCount(); c++) {
				Number value = dataset.getValue(r, c);
				if (value == null) continue;
				out.println(indent + dataset.getColumnKey(c) + " = " + value);
			}
		}
	}

	@Override
	public void addTable(float[] relativeWidths)
	{
		row = new ArrayList<String>();
	}

	@Override
	public void addTable(int numColumns)
	{
		row = new ArrayList<String>();
	}

	@Override
	public void addHeaderCell(String text)
	{
		row.add(text);
	}

	@Override
	public void addCell(String text)
	{
		row.add(text);
	}

	@Override
	public void startCell()
	{
		cellLines = new ArrayList<String>();
	}

	@Override
	public void endCell()
	{
		// startCell must have come first; lines "a" and "b" become the single cell "a; b".
		row.add(String.join(CELL_LINE_SEPARATOR, cellLines));
		cellLines = null;
	}

	@Override
	public void saveRow()
	{
		out.println(indent + String.join(CELL_SEPARATOR, row));
		// Clearing keeps the same list for the next row.
		row.clear();
	}

	@Override
	public void saveTable()
	{
		row = null;
	}

	static String underline(String text, char ch)
	{
		// One mark per character of the text, so "2. Intro" gets eight marks.
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			line.append(ch);
		}
		return line.toString();
	}
}
