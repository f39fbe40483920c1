package com.ca.siteminder.policytraceanalysis.rpt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.jfree.chart.ChartUtils;

import com.ca.siteminder.policytraceanalysis.chart.SMChart_Abstract;
import com.ca.siteminder.policytraceanalysis.chart.SMHorizBarChart;
import com.ca.siteminder.policytraceanalysis.chart.SMTimeSeriesChart;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * The report as an A4 PDF. A chapter or section goes into the document when it ends; each chart
 * is drawn to a PNG in the image directory and placed scaled to the page width. iText's checked
 * exceptions are thrown again as RuntimeException, except from open().
 */
public class PdfReportWriter extends ReportWriter
{
	static final float INDENT = 20f;

	File rptFile;
	File rptImageDir;
	Document document;
	boolean saved = false;
	float indent = 0;

	int chapterNumber = 0;
	Chapter chapter;
	/**
	 * The open chapter and sections, innermost last. A section opened outside any chapter is an
	 * unnumbered Chapter that starts no page.
	 */
	ArrayList<Section> sections = new ArrayList<Section>();

	List list;
	PdfPTable table;
	PdfPCell cell;

	int chartCount = 0;
	String header;
	String footer;

	public PdfReportWriter(File rptFile, File rptImageDir)
	{
		this.rptFile = rptFile;
		this.rptImageDir = rptImageDir;
	}

