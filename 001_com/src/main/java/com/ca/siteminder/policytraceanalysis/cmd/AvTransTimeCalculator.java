package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.rpt.ReportWriter;
import com.ca.siteminder.util.RuntimeProperties;
import com.lowagie.text.Font;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The running figures of one transaction series: count, total, min and max time of all
 * transactions and of the success, failed, aborted and not-completed ones, the count over the
 * grace time, and the first and last time seen. Times are kept in microseconds; the millisecond
 * entry points scale by 1000. Success and failed times also count in the overall figures, while
 * aborted and not-completed ones only count in their own bucket.
 */
public abstract class AvTransTimeCalculator extends SmTraceMainChild_Abstract {
    private static final long serialVersionUID = 1L;

    String name;

    boolean reportEnabled = true;
    boolean printSuccessSubGraph = false;
    boolean printFailedSubGraph = false;
    boolean reportLongTransactions = false;
    boolean hasMilliSecTime = false;

    TransTimes allTrans = new TransTimes();
    TransTimes successTrans = new TransTimes();
    TransTimes failedTrans = new TransTimes();
    TransTimes abortedTrans = new TransTimes();
    TransTimes notCompletedTrans = new TransTimes();
    long numExceedGraceTime = 0;

    /**
     * First and last line time in milliseconds, -1 until a line is seen.
     */
    long startTime = -1;
    long endTime = -1;

    /**
     * Count, total, min and max of one group of transaction times, in microseconds. Min and max
     * are -1 while the count is 0.
     */
    static class TransTimes implements Serializable {
        private static final long serialVersionUID = 1L;
        long count = 0;
        long totalTime = 0;
        long minTime = -1;
        long maxTime = -1;

        void add(long microSec) {
            count++;
            totalTime += microSec;
            if (minTime == -1 || microSec < minTime) minTime = microSec;
            if (maxTime == -1 || microSec > maxTime) maxTime = microSec;
        }

        /**
         * Min and max cannot be taken out again, so they stay as they are unless nothing is left.
         */
        void subtract(TransTimes other) {
            count -= other.count;
            totalTime -= other.totalTime;
            if (count <= 0) {
                count = 0;
                totalTime = 0;
                minTime = -1;
                maxTime = -1;
            }
        }

        void copyFrom(TransTimes other) {
            count = other.count;
            totalTime = other.totalTime;
            minTime = other.minTime;
            maxTime = other.maxTime;
        }

        long getAvTime() {
            if (count == 0) return 0;
            return totalTime / count;
        }
    }

    /**
     * Average, min and max in milliseconds, all 0 when there are no transactions.
     */
    public static class ReturnValue {
        long avTimeInMs;
        long minTimeInMs;
        long maxTimeInMs;

        ReturnValue(long avTimeInMs, long minTimeInMs, long maxTimeInMs) {
            this.avTimeInMs = avTimeInMs;
            this.minTimeInMs = minTimeInMs;
            this.maxTimeInMs = maxTimeInMs;
        }
        public long getAvTimeInMs() {
            return avTimeInMs;
        }
        public long getMinTimeInMs() {
            return minTimeInMs;
        }
        public long getMaxTimeInMs() {
            return maxTimeInMs;
        }
    }

    public AvTransTimeCalculator(String seriesName) {
        this.name = seriesName;
    }

    /**
     * A copy of all figures and flags, not registered with any item.
     */
    public abstract AvTransTimeCalculator createClone();

    /**
     * Converts a time in microseconds to the unit shown in the report.
     */
    abstract double toReportTime(long microSec);

    abstract String getReportTimeUnit();

    void copyFrom(AvTransTimeCalculator other) {
        reportEnabled = other.reportEnabled;
        printSuccessSubGraph = other.printSuccessSubGraph;
        printFailedSubGraph = other.printFailedSubGraph;
        reportLongTransactions = other.reportLongTransactions;
        hasMilliSecTime = other.hasMilliSecTime;
        allTrans.copyFrom(other.allTrans);
        successTrans.copyFrom(other.successTrans);
        failedTrans.copyFrom(other.failedTrans);
        abortedTrans.copyFrom(other.abortedTrans);
        notCompletedTrans.copyFrom(other.notCompletedTrans);
        numExceedGraceTime = other.numExceedGraceTime;
        startTime = other.startTime;
        endTime = other.endTime;
    }

