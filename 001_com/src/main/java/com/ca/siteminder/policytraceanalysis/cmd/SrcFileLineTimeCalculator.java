/*
 * Gathers timing statistics from pairs of consecutive trace lines and reports them as paged
 * horizontal bar charts and a detail table. The caller feeds each (previous, current) line pair to
 * addEntry, which builds a key according to lineMethod and adds the time between the two lines to
 * a per-key SrcFileLineEntry in srcLookup. read must run before the first getSortedList call,
 * because the sort order comes from reportSortMethod and the sorted list is built only once and
 * then cached. The appendToReport methods print only when some entries exist and the trace has
 * millisecond timestamps, and otherwise print NODATA_Message.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.chart.SMHorizBarChart;
import com.ca.siteminder.policytraceanalysis.rpt.ReportWriter;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;
import com.lowagie.text.Font;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Scanner;

public class SrcFileLineTimeCalculator extends SmTraceMainChild_Abstract {
    /**
     * Text read from the "TransItem_<name>_LongDesc" property; empty when the property is absent.
     */
    String longDesc = "";
    /**
     * Maximum number of bars over all graph pages; -1 removes the limit.
     */
    int maxLinesForGraph = 25;
    /**
     * Number of bars per chart; printGraph starts a new chart each time this many bars have been
     * added.
     */
    int maxLinesForGraphPage = 50;

    /**
     * Maximum number of non-zero rows in the detail table; -1 prints every row.
     */
    int maxLinesForTable = 20;

    static public String DISABLED_Message = "Report Option not selected : to see this table you will also need [PreciseTime] [SrcFile] and [Function] attributes in the trace log";
    static public String NODATA_Message = "No Data : to see this table you will need [PreciseTime] [SrcFile] and [Function] attributes in the trace log";

    /**
     * Picks the comparator used by getSortedList; TotalTime when the property is missing or cannot
     * be parsed.
     */
    ReportSortMethod reportSortMethod = ReportSortMethod.TotalTime;
    String name;
    /**
     * Cache for getSortedList; while it is null the list has not been built yet.
     */
    ArrayList<SrcFileLineEntry> sortedList = null;

    public LineMethod getLineMethod() {
        return lineMethod;
    }

    /**
     * Decides how addEntry turns a line pair into a key and which time value it records.
     */
    LineMethod lineMethod = LineMethod.Transition;

   public enum LineMethod { Transition,FromLine,SSGTrace,SSGTraceTransition};

    public SrcFileLineTimeCalculator(String name) {
        this.name = name;
    }

    /**
     * Gives "TransItem_<name>_<attr>", for example "TransItem_Main_LongDesc" for a calculator
     * named Main.
     */
    String buildKey(String attr) {
        String prefix = "TransItem";
        return String.format("%s_%s_%s",prefix,getName(),attr);
    }

    /**
     * Loads settings from chart keys such as "SrcLineTime_<name>_MaxLinesForTable", which
     * buildChartKey then passes through SmPolicyTraceMain.buildChartKey. Enum names that fail to
     * parse print a message and fall back to TotalTime or Transition, so a bad setting never stops
     * the run.
     */
    public void read(RuntimeProperties runtimeProperties) {
        longDesc = runtimeProperties.getProperty(buildKey("LongDesc"),"");
        maxLinesForGraph = runtimeProperties.getPropertyAsInt(buildChartKey("MaxLinesForGraph"),25);
        maxLinesForGraphPage = runtimeProperties.getPropertyAsInt(buildChartKey("MaxLinesForGraphPage"),25);
        maxLinesForTable = runtimeProperties.getPropertyAsInt(buildChartKey("MaxLinesForTable"),25);

        String method = runtimeProperties.getProperty(buildChartKey("ReportSortMethod"),"TotalTime");
        try {
            reportSortMethod = reportSortMethod.valueOf(method);
        } catch (Exception e){
            String msg = "Unable to parse :" + method + " expecting one of [" + Arrays.toString(ReportSortMethod.values()) + "]";
            System.out.println(msg);
            reportSortMethod = ReportSortMethod.TotalTime;
        }

        method = runtimeProperties.getProperty(buildChartKey("LineMethod"), "Transition");
        try {
            lineMethod = lineMethod.valueOf(method);
        } catch (Exception e){
            String msg = "Unable to parse :" + method + " expecting one of [" + Arrays.toString(LineMethod.values()) + "]";
            System.out.println(msg);
            lineMethod = LineMethod.Transition;
        }
    }


    enum ReportSortMethod { TotalTime,NumCalls,SrcTag,SSGAssertionNumberStr};

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accumulates every sample recorded under one key. The messages come from the line pair that
     * created the entry, and later samples only change the counters. Each entry gets its first
     * addTime as soon as it is created, so numSeen is at least 1 and getAvTime never divides by
     * zero.
     */
    public class SrcFileLineEntry {
        String srcFileLine;
        String firstMsg = null;
        String fromMsg = null;
        String toMsg = null;
        long numSeen = 0;
        long numSeenWithZeroTime = 0;
        long totalTime = 0;
        /**
         * -1 means no sample yet; after the first addTime, minTime and maxTime hold real values.
         */
        long minTime = -1;
        long maxTime = -1;

        boolean isTransition() {
            return transition;
        }

        void setTransition(boolean transition) {
            this.transition = transition;
        }

        boolean transition = false;

        public SrcFileLineEntry( String srcFileLine,SmTraceLine line) {
            this.srcFileLine = srcFileLine;
            this.firstMsg = line.getMessage();
        }

        public SrcFileLineEntry( String srcFileLine,SmTraceLine startLine,SmTraceLine destLine) {
            this.srcFileLine = srcFileLine;
            this.firstMsg = startLine.getMessage();
            // From and to texts are stored only for transition entries; printTableFromList shows
            // them in place of the single sample message.
            this.fromMsg = startLine.getSrcFileStateTag() + " - " + startLine.getMessage();
            this.toMsg = destLine.getSrcFileStateTag() + " - " + destLine.getMessage();
            setTransition(true);
        }

        public String getSrcFileLine() {
            return srcFileLine;
        }

        public void setSrcFileLine(String srcFileLine) {
            this.srcFileLine = srcFileLine;
        }

        public String getFirstMsg() {
            return firstMsg;
        }

        public void setFirstMsg(String firstMsg) {
            this.firstMsg = firstMsg;
        }

        public String getFromMsg() { return fromMsg; }
        public String getToMsg() { return toMsg; }

        public long getNumSeen() {
            return numSeen;
        }

        public void setNumSeen(long numSeen) {
            this.numSeen = numSeen;
        }

        public long getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(long totalTime) {
            this.totalTime = totalTime;
        }

        /**
         * Counts each zero-millisecond sample as half a millisecond. For example, a total of 10 ms
         * with 2 zero-time samples gives 11.0.
         */
        public double getAdjTotalTime() { return totalTime + (numSeenWithZeroTime*0.5);}

        public void addTime(long deltaTime) {
            numSeen++;
            if (deltaTime == 0) {
                numSeenWithZeroTime++;
            }
            totalTime += deltaTime;
            checkMinMax(deltaTime);
        }

        /**
         * The -1 sentinel makes the first sample set both bounds; after samples of 5, 0 and 12 ms,
         * min is 0 and max is 12.
         */
        void checkMinMax(long deltaTime) {
            if (minTime == -1 || deltaTime < minTime) minTime = deltaTime;
            if (maxTime == -1 || deltaTime > maxTime) maxTime = deltaTime;
        }

        /**
         * Uses the adjusted total, so totals of 10 ms over 4 calls, 2 of them 0 ms, give (10 + 1)
         * / 4 = 2.75 ms.
         */
        public double getAvTime() {
            return getAdjTotalTime() / numSeen;
        }
        public long getMinTime() { return minTime; }

        public long getMaxTime() { return maxTime; }
    }

    /**
     * Maps each key built by addEntry to its accumulated entry; getSortedList and printTable read
     * from it.
     */
    HashMap<String, SrcFileLineEntry> srcLookup = new HashMap<>();



    /**
     * The time recorded is the difference between the two lines' timestamps, and it is charged to
     * the key chosen by lineMethod. A pair whose first line has no source-file tag is skipped in
     * every mode, the assertion-number modes included.
     */
    public void addEntry(SmTraceLine lastLine, SmTraceLine line) {
        long currentTime = line.getTimestamp().getTime();
        long prevTime = lastLine.getTimestamp().getTime();
        long deltaTime = currentTime - prevTime;
        String startSrcFileLine = lastLine.getSrcFileStateTag();
        if (startSrcFileLine == null ) return;
        switch(getLineMethod()) {
            case Transition:
                String destSrcFileLine = line.getSrcFileStateTag();
                // A null destination tag is joined as "null", so such transitions still get a key.
                String transitionTag = startSrcFileLine + " - " + destSrcFileLine;
                addEntry(transitionTag, lastLine,line,deltaTime);
                break;
            // Charges the time to the earlier line's tag alone, so every transition leaving that
            // line is added together.
            case FromLine:
                addEntry(startSrcFileLine, lastLine, deltaTime);
                break;
            // Keys on the current line's assertion number and uses its reported latency when it
            // parses as a number, otherwise the timestamp difference. A null assertion number
            // gives a null key, which addEntry ignores.
            case SSGTrace:
                String destSrcFile = line.getLayer7AssertionNumberStr();
                long newDeltaTime = parseLong(line.getLayer7AssertionLatency(), deltaTime);
                addEntry(destSrcFile, line, newDeltaTime);
                break;
            // Like Transition, but on each side an assertion number, when present, takes the place
            // of the source-file tag.
            case SSGTraceTransition:
                String l7AssertionStr = lastLine.getLayer7AssertionNumberStr();
                if (l7AssertionStr != null) {
                    startSrcFileLine = l7AssertionStr;
                }
                l7AssertionStr = line.getLayer7AssertionNumberStr();
                destSrcFileLine = line.getSrcFileStateTag();
                if (l7AssertionStr != null) {
                    destSrcFileLine = l7AssertionStr;
                }
                transitionTag = startSrcFileLine + " - " + destSrcFileLine;
                addEntry(transitionTag, lastLine, line, deltaTime);
                break;
        }
    }

    /**
     * Returns defaultValue both for null and for text that Long.parseLong rejects; only the second
     * case prints a message.
     */
    long parseLong(String str, long defaultValue) {
        if (str == null) return defaultValue;
        long newValue = defaultValue;
        try {
            newValue = Long.parseLong(str);
        } catch (Exception e){
            System.out.println("Unable to convert Str " + str + " to number - using default of " + defaultValue);
        }
        return newValue;
    }

    /**
     * The first line seen for a new key supplies the sample message, and each call adds one
     * sample. Null keys are dropped without a trace.
     */
    public void addEntry(String key, SmTraceLine line,long transTime) {
        if (key != null) {
            SrcFileLineEntry entry = srcLookup.get(key);
            if (entry == null) {
                entry = new SrcFileLineEntry(key, line);
                srcLookup.put(key, entry);
            }
            entry.addTime(transTime);
        }
    }

    /**
     * Creates a transition entry that keeps the from and to messages of the first pair seen for
     * this key.
     */
    public void addEntry(String key, SmTraceLine fromLine, SmTraceLine toLine,long transTime) {
        if (key != null) {
            SrcFileLineEntry entry = srcLookup.get(key);
            if (entry == null) {
                entry = new SrcFileLineEntry(key, fromLine,toLine);
                srcLookup.put(key, entry);
            }
            entry.addTime(transTime);
        }
    }

    public boolean hasSomeData() {
        if (srcLookup.size() > 0 ) return true;
        return false;
    }

    /**
     * Built once and cached; entries added after the first call do not appear in the returned
     * list. Every report path, graph and table alike, shares this order.
     */
    public ArrayList<SrcFileLineEntry> getSortedList() {
        if ( sortedList != null) return sortedList;

        ArrayList<SrcFileLineEntry> list = new ArrayList<>();
        list.addAll(srcLookup.values());
        // The raw Comparator type lets each case assign an anonymous Comparator<SrcFileLineEntry>.
        Comparator comparator = null;
        switch(reportSortMethod) {
            // Negates Utils.compareDouble on call counts, reversing that method's order.
            case NumCalls:
                comparator = new Comparator<SrcFileLineEntry>() {
                    public int compare(SrcFileLineEntry s1, SrcFileLineEntry s2) {
                        return - Utils.compareDouble(s1.getNumSeen(),s2.getNumSeen());
                    }
                };
                break;
            // Plain String ordering, so "a10" sorts before "a9".
            case SrcTag:
                comparator = new Comparator<SrcFileLineEntry>() {
                    public int compare(SrcFileLineEntry s1, SrcFileLineEntry s2) {
                        return s1.getSrcFileLine().compareTo(s2.getSrcFileLine());
                    }
                };
                break;
            case SSGAssertionNumberStr:
                // compares dotted assertion numbers (e.g. 1.2.10) part by part numerically
                comparator = new Comparator<SrcFileLineEntry>() {
                    public int compare(SrcFileLineEntry s1, SrcFileLineEntry s2) {
                        // For example, "1.2.10" against "1.2.9" compares 10 with 9 and returns a
                        // positive value, and "1.2" against "1.2.1" returns -1 because only the
                        // second still has a number. A part that is not a number stops the
                        // comparison, and if neither side has a number left the two compare as
                        // equal.
                        try(Scanner scan1 = new Scanner(s1.getSrcFileLine());
                            Scanner scan2 = new Scanner(s2.getSrcFileLine())) {
                            scan1.useDelimiter("\\.");
                            scan2.useDelimiter("\\.");
                            while(scan1.hasNextInt() && scan2.hasNextInt()) {
                                int int1 = scan1.nextInt();
                                int int2 = scan2.nextInt();
                                int result = Utils.compareInt(int1,int2);
                                if ( result != 0 ) return result;
                            }
                            if (scan1.hasNextInt()) return 1;
                            if (scan2.hasNextInt()) return -1;
                            return 0;
                        }
                    }
                };
                break;
            default:
                // Default case, also used for TotalTime: the raw total (not the adjusted total)
                // with Utils.compareDouble negated.
                comparator = new Comparator<SrcFileLineEntry>() {
                    public int compare(SrcFileLineEntry s1, SrcFileLineEntry s2) {
                        return - Utils.compareDouble( s1.getTotalTime(), s2.getTotalTime());
                    }
                };
                break;
        }

        Collections.sort(list,comparator);
        sortedList = list;
        return sortedList;
    }

    /**
     * For example, a calculator named Main asking for "PrintTable" builds
     * "SrcLineTime_Main_PrintTable" before the outer prefixing.
     */
    public String buildChartKey(String name) {
        String key = getName() + "_" + name;
        return buildChartBaseKey(key);
    }

    static public String buildChartBaseKey(String name) {
        String key = "SrcLineTime_" + name;
        return SmPolicyTraceMain.buildChartKey(key);
    }

    /**
     * Skips the whole report, headings included, when no entries were recorded.
     */
    public void appendToReportIfData(ReportWriter writer) {
        if ( hasSomeData()) {
            appendToReport(writer);
        }
    }

    /**
     * The PrintGraph and PrintTable properties default to true, so both sections appear unless
     * they are switched off.
     */
    public void appendToReport(ReportWriter writer) {
        String name = getName();
        String key = buildChartKey("PrintGraph");
        if ( getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true) ) {
            writer.startSection("SrcLine Graph " + name);
            printGraphOrNote(writer);
            writer.endSection();
        }

        key = buildChartKey("PrintTable");
        if ( getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true) ) {
            writer.startSection("SrcLine Table " + name);
            printTableOrNote(writer);
            writer.endSection();
        }
    }

    /**
     * Needs both recorded entries and millisecond timestamps; either one missing prints
     * NODATA_Message in place of the chart.
     */
    void printGraphOrNote(ReportWriter writer) {
        if ( hasSomeData() && getSmTraceMain().isHasMilliSecTime() ) {
            printGraph(writer);
        } else {
            writer.addLine(NODATA_Message);
        }
    }

    /**
     * Splits the sorted entries into charts of maxLinesForGraphPage bars each, all sharing one
     * axis maximum. The total limit is checked before the page flush, so with a limit of 25 and
     * pages of 10, charts of 10 and 10 are written inside the loop and the last 5 bars go into the
     * final chart after it.
     */
    void printGraph(ReportWriter writer) {
        String chartKey = buildChartBaseKey(name);
        SMHorizBarChart chart = new SMHorizBarChart();
        chart.setChartFromProperties(getSmTraceMain().getTraceItemProperties(), chartKey);
        ArrayList<String> srcLineRow = new ArrayList<>();  // category
        ArrayList<String> msgLineRow = new ArrayList<>();
        ArrayList<String> errCountRow = new ArrayList<>();
        ArrayList<Double> rowData = new ArrayList<>();  // rowValue

        ArrayList<SrcFileLineEntry> list = getSortedList();
        double maxValue = getMaxValue(list);
        // Adds 5% above the largest total, so a largest total of 200 ms gives an axis maximum of
        // 210.
        maxValue *= 1.05;

        int counter = 0;
        for ( SrcFileLineEntry entry:list) {
            srcLineRow.add(entry.getSrcFileLine());
            msgLineRow.add(entry.getFirstMsg());
            errCountRow.add(Double.toString(entry.getTotalTime()));
            rowData.add(Double.valueOf(entry.getTotalTime()));

            counter++;
            if ( maxLinesForGraph != -1 && counter >= maxLinesForGraph) break;

            if ( counter % maxLinesForGraphPage == 0) {
                chart.addSeriesDouble(rowData,srcLineRow,msgLineRow,"TimeSpent");
                chart.setMaxValue(maxValue);
                writer.addChart(name,chart);
                // A fresh chart with the same property settings is needed for the next page, since
                // the finished one has already been handed to the writer.
                chart = new SMHorizBarChart();
                chart.setChartFromProperties(getSmTraceMain().getTraceItemProperties(), chartKey);

                srcLineRow = new ArrayList<>();  // category
                msgLineRow = new ArrayList<>();
                errCountRow = new ArrayList<>();
                rowData = new ArrayList<>();  // rowValue
            }
        }
        chart.addSeriesDouble(rowData,srcLineRow,msgLineRow,"TimeSpent");
        chart.setMaxValue(maxValue);
        writer.addChart(name,chart);
    }

    /**
     * Uses raw totals, the same values the bars plot; it returns 0 for an empty list.
     */
    double getMaxValue(ArrayList<SrcFileLineEntry> list) {
        double maxValue = 0;
        for ( SrcFileLineEntry entry:list) {
            double testValue = entry.getTotalTime();
            if ( testValue > maxValue) {
                maxValue = testValue;
            }
        }
        return maxValue;
    }

    /**
     * Single-chart variant with no paging and no shared maximum; it stops only after adding the
     * entry that pushes counter past maxLinesForGraph.
     */
    void XprintGraph(ReportWriter writer) {
        String chartKey = buildChartBaseKey(name);
        SMHorizBarChart chart = new SMHorizBarChart();
        chart.setChartFromProperties(getSmTraceMain().getTraceItemProperties(), chartKey);
        ArrayList<String> srcLineRow = new ArrayList<>();  // category
        ArrayList<String> msgLineRow = new ArrayList<>();
        ArrayList<String> errCountRow = new ArrayList<>();
        ArrayList<Double> rowData = new ArrayList<>();  // rowValue

        ArrayList<SrcFileLineEntry> list = getSortedList();
        int counter = 0;
        for ( SrcFileLineEntry entry:list) {
            srcLineRow.add(entry.getSrcFileLine());
            msgLineRow.add(entry.getFirstMsg());
            errCountRow.add(Double.toString(entry.getTotalTime()));
            rowData.add(Double.valueOf(entry.getTotalTime()));


            counter++;
            if ( counter > maxLinesForGraph) break;
        }
        chart.addSeriesDouble(rowData,srcLineRow,msgLineRow,"TimeSpent");
        writer.addChart(name,chart);
    }

    /**
     * Same guard as printGraphOrNote, applied to the sorted detail table.
     */
    void printTableOrNote(ReportWriter writer) {

        if ( hasSomeData() && getSmTraceMain().isHasMilliSecTime()) {
            printTable(writer);
        } else {
            writer.addLine(NODATA_Message);
        }
    }

    public void printTable(ReportWriter writer) {
        ArrayList<SrcFileLineEntry>  list = getSortedList();
        printTableFromList(writer,list);
    }

    /**
     * Prints the table only for the given keys, in the caller's order, and does not use the sorted
     * list.
     */
    public void appendLockDetectSrcFileToReport(ReportWriter writer,ArrayList<String> srcNames) {
        String name = getName();
        String key = buildChartKey("PrintTable");
        if ( getSmTraceMain().getTraceItemProperties().getPropertyAsBoolean(key,true) ) {
            writer.startSection(name + " Table");
            printTableOrNote(writer,srcNames);
            writer.endSection();
        }
    }

    void printTableOrNote(ReportWriter writer,ArrayList<String> srcNames) {
        if ( hasSomeData() && getSmTraceMain().isHasMilliSecTime() ) {
            printTable(writer,srcNames);
        } else {
            writer.addLine(NODATA_Message);
        }
    }

    /**
     * Names not present in srcLookup are skipped, and a name repeated in srcNames produces
     * repeated rows.
     */
    public void printTable(ReportWriter writer,ArrayList<String> srcNames) {
        ArrayList<SrcFileLineEntry>  list = new ArrayList<>();
        for ( String srcName:srcNames) {
            SrcFileLineEntry entry = srcLookup.get(srcName);
            if ( entry != null) {
                list.add(entry);
            }
        }
        printTableFromList(writer,list);
    }

    /**
     * Two columns with widths in a 4:1 ratio: a detail cell and the raw total time. Rows whose
     * total is 0 are skipped and do not count toward maxLinesForTable.
     */
    public void printTableFromList(ReportWriter writer,ArrayList<SrcFileLineEntry> list) {

        float [] tableSize = { 4f,1f};
        writer.addTable(tableSize);
        writer.addHeaderCell("Transition");
        writer.addHeaderCell("Total Thread Time (ms)");
        writer.saveRow();

        Font boldFont = writer.getFont(Font.BOLD, ReportWriter.FontSize.FONT_Small);
        Font italicFont = writer.getFont(Font.ITALIC,ReportWriter.FontSize.FONT_Small);
        writer.getFont(Font.NORMAL, ReportWriter.FontSize.FONT_Small);
        Font tinyFont = writer.getFont(Font.NORMAL, ReportWriter.FontSize.FONT_Tiny);

        int counter = 0;
        for ( SrcFileLineEntry entry:list) {
            if (entry.getTotalTime() == 0) continue;
            counter++;
            // The counter is checked before the row is written, so a limit of 20 prints at most 20
            // rows. -1 prints all rows.
            if (maxLinesForTable != -1 && counter > maxLinesForTable) break;

            writer.startCell();
            writer.addLine(String.valueOf(entry.getSrcFileLine()), boldFont);

            // Plain entries show their first message. Transition entries show the from and to
            // lines of the first pair that created them.
            if (!entry.isTransition()) {
                writer.addLine("Sample Msg: " + entry.getFirstMsg(), italicFont);
            } else {
                writer.addLine("Sample Transition :", italicFont);
                writer.addLine("From " + entry.getFromMsg(), tinyFont);
                writer.addLine("To " + entry.getToMsg(), tinyFont);
            }
            // Plain entries print the call count and the timing on separate lines; transitions
            // join them on one line. The average includes the half-millisecond weighting from
            // getAdjTotalTime, while min and max are raw values.
            if (!entry.isTransition()) {
                String numSeen = "Called " + Long.toString(entry.getNumSeen()) + " Times";
                if ( entry.numSeenWithZeroTime > 0) {
                    numSeen = numSeen + " ( with " + entry.numSeenWithZeroTime + " taking 0 ms)";
                }
                writer.addLine(numSeen,tinyFont);
                numSeen = String.format(" av time: %8.3f ms (min: %d ms, max: %d ms), ",entry.getAvTime(), entry.getMinTime(),entry.getMaxTime());
                writer.addLine(numSeen,tinyFont);
            } else {
                String numSeen = "Called " + Long.toString(entry.getNumSeen()) + " Times";
                if ( entry.numSeenWithZeroTime > 0) {
                    numSeen = numSeen + " ( with " + entry.numSeenWithZeroTime + " taking 0 ms)";
                }
                String numSeen2 = String.format(" av time: %8.3f ms (min: %d ms, max: %d ms), ",entry.getAvTime(), entry.getMinTime(),entry.getMaxTime());
                numSeen = numSeen + numSeen2;
                writer.addLine(numSeen,tinyFont);
            }

            writer.endCell();
            writer.addCell(Long.toString(entry.getTotalTime()));
            writer.saveRow();
        }
        writer.saveTable();
    }

    /**
     * Four-column table over the full sorted list, with no row limit, and zero-total entries
     * included.
     */
    void appendToReportOld(ReportWriter writer) {
        ArrayList<SrcFileLineEntry>  list = getSortedList();

        writer.addTable(4);
        writer.addHeaderCell("SrcFileLine");
        writer.addHeaderCell("Total Time");
        writer.addHeaderCell("Num Calls");
        writer.addHeaderCell("Example Message");
        writer.saveRow();

        for ( SrcFileLineEntry entry:list) {
            writer.addCell(entry.getSrcFileLine());
            writer.addCell(Long.toString(entry.getTotalTime()));
            String numSeen = Long.toString(entry.getNumSeen());
            if ( entry.numSeenWithZeroTime > 0) {
                numSeen = numSeen + "( with " + entry.numSeenWithZeroTime + "taking 0 ms)";
            }
            writer.addCell(numSeen);
            writer.addCell(entry.getFirstMsg());
            writer.saveRow();
        }
        writer.saveTable();
    }

    /**
     * Returns the live map, so changes made by the caller affect later reports.
     */
    public HashMap<String, SrcFileLineEntry> getSrcLookup() {
        return srcLookup;
    }

    @Override
    public String toString() {
        // Name and number of distinct keys, for example "Main:12".
        return getName() + ":" + getSrcLookup().size();
    }
}