	@Override
	public void open() throws Exception
	{
		document = new Document(PageSize.A4);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(rptFile));
		writer.setPageEvent(new HeaderFooterEvent());
		document.open();
	}

	/** Adds the chapter and sections still open, then closes the document. */
	@Override
	public void save()
	{
		if (saved) return;
		saved = true;
		while (!sections.isEmpty()) {
			Section section = sections.remove(sections.size() - 1);
			if (sections.isEmpty()) addToDocument(section);
		}
		chapter = null;
		document.close();
	}

	@Override
	public void addTitlePage(String title, String subTitle, String author)
	{
		addCentered(title, new Font(Font.HELVETICA, 24, Font.BOLD));
		if (subTitle != null && subTitle.length() > 0) {
			addCentered(subTitle, getFont(Font.NORMAL, FontSize.FONT_NormalPlus));
		}
		if (author != null && author.length() > 0) {
			addCentered(author, getFont(Font.ITALIC, FontSize.FONT_NormalPlus));
		}
	}

	void addCentered(String text, Font font)
	{
		Paragraph paragraph = new Paragraph(text, font);
		paragraph.setAlignment(Element.ALIGN_CENTER);
		add(paragraph);
	}

	@Override
	public void addLine(String line)
	{
		addLine(line, getFont(Font.NORMAL, FontSize.FONT_Normal));
	}

	@Override
	public void addLine(String line, Font font)
	{
		if (cell != null) {
			cell.addElement(new Paragraph(line, font));
		} else if (list != null) {
			list.add(new ListItem(line, font));
		} else {
			Paragraph paragraph = new Paragraph(line, font);
			paragraph.setIndentationLeft(indent);
			add(paragraph);
		}
	}

	@Override
	public void startIndent()
	{
		indent += INDENT;
	}

	@Override
	public void endIndent()
	{
		indent -= INDENT;
	}

	@Override
	public void startList(boolean numbered)
	{
		list = new List(numbered, 12);
		list.setIndentationLeft(indent);
	}

	@Override
	public void endList()
	{
		List done = list;
		list = null;
		add(done);
	}

	@Override
	public void startChapter(String title)
	{
		chapterNumber++;
		chapter = new Chapter(new Paragraph(title, new Font(Font.HELVETICA, 16, Font.BOLD)), chapterNumber);
		sections.add(chapter);
	}

	/** Closes the sections still open in the chapter too. */
	@Override
	public void endChapter()
	{
		if (chapter == null) return;
		Section top;
		do {
			top = sections.remove(sections.size() - 1);
		} while (top != chapter);
		chapter = null;
		addToDocument(top);
	}

	@Override
	public void startSection(String title)
	{
		Paragraph paragraph = new Paragraph(title, getFont(Font.BOLD, FontSize.FONT_NormalPlus));
		if (sections.isEmpty()) {
			Chapter topLevel = new Chapter(paragraph, 0);
			topLevel.setNumberDepth(0);
			topLevel.setTriggerNewPage(false);
			sections.add(topLevel);
		} else {
			sections.add(innermostSection().addSection(paragraph));
		}
	}

	@Override
	public void endSection()
	{
		if (sections.isEmpty() || innermostSection() == chapter) return;
		Section section = sections.remove(sections.size() - 1);
		if (sections.isEmpty()) addToDocument(section);
	}

	Section innermostSection()
	{
		return sections.get(sections.size() - 1);
	}

	@Override
	public void newPage()
	{
		if (sections.isEmpty()) {
			document.newPage();
		} else {
			innermostSection().newPage();
		}
	}

	/** Applies from the next page. */
	@Override
	public void setPageSize(Rectangle pageSize)
	{
		document.setPageSize(pageSize);
	}

	/** Drawn at the top of every page that ends from now on. */
	@Override
	public void setHeader(String header)
	{
		this.header = header;
	}

	/** Drawn at the bottom of every page that ends from now on. */
	@Override
	public void setFooter(String footer)
	{
		this.footer = footer;
	}

	@Override
	public void addChart(String name, SMTimeSeriesChart chart)
	{
		addChartImage(name, chart);
	}

	@Override
	public void addChart(String name, SMHorizBarChart chart)
	{
		addChartImage(name, chart);
	}

	/** The PNG is named after the chart plus a counter, as one name is charted many times. */
	void addChartImage(String name, SMChart_Abstract chart)
	{
		chartCount++;
		String fileName = name.replaceAll("[^A-Za-z0-9_.-]", "_") + "_" + chartCount + ".png";
		File file = new File(rptImageDir, fileName);
		try {
			ChartUtils.saveChartAsPNG(file, chart.createChart(), chart.getWidth(), chart.getHeight());
			Image image = Image.getInstance(file.getPath());
			Rectangle page = document.getPageSize();
			image.scaleToFit(page.getWidth() - document.leftMargin() - document.rightMargin(),
					page.getHeight() - document.topMargin() - document.bottomMargin());
			add(image);
		} catch (IOException | DocumentException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void addTable(float[] relativeWidths)
	{
		startTable(new PdfPTable(relativeWidths));
	}

	@Override
	public void addTable(int numColumns)
	{
		startTable(new PdfPTable(numColumns));
	}

	void startTable(PdfPTable newTable)
	{
		newTable.setWidthPercentage(100);
		table = newTable;
	}

	@Override
	public void addHeaderCell(String text)
	{
		PdfPCell headerCell = new PdfPCell(new Phrase(text, getFont(Font.BOLD, FontSize.FONT_Normal)));
		headerCell.setGrayFill(0.85f);
		table.addCell(headerCell);
	}

	@Override
	public void addCell(String text)
	{
		table.addCell(new Phrase(text, getFont(Font.NORMAL, FontSize.FONT_Normal)));
	}

	@Override
	public void startCell()
	{
		cell = new PdfPCell();
	}

	@Override
	public void endCell()
	{
		table.addCell(cell);
		cell = null;
	}

	/** Pads a short row with empty cells. */
	@Override
	public void saveRow()
	{
		table.completeRow();
	}

	@Override
	public void saveTable()
	{
		PdfPTable done = table;
		table = null;
		add(done);
	}

	/** Adds to the innermost open section or chapter, else to the document. */
	void add(Element element)
	{
		if (sections.isEmpty()) {
			addToDocument(element);
		} else {
			innermostSection().add(element);
		}
	}

	void addToDocument(Element element)
	{
		try {
			document.add(element);
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		}
	}

	/** Draws the header and footer, once set, on each page as it ends. */
	class HeaderFooterEvent extends PdfPageEventHelper
	{
		@Override
		public void onEndPage(PdfWriter writer, Document doc)
		{
			Font font = getFont(Font.NORMAL, FontSize.FONT_Small);
			float x = (doc.left() + doc.right()) / 2;
			if (header != null) {
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(header, font), x,
						doc.top() + 12, 0);
			}
			if (footer != null) {
				ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(footer, font), x,
						doc.bottom() - 20, 0);
			}
		}
	}
}