    /**
     * For example, the name Auth and the attribute ReportEnabled give TransItem_Auth_ReportEnabled,
     * the same key as the time item of that name.
     */
    String buildKey(String attr) {
        return TraceItem_Abstract.buildKey(TimeTraceItem_Abstract.TimeTrace_ItemType, getName(), attr);
    }

    /**
     * ReportEnabled defaults to true, because a time item whose calculator is not enabled ignores
     * every line. The sub graphs default to false.
     */
    public void read(RuntimeProperties runtimeProperties) {
        reportEnabled = runtimeProperties.getPropertyAsBoolean(buildKey("ReportEnabled"), reportEnabled);
        printSuccessSubGraph = runtimeProperties.getPropertyAsBoolean(buildKey("PrintSuccessSubGraph"), printSuccessSubGraph);
        printFailedSubGraph = runtimeProperties.getPropertyAsBoolean(buildKey("PrintFailedSubGraph"), printFailedSubGraph);
    }

    public String getName() {
        return name;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public boolean isPrintSuccessSubGraph() {
        return printSuccessSubGraph;
    }

    public boolean isPrintFailedSubGraph() {
        return printFailedSubGraph;
    }

    public void setReportLongTransactions(boolean reportLongTransactions) {
        this.reportLongTransactions = reportLongTransactions;
    }

    /**
     * Set when the times come with millisecond precision even if the log timestamps do not.
     */
    public void setHasMilliSecTime(boolean hasMilliSecTime) {
        this.hasMilliSecTime = hasMilliSecTime;
    }

    /**********************************************************************************
     * Adding times
     **********************************************************************************/

    public void addTransTime(long milliSec) {
        addTransTimeMicroSec(milliSec * 1000);
    }

    public void addTransTimeMicroSec(long microSec) {
        allTrans.add(microSec);
    }

    public void addSuccessTransTime(long milliSec) {
        addSuccessTransTimeMicroSec(milliSec * 1000);
    }

    public void addSuccessTransTimeMicroSec(long microSec) {
        successTrans.add(microSec);
        allTrans.add(microSec);
    }

    public void addFailedTransTime(long milliSec) {
        addFailedTransTimeMicroSec(milliSec * 1000);
    }

    public void addFailedTransTimeMicroSec(long microSec) {
        failedTrans.add(microSec);
        allTrans.add(microSec);
    }

    public void addAbortedTransTime(long milliSec) {
        abortedTrans.add(milliSec * 1000);
    }

    public void addNotCompletedTransTime(long milliSec) {
        notCompletedTrans.add(milliSec * 1000);
    }

    public void incExceedGraceTimeCount() {
        numExceedGraceTime++;
    }

    /**
     * Widens the first and last time seen to include this time, in milliseconds.
     */
    public void checkStartEndTimes(long timestamp) {
        if (startTime == -1 || timestamp < startTime) startTime = timestamp;
        if (endTime == -1 || timestamp > endTime) endTime = timestamp;
    }

    /**
     * Takes an earlier snapshot's counts and totals out of this one, bucket by bucket, leaving the
     * figures of the transactions added since. Min and max cannot be taken out, so they stay those
     * of this calculator.
     */
    public void subtract(AvTransTimeCalculator other) {
        allTrans.subtract(other.allTrans);
        successTrans.subtract(other.successTrans);
        failedTrans.subtract(other.failedTrans);
        abortedTrans.subtract(other.abortedTrans);
        notCompletedTrans.subtract(other.notCompletedTrans);
        numExceedGraceTime -= other.numExceedGraceTime;
    }

    public ReturnValue getCurrentValue() {
        if (allTrans.count == 0) {
            return new ReturnValue(0, 0, 0);
        }
        return new ReturnValue(toMilliSec(allTrans.getAvTime()), toMilliSec(allTrans.minTime), toMilliSec(allTrans.maxTime));
    }

    static long toMilliSec(long microSec) {
        return Math.round(microSec / 1000.0);
    }

    /**********************************************************************************
     * Report
     **********************************************************************************/

    /**
     * Writes a section with the summary table, or a "No Data" line when there are no transactions.
     */
    public void appendToReport(ReportWriter writer) {
        writer.startSection("Transaction Summary " + getName());
        if (allTrans.count == 0) {
            writer.addLine("No Data : no transactions matched the selection");
            writer.endSection();
            return;
        }
        String unit = getReportTimeUnit();
        float[] tableSize = {2f, 3f};
        writer.addTable(tableSize);
        writer.addHeaderCell("Transactions");
        writer.addHeaderCell(getName());
        writer.saveRow();

        addRow(writer, "Number of transactions", Long.toString(allTrans.count));
        addRow(writer, "Average time (" + unit + ")", String.format("%8.3f", toReportTime(allTrans.getAvTime())));
        addRow(writer, "Min time (" + unit + ")", String.format("%8.3f", toReportTime(allTrans.minTime)));
        addRow(writer, "Max time (" + unit + ")", String.format("%8.3f", toReportTime(allTrans.maxTime)));
        addRow(writer, "Total time (" + unit + ")", String.format("%8.3f", toReportTime(allTrans.totalTime)));
        addRow(writer, "Success", formatBucket(successTrans, unit));
        addRow(writer, "Failed", formatBucket(failedTrans, unit));
        addRow(writer, "Aborted", formatBucket(abortedTrans, unit));
        addRow(writer, "Not completed", formatBucket(notCompletedTrans, unit));
        int graceTime = getSmTraceMain().getTraceData().getGraceTime();
        addRow(writer, "Over grace time (" + graceTime + " ms)", Long.toString(numExceedGraceTime));
        if (startTime != -1) {
            addRow(writer, "First time", SmTraceLine.formatPreciseTimeFormat(new Date(startTime)));
            addRow(writer, "Last time", SmTraceLine.formatPreciseTimeFormat(new Date(endTime)));
        }
        // Transactions per second over the time from the first to the last line.
        if (endTime > startTime) {
            double seconds = (endTime - startTime) / 1000.0;
            addRow(writer, "Throughput (trans/sec)", String.format("%8.3f", allTrans.count / seconds));
        }
        writer.saveTable();

        if (!hasMilliSecTime && !getSmTraceMain().isHasMilliSecTime()) {
            writer.addLine("Note : the log times are in whole seconds, so these times are approximate");
        }
        writer.endSection();
    }

    void addRow(ReportWriter writer, String label, String value) {
        writer.addCell(label);
        writer.addCell(value);
        writer.saveRow();
    }

    String formatBucket(TransTimes times, String unit) {
        if (times.count == 0) {
            return "0";
        }
        return String.format("%d (av: %8.3f %s, min: %8.3f %s, max: %8.3f %s)", times.count,
                toReportTime(times.getAvTime()), unit, toReportTime(times.minTime), unit, toReportTime(times.maxTime), unit);
    }

    /**
     * Writes the long transactions that SmTransactionInfo saved for this series, longest first.
     * Does nothing unless long transactions are reported and some were saved.
     */
    public void appendLongTransToReport(ReportWriter writer) {
        if (!reportLongTransactions || !isReportEnabled()) {
            return;
        }
        File rptDir = getSmTraceMain().getTraceData().getReportLongTransDir();
        final String prefix = getName() + "_Long_";
        File[] files = rptDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String fileName) {
                return fileName.startsWith(prefix);
            }
        });
        if (files == null || files.length == 0) {
            return;
        }
        // The time in the name is zero-padded, so name order is time order.
        Arrays.sort(files, Collections.reverseOrder());

        int graceTime = getSmTraceMain().getTraceData().getGraceTime();
        Font tinyFont = writer.getFont(Font.NORMAL, ReportWriter.FontSize.FONT_Tiny);
        writer.startChapter("Long Transactions : " + getName());
        writer.addLine(String.format("%d transactions took %d ms or longer", files.length, graceTime));
        for (File file : files) {
            writer.startSection(file.getName());
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = in.readLine()) != null) {
                    writer.addLine(line, tinyFont);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            writer.endSection();
        }
        writer.endChapter();
        writer.newPage();
    }

    @Override
    public String toString() {
        // Name followed by the number of transactions, for example Auth:12.
        return getName() + ":" + allTrans.count;
    }
}
