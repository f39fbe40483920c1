/*
 * Drives the text and PDF report writers through the same table and chart calls. The text writer's
 * output is compared line by line with the expected rows, while the PDF is checked by the chart
 * image files written and its page count. writeTable and loginChart build the input that both
 * tests share.
 */
package com.ca.siteminder.policytraceanalysis.rpt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ca.siteminder.policytraceanalysis.chart.SMHorizBarChart;
import com.ca.siteminder.policytraceanalysis.chart.SMTimeSeriesChart;
import com.ca.siteminder.util.RuntimeProperties;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfReader;

/**
 * Drives the writers with the call sequences of the report code: the source-line table of
 * SrcFileLineTimeCalculator.printTableFromList and a time-series chart of generateGraphReport.
 */
public class TextReportWriterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A header row is closed by saveRow, then a row whose first cell holds two lines added between
     * startCell and endCell; the text writer joins those lines with "; " and the columns with " |
     * ".
     */
    static void writeTable(ReportWriter rw)
    {
        Font small = rw.getFont(Font.ITALIC, ReportWriter.FontSize.FONT_Small);
        rw.addTable(new float[] { 4f, 1f });
        rw.addHeaderCell("Transition");
        rw.addHeaderCell("Total Thread Time (ms)");
        rw.saveRow();
        rw.startCell();
        rw.addLine("auth.cpp:120", small);
        rw.addLine("Sample Msg: Login", small);
        rw.endCell();
        rw.addCell("42");
        rw.saveRow();
        rw.saveTable();
    }

    /** Two series of one name over 10 s ticks; the first repeats its second tick. */
    static SMTimeSeriesChart loginChart(Date t0, Date t1)
    {
        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        // Empty RuntimeProperties, so the chart keeps its default settings.
        chart.setChartFromProperties(new RuntimeProperties(), "Chart_Login");
        chart.addTimeStepVar(10000);
        // t1 appears twice here; the expected text has a single t1 row holding 3, so the later
        // value at a time wins.
        chart.addSeriesLong(new ArrayList<Long>(Arrays.asList(1L, 2L, 3L)),
                new ArrayList<Date>(Arrays.asList(t0, t1, t1)), "Count");
        chart.addTimeStepVar(10000);
        // This second series has the same name and shows up as the column "Count (2)"; it has no
        // point at t0, so that row leaves its cell empty.
        chart.addSeriesDouble(new ArrayList<Double>(Arrays.asList(0.5)), new ArrayList<Date>(Arrays.asList(t1)), "Count");
        return chart;
    }

    @Test
    public void textWritesTableRowsAndChartData()
    {
        Date t0 = new Date(1600000000000L);
        Date t1 = new Date(1600000010000L);
        StringWriter text = new StringWriter();
        ReportWriter rw = new TextReportWriter(new PrintWriter(text));

        writeTable(rw);
        rw.addChart("Login", loginChart(t0, t1));
        // save runs twice; the expected text holds everything once, so the second save writes
        // nothing more.
        rw.save();
        rw.save();

        // SimpleDateFormat uses the JVM default time zone, so the expected rows match only if the
        // writer formats times in that zone too.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        assertArrayEquals(new String[] {
                "Transition | Total Thread Time (ms)",
                "auth.cpp:120; Sample Msg: Login | 42",
                "Chart: Login",
                "Time | Count | Count (2)",
                fmt.format(t0) + " | 1 | ",
                fmt.format(t1) + " | 3 | 0.5" },
                text.toString().split("\\R"));
    }

    @Test
    public void pdfHoldsReportAndChartImages() throws Exception
    {
        File pdf = new File(tmp.getRoot(), "report.pdf");
        File images = tmp.newFolder("images");
        ReportWriter rw = new PdfReportWriter(pdf, images);
        rw.open();
        rw.addTitlePage("Trace Report", "", "");
        rw.newPage();
        rw.setHeader("Trace Report");
        rw.startChapter("CountItem Report : Login");
        rw.startSection("Login");
        rw.addLine("Some line");
        writeTable(rw);
        rw.addChart("Login", loginChart(new Date(1600000000000L), new Date(1600000010000L)));
        rw.endSection();
        rw.newPage();
        rw.startSection("SrcLine Graph Login");
        SMHorizBarChart bars = new SMHorizBarChart();
        bars.setChartFromProperties(new RuntimeProperties(), "Chart_SrcLineTime_Login");
        bars.addSeriesDouble(new ArrayList<Double>(Arrays.asList(42.0)), new ArrayList<String>(Arrays.asList("auth.cpp:120")),
                new ArrayList<String>(Arrays.asList("Login")), "TimeSpent");
        // 44.1 is the single bar value 42 times 1.05.
        bars.setMaxValue(44.1);
        rw.addChart("Login", bars);
        rw.endSection();
        rw.endChapter();
        rw.save();
        rw.save();

        // One image file for each of the two addChart calls.
        assertEquals(2, images.listFiles().length);
        PdfReader reader = new PdfReader(pdf.getPath());
        // The title page plus the two newPage calls give at least three pages.
        assertTrue(reader.getNumberOfPages() >= 3);
        reader.close();
    }
}
