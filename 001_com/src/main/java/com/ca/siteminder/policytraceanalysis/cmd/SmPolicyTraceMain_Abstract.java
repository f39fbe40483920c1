/*
 * Parses trace log files into SmTraceLine objects, feeds each through a tree of trace items and
 * counters rooted at mainGroupItem, and writes PDF and text reports charted from those counters.
 * In the queued path the caller's thread parses files into a 100-entry queue while a daemon thread
 * drains it through processTraceLine, which advances every counter's time tick, writes per-thread
 * files and gives the line to each trace item. initProcess must precede the first line and
 * finishProcess follows the last; an incomplete run deletes its partial output. Chart, plot and
 * enable settings come from trace item properties via keys like Chart_<name>_PlotItems.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.chart.SMTimeSeriesChart;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceLine;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceLineStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.policytraceanalysis.rpt.PdfReportWriter;
import com.ca.siteminder.policytraceanalysis.rpt.ReportWriter;
import com.ca.siteminder.policytraceanalysis.rpt.TextReportWriter;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.CountFilterReader;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.ProgressTracker;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Policy Trace analysis tool
 * <p>
 * Reads trace files and generates a set of reports from the trace data
 */
public abstract class SmPolicyTraceMain_Abstract implements SmTraceMainInterface {

    /**
     * The logger category is the concrete SmPolicyTraceMain class, not this base, so log4j levels
     * set for that class decide whether dump produces any output.
     */
    static Logger logger = Logger.getLogger(SmPolicyTraceMain.class);

    /**
     * Filters given to each TraceLogReader by getBufferedReader; initQuickScanFilter clears and
     * refills this list when the quick scan filter is enabled. setFilters stores the caller's list
     * itself, so a later clearFilters or addFilters changes that caller's list too.
     */
    ArrayList<SmLineMatcher> filterItemPatterns = new ArrayList<SmLineMatcher>();
    /**
     * Passed to the reader alongside the filters; starts true and is replaced from
     * QuickScanFilter_MatchPatternPlusOne only when the quick scan filter is enabled.
     */
    boolean filterMatchPatternPlusOne = true;

    /**
     * Patterns tested against every processed line by checkForLogRestart; stays empty unless
     * DetectLogRestart_Enabled is true, in which case initDetectLogRestart replaces the list from
     * DetectLogRestart_MatchPattern.
     */
    ArrayList<SmLineMatcher> logRestartMatchList = new ArrayList<SmLineMatcher>();

    /**
     * Set true by finishProcess and loadPrevRun and false by closeRun and initProcess; the run
     * methods' finally blocks read it to decide whether partial output must be wiped.
     */
    boolean dataExtractComplete = false;

    protected TraceReportData traceData = null;

    protected ProgressTracker progressTracker = null;

    static final boolean forceOldCheckTime = false;

    static final boolean useDb = false;
    static final boolean useLoadThread = true;
    static final boolean useParallel1 = false;
    static final boolean useParallel2 = false;
    static final boolean useParallel3 = false;  // use trace item queues
    static final boolean useNothing = false;
    static final boolean useUpdateCounter = true;

    /**
     * Counts rows written by saveTraceLineInLine; processTraceFileFromDb uses it as the progress
     * limit when replaying those rows. Both load-thread entry points zero it.
     */
    long numSavedRecords = 0;

    /**
     * Counting wrapper around the current file; progress shown mid-file is totalBytesRead plus its
     * count, so 40,000 from earlier files plus 1,500 read so far gives 41,500.
     */
    CountFilterReader countreader = null;
    /**
     * Sum of the lengths of the files already finished; it grows only after a whole file has been
     * read, while the counting reader covers the file in progress.
     */
    long totalBytesRead = 0;
    long scaleSize = 1;

    /**
     * Gives each trace file a SaveFile whose sequential id, counted up from maxSaveFile's starting
     * value of 0, is stored in each database row in place of the file.
     */
    HashMap<File, SaveFile> saveFileMapViaFile = new HashMap<File, SaveFile>();
    int maxSaveFile = 0;

    /**
     * When true, saveTraceLineInLine compresses long field values into a separate map before
     * saving a row.
     */
    boolean useCompress = false;

    /**
     * Bounded hand-off from the parsing thread to the background processing thread; when it holds
     * 100 lines, saveTraceLineViaBg blocks in offer for up to two seconds per attempt, so parsing
     * cannot run far ahead of processing.
     */
    ArrayBlockingQueue<SmTraceLine> queue = new ArrayBlockingQueue<SmTraceLine>(100);

    /**
     * Milliseconds the parsing thread spent inside queue.offer, summed over the run and printed by
     * processTraceFiles.
     */
    long saveWaitTime = 0;

    /**
     * The background processing thread; null before it starts and again after it finishes, since
     * the thread clears this field on exit. saveTraceBgTask stops when it finds null, and
     * waitForBgSaveTraceThreadToComplete waits for it to become null.
     */
    Thread bgSaveTraceThread = null;
    /**
     * Set by waitForBgSaveTraceThreadToComplete once every file has been queued; after that an
     * empty poll tells the background thread the run is over rather than that input is merely
     * slow.
     */
    boolean bgAllDataSent = false;
    /**
     * Set together with bgException when the background thread dies; saveTraceLineViaBg checks it
     * before and between queue attempts and rethrows the stored cause on the parsing thread.
     */
    boolean bgInError = false;
    Throwable bgException = null;

    /**
     * Milliseconds the background thread spent waiting in queue.poll, printed by processTraceFiles
     * next to saveWaitTime.
     */
    long saveBgTaskWaitTime = 0;

    /**
     * Run-wide totals summed from each file's reader after the file is read; closeRun zeroes them
     * and finishProcess prints them.
     */
    int totalNumLines = 0;
    int totalRawOutOfSeq = 0;
    int totalBufferedOutOfSeq = 0;

    /**
     * Makes processTraceLine take the millisecond-time flag from the first processed line only;
     * initProcess sets it back to true for each run.
     */
    boolean isFirstLine = true;

    /**
     * Last line handled by checkTraceTimeTick; its timestamp marks the start of a detected gap and
     * is the final tick sent by checkTimeTickAtEndOfFile.
     */
    SmTraceLine lastLine = null;

    // Text report variables
    static final long ONE_SEC_IN_MS = 1000;
    /**
     * Cached LineCount_Count counter whose tick state is the reference for gap detection;
     * initProcess sets it to null so the next run fetches the counter from the new item tree.
     */
    CountCalculator lineCounter = null;

    /**
     * Pattern for the status line and gap warnings, giving day, short month name, year and 24-hour
     * time.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    /**
     * Wall-clock time before which status updates are skipped; setting it to 0 makes the next
     * check update at once.
     */
    long nextStatusUpdateTime = 0L;
    /**
     * The last timestamp passed to mainCheckTimeTick and the end of its current tick window; -1
     * means no window has been computed yet, and initProcess restores both to -1.
     */
    long currentCheckTimeStamp = -1;
    long currentCheckEndTickTime = -1;

    /**
     * True while checkTraceTimeTick is inserting blank ticks for a gap; checkFreeMemory then
     * samples every 1000 calls instead of every 100000.
     */
    boolean skippingMissingTraceData = false;

    /**
     * Pool of poolSize threads; poolSize is a static constant, so naming it here before its
     * declaration compiles and the pool gets 2 threads.
     */
    ExecutorService server = Executors.newFixedThreadPool(poolSize);

    // parallel use - start
    ArrayList<TraceItemQueueThread> traceItemWorkerPool = new ArrayList<TraceItemQueueThread>();
    /**
     * Shared item queue for worker loops that pull one trace item at a time instead of owning a
     * fixed share of items.
     */
    LinkedBlockingQueue<TraceItem> traceItemQueue = new LinkedBlockingQueue<TraceItem>();
    /**
     * Thread blocked in processTraceLineParallel3 until the workers finish a line;
     * decWorkerCounter interrupts it when the count of busy workers reaches zero.
     */
    Thread ownerThread = null;
    SmTraceLine currentTraceLine = null;
    /**
     * Counted down by decLatch when set; while it is null, decLatch does nothing.
     */
    CountDownLatch traceItemCountDownLatch = null;
    static final int poolSize = 2;
    /**
     * Workers still busy on the current line, set to the pool size before a line is handed out and
     * decremented by each worker as it finishes.
     */
    int workerCounter = 0;
    // parallel use - end

    long freeMemCheckCount = 0;
    /**
     * A "Meg" here is a decimal million bytes, so the warning threshold is 30,000,000 and the
     * error threshold 10,000,000 bytes of available heap.
     */
    static final long FREEMEM_Meg = 1000000;
    static final long FREEMEM_UseDisk = 200 * FREEMEM_Meg;
    static final long FREEMEM_Warn = 30 * FREEMEM_Meg;
    static final long FREEMEM_Error = 10 * FREEMEM_Meg;
    /**
     * Set once available memory falls under the warning threshold, so the warning and
     * limitMemoryUsage happen once per run; closeRun clears it.
     */
    boolean limitMemoryUsage = false;

    /**
     * Built lazily by getThreadGroup over the main group item; initProcess resets it after
     * ThreadInfo.read so the next line builds it with the new run's settings.
     */
    ThreadInfoGroup threadGroup = null;

    /**
     * Taken from the first processed line; lock detect reports and ordered key lists treat data
     * without millisecond times as absent.
     */
    boolean hasMilliSecTime = false;

    /**
     * Lazily opened by getRdb and discarded by clearStorage; storeType is read from Config once
     * and then cached.
     */
    TraceDataDBConnection rdb = null;
    StoreType storeType = null;

    /**
     * printTraceTiming is refreshed from Config by initProcess; sqlCount counts storage checks
     * since the last 1000-call report, totalCount counts them overall, and snapTime marks the
     * start of the current interval.
     */
    boolean printTraceTiming = false;
    int sqlCount = 0;
    long totalCount = 0;
    long snapTime = System.currentTimeMillis();


    static {
        // Runs once when the class loads, so log4j is configured before any instance logs.
        initLog4j();
    }

    /**
     * Applies log4j.properties from the working directory only when the file exists; otherwise
     * log4j keeps whatever configuration it already has.
     */
    public static void initLog4j() {
        String log4jfile = "log4j.properties";
        File file = new File(log4jfile);
        if (file.exists()) {
            PropertyConfigurator.configure(log4jfile);
        }
    }

    /**
     * Takes the reader from traceData and applies the current filter list and plus-one flag before
     * init binds it to the stream and file.
     */
    public TraceLogReader getBufferedReader(BufferedReader in, File file) {
        TraceLogReader traceLineReader = traceData.getTraceLogReader();
        traceLineReader.setFilters(getFilters());
        traceLineReader.setFilterMatchPatternPlusOne(isFilterMatchPatternPlusOne());
        traceLineReader.init(in, file);
        return traceLineReader;
    }

    public abstract TraceLogReader getBufferedReader();

    public ArrayList<SmLineMatcher> getFilters() {
        return filterItemPatterns;
    }

    public void clearFilters() {
        filterItemPatterns.clear();
    }

    /**
     * Has an empty body, so the filter list is left as it is.
     */
    public void addFilters2(ArrayList<SmLineMatcher> newFilterItemPatterns) {
    }
    /**
     * Appends to whichever list the field currently holds, which after setFilters is the caller's
     * own list.
     */
    public void addFilters(ArrayList<SmLineMatcher> newFilterItemPatterns) {
        filterItemPatterns.addAll(newFilterItemPatterns);
    }

    public void setFilters(ArrayList<SmLineMatcher> newFilterItemPatterns) {
        filterItemPatterns = newFilterItemPatterns;
    }

    public boolean isFilterMatchPatternPlusOne() {
        return filterMatchPatternPlusOne;
    }

    public void setFilterMatchPatternPlusOne(boolean filterMatchPatternPlusOne) {
        this.filterMatchPatternPlusOne = filterMatchPatternPlusOne;
    }

    /**
     * Does nothing unless QuickScanFilter_Enabled is true; then it discards current filters, sets
     * the plus-one flag from QuickScanFilter_MatchPatternPlusOne with default true, and loads
     * patterns from QuickScanFilter_MatchPattern. Keys come from buildKey, so ("QuickScanFilter",
     * "Enabled") gives QuickScanFilter_Enabled.
     */
    public void initQuickScanFilter() {
        RuntimeProperties props = getTraceItemProperties();
        String key = buildKey("QuickScanFilter", "Enabled");
        boolean enabled = props.getPropertyAsBoolean(key, false);
        if (!enabled) {
            return;
        }

        clearFilters();

        key = buildKey("QuickScanFilter", "MatchPatternPlusOne");
        enabled = props.getPropertyAsBoolean(key, true);
        setFilterMatchPatternPlusOne(enabled);

        String quickScanKey = buildKey("QuickScanFilter", "MatchPattern");
        ArrayList<SmLineMatcher> quickScanFilters =
                SmLineMatcher.readPatternList(this.getTraceItemProperties(), quickScanKey);
        this.addFilters(quickScanFilters);
    }

    ArrayList<SmLineMatcher> getLogRestartMatchList() {
        return logRestartMatchList;
    }

    /**
     * Does nothing unless DetectLogRestart_Enabled is true, in which case the restart patterns are
     * replaced by those under DetectLogRestart_MatchPattern; when disabled, a list loaded by an
     * earlier call stays in place.
     */
    public void initDetectLogRestart() {
        RuntimeProperties props = getTraceItemProperties();
        String key = buildKey("DetectLogRestart", "Enabled");
        boolean enabled = props.getPropertyAsBoolean(key, false);
        if (!enabled) {
            return;
        }
        String scanKey = buildKey("DetectLogRestart", "MatchPattern");
        logRestartMatchList = SmLineMatcher.readPatternList(this.getTraceItemProperties(), scanKey);
    }


    void checkForLogRestart(SmTraceLine line) {
        boolean foundRestart = false;
        // The do/while(false) block only gives break somewhere to go: configured patterns are
        // tried first, then the subclass hook, and a hit from either notifies every trace item
        // once.
        do {
            if (!foundRestart) {
                for (SmLineMatcher matcher : getLogRestartMatchList()) {
                    if (matcher.find(line)) {
                        foundRestart = true;
                        break;
                    }
                }
            }
            if (!foundRestart) {
                if (checkForLogSpecificLogRestart(line)) {
                    foundRestart = true;
                    break;
                }
            }
        } while (false);
        if (foundRestart) {
            detectedLogRestart(line);
        }
    }

    /**
     * The base hook always answers no, so only the configured patterns detect a restart unless a
     * subclass overrides it.
     */
    protected boolean checkForLogSpecificLogRestart(SmTraceLine line) {
        return false;
    }

    /**
     * Passes the restart line to every trace item in the main group so each can react to the log
     * starting over.
     */
    void detectedLogRestart(SmTraceLine line) {
        for (TraceItem item : getTraceItemList()) {
            item.detectedLogRestart(line);
        }
    }

    protected abstract String getReportHeader();

    public boolean isDataExtractComplete() {
        return dataExtractComplete;
    }

    public void setDataExtractComplete(boolean dataExtractComplete) {
        this.dataExtractComplete = dataExtractComplete;
    }

    public TraceReportData getTraceData() {
        return traceData;
    }

    public void setTraceData(TraceReportData traceData) {
        this.traceData = traceData;
    }

    /**
     * closeRun drops the item tree first; then the split-thread output directory (only when
     * splitting is on), the long transaction directory and the grace time report are deleted.
     * resetCounters then goes through getCounterList, which builds a fresh tree because closeRun
     * nulled it, and clearStorage removes the database and work directory.
     */
    public void clearPreviousRun() {
        closeRun();
        if (this.getTraceData().isSplitThreadsIntoFiles()) {
            File outDir = this.getTraceData().getOutputDir();
            if (outDir.exists()) {
                Utils.deleteDirectory(outDir);
            }
        }
        File outDir = this.getTraceData().getReportLongTransDir();
        if (outDir.exists()) {
            Utils.deleteDirectory(outDir);
        }
        File rptFile = traceData.getExceedGraceTimeReportFile();
        if (rptFile.exists()) {
            rptFile.delete();
        }
        resetCounters();

        clearStorage();
    }


    /**
     * saveRun and loadPrevRun share this fixed name in the work directory, and clearStorage
     * deletes it along with that directory.
     */
    File getSaveFile() {
        return new File(getTraceData().getOrCreateWorkTmpDir(), "prevExtractData.gz");
    }

    /**
     * Serializes the whole main group tree through Java serialization into a GZIP stream; closing
     * the object stream closes the chain and writes the GZIP trailer. Any I/O failure surfaces as
     * a RuntimeException.
     */
    public void saveRun() {
        File file = getSaveFile();
        boolean exists = file.exists();
        try {
            FileOutputStream fos = new FileOutputStream(getSaveFile());
            GZIPOutputStream gz = new GZIPOutputStream(fos);
            ObjectOutputStream oos = new ObjectOutputStream(gz);
            oos.writeObject(mainGroupItem);
            oos.flush();
            fos.flush();
            oos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fails with a RuntimeException when no saved file exists; otherwise it replaces the tree with
     * the deserialized one, links it back to this object with setSmTraceMain, and marks extraction
     * complete so reports can run without rescanning. The first two lines call getMainGroupItem,
     * which builds a tree when none exists before it is replaced.
     */
    public void loadPrevRun() {
        try {
            RuntimeProperties tiProps = this.getTraceItemProperties();
            List<TraceItem> traceItemList = this.getTraceItemList();
            File file = getSaveFile();
            if (!file.exists()) {
                throw new RuntimeException("File " + file + " does not exist");
            }
            FileInputStream fis = new FileInputStream(file);
            try {
                GZIPInputStream gs = new GZIPInputStream(fis);
                ObjectInputStream ois = new ObjectInputStream(gs);
                // Closing the object stream here also closes the GZIP stream, and the finally
                // block closes the file even when reading or casting fails.
                mainGroupItem = (NestedTraceItem_RootNode) ois.readObject();
                mainGroupItem.setSmTraceMain(this);
                ois.close();
            } finally {
                fis.close();
            }
            setDataExtractComplete(true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Leaves the next getMainGroupItem call to rebuild the tree from properties and marks
     * extraction incomplete; output files and storage are left for clearPreviousRun.
     */
    public void closeRun() {
        mainGroupItem = null;
        freeMemCheckCount = 0;
        limitMemoryUsage = false;
        totalNumLines = 0;
        totalRawOutOfSeq = 0;
        totalBufferedOutOfSeq = 0;
        setDataExtractComplete(false);
    }

    /**
     * Reset goes through getCounterList, so it acts on whatever tree getMainGroupItem returns at
     * that moment.
     */
    void resetCounters() {
        for (CountCalculator calc : getCounterList()) {
            calc.reset();
        }
    }


    public ProgressTracker getProgressMonitor() {
        return progressTracker;
    }

    public void setProgressMonitor(ProgressTracker progressTracker) {
        this.progressTracker = progressTracker;
    }

    /**
     * All monitor helpers dereference progressTracker directly, so setProgressMonitor must be
     * called before a run starts.
     */
    protected void setMonitorValue(long value) {
        progressTracker.setProgress(value);
    }

    /**
     * Shows the line's file name, or an empty name for lines with no file such as rows rebuilt
     * from the database, together with its timestamp in the dd MMM yyyy HH:mm:ss format.
     */
    protected void setTrackerMessage(SmTraceLine traceLine) {
        long endTimestamp = traceLine.getTimestamp().getTime();
        File file = traceLine.getTraceLineFile();
        String fileName = file == null ? "" : file.getName();

        String statusLine = format.format(new Date(endTimestamp));

        progressTracker.setCurrentItemName(fileName, statusLine);
    }
    protected void setMonitorMessage(String msg) {
        progressTracker.setCurrentItemName(msg);
    }

    void setMonitorProgressBarMessage(String msg) {
        progressTracker.setProgressMessage(msg);
    }
    void setMonitorIndeterminate(boolean indeterminate) {
        progressTracker.setIndeterminate(indeterminate);
    }

    /**
     * Order matters: clearPreviousRun deletes the database before initStorage reopens it through
     * getRdb, and the filters and restart patterns are loaded before any reader is built. The
     * thread group is dropped after ThreadInfo.read so it is rebuilt with fresh settings.
     */
    void initProcess() {
        setDataExtractComplete(false);

        this.clearPreviousRun();

        this.initStorage();

        this.initQuickScanFilter();

        this.initDetectLogRestart();

        traceData.initRun();

        printTraceTiming = Config.isPrintTraceTiming();

        checkIfNeedToLoadMapFile();

        ThreadInfo.read(this.getTraceItemProperties());  // need to initialize the thread group
        this.threadGroup = null;

        // The progress limit is the total size of all trace files; files of 4,000 and 6,000 bytes
        // give 10,000, against which bytes read are reported.
        long totalSize = 0;
        for (File file : traceData.getTraceFiles()) {
            totalSize += file.length();
        }
        progressTracker.setProgressLimit(totalSize);
        progressTracker.start();

        totalBytesRead = 0;
        nextStatusUpdateTime = 0;

        lineCounter = null;
        isFirstLine = true;

        File rptFile = traceData.getExceedGraceTimeReportFile();
        if (rptFile.exists()) {
            rptFile.delete();
        }
        // A static ThreadInfo setting, so it is set again from the report data at the start of
        // every run.
        ThreadInfo.setSplitThreadsIntoFiles(traceData.isSplitThreadsIntoFiles());

        // Both -1 so the first mainCheckTimeTick call recomputes the tick window from the
        // selection start time.
        currentCheckTimeStamp = -1;
        currentCheckEndTickTime = -1;

    }

    /**
     * Resets both wait timers, runs the queued extraction and prints how long each side waited and
     * the total elapsed time.
     */
    public void processTraceFiles() {
        long startTime = System.currentTimeMillis();
        saveWaitTime = 0;
        saveBgTaskWaitTime = 0;

        processTraceFilesViaLoadThread();

        System.out.println("Save Wait Time  : " + Utils.convertMilliToHuman(saveWaitTime));
        System.out.println("Save Bg task wait time : " + Utils.convertMilliToHuman(saveBgTaskWaitTime));
        long elapsedTime = System.currentTimeMillis() - startTime;
        System.out.println("ProcessFiles Elapsed Time : " + Utils.convertMilliToHuman(elapsedTime));

    }

    /**
     * Closes per-thread output files, then every trace item, then commits storage, and finally
     * marks extraction complete. In the queued path it is reached from saveTraceBgTask when the
     * queue drains and again from processTraceFilesViaLoadThread after the wait returns.
     */
    void finishProcess() {
        getThreadGroup().closeThreadTraceFiles();

        for (TraceItem item : getTraceItemList()) {
            item.closeTrace();
        }

        commitStorage();

        if (!Config.isRunInSilentMode()) {
            String result = String.format("Totals Lines : %d  Out of Seq count : %d  Out of Seq using buffer : %d ",
                    totalNumLines, totalRawOutOfSeq, totalBufferedOutOfSeq);
            System.out.println(result);
        }

        setDataExtractComplete(true);
    }

    /**
     * The fixed-format flag is cleared first so a map file from an earlier run does not carry
     * over; only when a map file is configured is its format read through SmTraceLineFmt.getFmt
     * and the flag set.
     */
    void checkIfNeedToLoadMapFile() {
        SmTraceLineFmt.setFixedFormat(false);

        File inMapFile = traceData.getMapFile();
        if (inMapFile != null) {
            SmTraceLineFmt fmt = SmTraceLineFmt.getFmt(inMapFile);

            SmTraceLineFmt.setFixedFormat(true);
        }
    }


    /**
     * Processes every line on the calling thread instead of through the background queue.
     * Cancellation is checked before and after each file; a cancelled run returns with extraction
     * incomplete, so the finally block clears its output. Runtime exceptions and errors are logged
     * and rethrown, and checked ones are wrapped.
     */
    public void processTraceFilesLoadAndRun() {
        try {
            this.initProcess();

            for (File file : traceData.getTraceFiles()) {
                if (progressTracker.isCancelled()) {
                    progressTracker.stop("Cancelled");
                    return;
                }
                processTraceFile(file);

                if (progressTracker.isCancelled()) {
                    progressTracker.stop("Cancelled");
                    return;
                }

                // Added after the file ends, replacing the mid-file count from the reader; the
                // next file's progress starts from this total.
                totalBytesRead += file.length();
                setMonitorValue(totalBytesRead);

            }
            progressTracker.stop("Scan Completed");

            File mapFile = traceData.getMapFile();
            if (mapFile != null && !mapFile.exists()) {
                // if map file is null - aka did not use a map file,
                // or map file does not exists, write out
                SmTraceLineFmt.saveFmtInDir(traceData.getOutputDir());
            }

            this.finishProcess();

        } catch (RuntimeException e) {
            Utils.logException(e);
            throw e;
        } catch (Error e) {
            Utils.logException(e);
            throw e;
        } catch (Throwable e) {
            Utils.logException(e);
            throw new RuntimeException(e);
        } finally {
            // If exception thrown - we remove the partial data
            // - to ensure that old data is not used
            if (!isDataExtractComplete()) {
                // we do call clearPreviousRun() if exception is thrown
                // as later calls to this method will call closeRun()
                // but in the exception cause we need to be sure for our work in
                // cases like on directory on output
                this.clearPreviousRun();
            }
        }
    }

    /**
     * Reads lines until readNext returns null, then sends the last line's timestamp to every
     * counter through checkTimeTickAtEndOfFile. A line that fails to parse is printed and skipped.
     * The reader is closed in every case, but a cancel returns before the per-file counts are
     * added to the totals.
     */
    void processTraceFile(File file) throws FileNotFoundException {
        countreader = new CountFilterReader(new InputStreamReader(new FileInputStream(file)));
        BufferedReader in = new BufferedReader(countreader);

        TraceLogReader traceLineReader = getBufferedReader(in, file);

        int monUpdateCounter = 0;
        nextStatusUpdateTime = 0;
        try {
            while (true) {
                if (progressTracker.isCancelled()) {
                    return;
                }
                try {
                    SmTraceLine traceLine = traceLineReader.readNext();

                    if (traceLine == null) {
                        checkTimeTickAtEndOfFile();
                        break;
                    }

                    processTraceLine(traceLine);
                    // we only do timing check every 500 lines - or every 1 seconds
                    if (++monUpdateCounter > 500 || nextStatusUpdateTime < System.currentTimeMillis()) {
                        // The counter is reset after each update, so unless a second passes first,
                        // the update fires on the 501st line since the previous one.
                        setMonitorValue(totalBytesRead + countreader.getCount());
                        setTrackerMessage(traceLine);
                        nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
                        monUpdateCounter = 0;
                    }
                } catch (SmTraceLine.SmTraceLineFormatException e) {
                    System.out.println("Skipping line in error : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } finally {
            traceLineReader.close();
        }

        int numMsgs = traceLineReader.getNumMessages();
        int rawNum = traceLineReader.getRawNumMessagesOutOfSequence();
        int bufferedNum = traceLineReader.getBufferedNumMessagesOutOfSequence();

        totalBufferedOutOfSeq += bufferedNum;
        totalRawOutOfSeq += rawNum;
        totalNumLines += numMsgs;

        if (!Config.isRunInSilentMode()) {
            String result =
                    String.format("Read file : %s Lines : %d  Out of Seq count : %d  Out of Seq using buffer : %d ",
                            file.getName(), numMsgs, rawNum, bufferedNum);
            System.out.println(result);
        }
    }

    /**
     * Opens the database and prints the line number of every stored row through dumpData, then
     * queues each file's lines to the background thread. It ends with stopBgSaveTraceThread, which
     * clears the thread reference and interrupts it without waiting for queued lines; this method
     * neither calls finishProcess nor clears partial output.
     */
    public void processTraceFilesLoadIntoDb() {
        long startTime = System.currentTimeMillis();
        numSavedRecords = 0;
        try {
            this.initProcess();
            dumpData();

            for (File file : traceData.getTraceFiles()) {
                if (progressTracker.isCancelled()) {
                    progressTracker.stop("Cancelled");
                    return;
                }
                processTraceFileViaLoadThread(file);

                if (progressTracker.isCancelled()) {
                    progressTracker.stop("Cancelled");
                    return;
                }

                totalBytesRead += file.length();
                setMonitorValue(totalBytesRead);
            }

            this.stopBgSaveTraceThread();
            progressTracker.stop("Scan Completed");

            File mapFile = traceData.getMapFile();
            if (mapFile != null && !mapFile.exists()) {
                SmTraceLineFmt.saveFmtInDir(this.traceData.getOutputDir());
            }

        } catch (RuntimeException e) {
            Utils.logException(e);
            throw e;
        } catch (Error e) {
            Utils.logException(e);
            throw e;
        } catch (Throwable e) {
            Utils.logException(e);
            throw new RuntimeException(e);
        } finally {
            this.stopBgSaveTraceThread();
            boolean complete = this.isDataExtractComplete();
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        System.out.println("Load into DB Elapsed Time : " + Utils.convertMilliToHuman(elapsedTime));

    }

    /**
     * The main extraction path. Each file's lines are queued, the first queued line starts the
     * background thread, and after the last file waitForBgSaveTraceThreadToComplete waits until
     * that thread has drained the queue. Cancellation returns early with extraction incomplete,
     * which makes the finally block stop the thread and wipe the partial output.
     */
    public void processTraceFilesViaLoadThread() {
        numSavedRecords = 0;
        try {
            this.initProcess();

            for (File file : this.traceData.getTraceFiles()) {
                if (progressTracker.isCancelled()) {
                    progressTracker.stop("Cancelled");
                    return;
                }
                processTraceFileViaLoadThread(file);

                if (progressTracker.isCancelled()) {
                    progressTracker.stop("Cancelled");
                    return;
                }

                totalBytesRead += file.length();
                setMonitorValue(totalBytesRead);
            }

            // Must come before finishProcess here, because the background thread may still be
            // processing queued lines until this returns.
            this.waitForBgSaveTraceThreadToComplete();
            progressTracker.stop("Scan Completed");

            File mapFile = traceData.getMapFile();
            if (mapFile != null && !mapFile.exists()) {
                // if map file is null - aka did not use a map file,
                // or map file does not exists, write out
                SmTraceLineFmt.saveFmtInDir(traceData.getOutputDir());
            }

            this.finishProcess();

        } catch (RuntimeException e) {
            Utils.logException(e);
            throw e;
        } catch (Error e) {
            Utils.logException(e);
            throw e;
        } catch (Throwable e) {
            Utils.logException(e);
            throw new RuntimeException(e);
        } finally {
            this.stopBgSaveTraceThread();
            // If exception thrown - we remove the partial data entire data
            // - to ensure the old data is not used
            if (!this.isDataExtractComplete()) {
                // we do call clearPreviousRun() if exception is thrown
                // as later calls to this method will call closeRun()
                // but in the exception cause we need to be sure for our work in
                // cases like on directory on output
                this.clearPreviousRun();
            }
        }
    }

    /**
     * Same read loop as processTraceFile, but each line is queued with saveTraceLine rather than
     * processed. No end-of-file tick is sent here; the background thread sends one for the last
     * line seen once all input is drained. The counts added to the totals are those the reader
     * saw, whether or not those lines have been processed yet.
     */
    void processTraceFileViaLoadThread(File file) throws FileNotFoundException {
        countreader = new CountFilterReader(new InputStreamReader(new FileInputStream(file)));
        BufferedReader in = new BufferedReader(countreader);

        TraceLogReader traceLineReader = getBufferedReader(in, file);

        int monUpdateCounter = 0;
        nextStatusUpdateTime = 0;
        try {
            while (true) {
                if (progressTracker.isCancelled()) {
                    return;
                }
                try {
                    SmTraceLine traceLine = traceLineReader.readNext();

                    if (traceLine == null) {
                        break;
                    }

                    saveTraceLine(traceLine);

                    // we only do timing check every 500 lines - or every 1 seconds
                    if (++monUpdateCounter > 500 || nextStatusUpdateTime < System.currentTimeMillis()) {
                        setMonitorValue(totalBytesRead + countreader.getCount());
                        setTrackerMessage(traceLine);
                        nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
                        monUpdateCounter = 0;
                    }
                } catch (SmTraceLine.SmTraceLineFormatException e) {
                    System.out.println("Skipping line in error : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } finally {
            traceLineReader.close();
        }

        int numMsgs = traceLineReader.getNumMessages();
        int rawNum = traceLineReader.getRawNumMessagesOutOfSequence();
        int bufferedNum = traceLineReader.getBufferedNumMessagesOutOfSequence();

        totalBufferedOutOfSeq += bufferedNum;
        totalRawOutOfSeq += rawNum;
        totalNumLines += numMsgs;

        if (!Config.isRunInSilentMode()) {
            String result =
                    String.format("Read file : %s Lines : %d  Out of Seq count : %d  Out of Seq using buffer : %d ",
                            file.getName(), numMsgs, rawNum, bufferedNum);
            System.out.println(result);
        }
    }

    /**
     * Ids follow first use: the first file seen gets 0, the next 1, and asking again for the same
     * file returns its existing entry.
     */
    SaveFile getSaveFileViaFile(File file) {
        SaveFile saveFile = saveFileMapViaFile.get(file);
        if (saveFile == null) {
            saveFile = new SaveFile(maxSaveFile++, file);
            saveFileMapViaFile.put(file, saveFile);
        }
        return saveFile;
    }

    /**
     * Prints the line number of every row a new trace line statement returns; getRdb opens or
     * creates the database first if needed.
     */
    void dumpData() {
        TraceDataDBConnection db = getRdb();
        DbTraceLineStmt stmt = db.getDbTraceLineFactory().newStmt();
        for (DbTraceLine line : stmt.execute()) {
            System.out.println(line.getLineNum());
        }
    }

    /**
     * Every queued-path line goes through the background hand-off.
     */
    void saveTraceLine(SmTraceLine traceLine) {
        saveTraceLineViaBg(traceLine);
    }

    /**
     * Rethrows a failure stored by the background thread, starts that thread on first use, then
     * offers the line in two-second waits until it is accepted. Between attempts it checks again
     * for a stored failure and for cancellation; a cancel drops the line and returns. An interrupt
     * is ignored and the offer is retried.
     */
    void saveTraceLineViaBg(SmTraceLine traceLine) {
        if (bgInError) {
            throw new RuntimeException(bgException);
        }
        if (bgSaveTraceThread == null) {
            startBgSaveTraceThread();
        }

        for (; ; ) {
            try {
                long startTime = System.currentTimeMillis();
                boolean taken = queue.offer(traceLine, 2000, TimeUnit.MILLISECONDS);
                saveWaitTime += (System.currentTimeMillis() - startTime);
                if (taken) {
                    return;
                }
                if (bgInError) {
                    throw new RuntimeException(bgException);
                }
                System.out.println("Sleeping - main write > 100");
                if (progressTracker.isCancelled()) {
                    return;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Waits in 500 ms sleeps while the queue holds more than 100 lines, then adds the line, and
     * interrupts the background thread when the queue was empty beforehand.
     */
    void XsaveTraceLineViaBg(SmTraceLine traceLine) {

        if (bgSaveTraceThread == null) {
            startBgSaveTraceThread();
        }
        int queueSize = queue.size();
        while (queueSize > 100) {
            try {
                System.out.println("Sleeping - main write > 100");
                Thread.sleep(500);
                if (progressTracker.isCancelled()) {
                    return;
                }
            } catch (InterruptedException e) {
            }
            queueSize = queue.size();
        }
        queue.add(traceLine);

        if (queueSize == 0) {
            bgSaveTraceThread.interrupt();
        }
    }

    /**
     * Marks all input sent, then joins the background thread in 500 ms slices until the thread
     * clears bgSaveTraceThread on exit. If no line was ever queued the thread was never started
     * and this returns at once, leaving finishProcess to the caller alone.
     */
    void waitForBgSaveTraceThreadToComplete() {
        bgAllDataSent = true;

        System.out.println("Start - Waiting for bg thread to complete");

        while (bgSaveTraceThread != null) {
            Thread thread = bgSaveTraceThread;
            if (thread != null && thread.isAlive()) {
                try {
                    thread.join(500);
                    System.out.println("Waiting for bg thread to complete");
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Clearing the reference is the stop signal that saveTraceBgTask checks each loop; the
     * interrupt then cuts short a poll in progress. With no thread running it only sets the field
     * to null.
     */
    void stopBgSaveTraceThread() {
        Thread thread = bgSaveTraceThread;
        bgSaveTraceThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }


    /**
     * Interrupts any previous thread, resets the completion and error signals, and starts a daemon
     * thread so it cannot keep the JVM alive. A Throwable from the task is stored for the parsing
     * thread before closeWorkerPool runs, and the thread clears its own reference last, which is
     * what waitForBgSaveTraceThreadToComplete waits for.
     */
    void startBgSaveTraceThread() {
        if (bgSaveTraceThread != null) {
            bgSaveTraceThread.interrupt();
        }
        bgAllDataSent = false;
        bgInError = false;
        bgException = null;
        bgSaveTraceThread = new Thread() {
            public void run() {
                try {
                    bgInError = false;
                    saveTraceBgTask();
                } catch (Throwable e) {
                    bgException = e;
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                    bgInError = true;
                } finally {
                    closeWorkerPool();
                }

                if (bgSaveTraceThread != null) {
                    bgSaveTraceThread = null;
                }
            }
        };
        bgSaveTraceThread.setDaemon(true);
        bgSaveTraceThread.start();
    }

    /**
     * Loops until told to stop, until progress is missing or cancelled, or until a 300 ms poll
     * comes back empty after bgAllDataSent is set. Only that last exit closes the run, sending the
     * final time tick and calling finishProcess. An empty poll before then prints a waiting
     * message, and an interrupt from stopBgSaveTraceThread ends the poll so the loop sees the null
     * reference.
     */
    void saveTraceBgTask() {
        for (; ; ) {
            try {
                if (bgSaveTraceThread == null) {
                    break;
                }
                if (progressTracker == null || progressTracker.isCancelled()) {
                    break;
                }
                long startTime = System.currentTimeMillis();

                SmTraceLine traceLine = queue.poll(300, TimeUnit.MILLISECONDS);

                saveBgTaskWaitTime += (System.currentTimeMillis() - startTime);

                if (traceLine == null) {
                    if (bgAllDataSent) {
                        checkTimeTickAtEndOfFile();
                        finishProcess();
                        System.out.println("Detected in db task - that all complete");
                        break;
                    } else {
                        System.out.println("No traceLine in queue - bg thread - waiting ");
                    }
                } else {
                    processTraceLine(traceLine);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Copies the line into a new database row and commits each row on its own. With useCompress
     * on, values longer than 20 characters are compressed into zipValueMap and removed from the
     * map getValueMap returned; a 25-character value is stored compressed while a 20-character one
     * stays as text.
     */
    void saveTraceLineInLine(SmTraceLine traceLine) {
        Date timeStamp = traceLine.getTimestamp();
        String pid = traceLine.getPid();
        String tid = traceLine.getTid();
        File file = traceLine.getTraceLineFile();
        long lineNum = traceLine.getTraceLineSeqNum();
        HashMap<String, String> valueMap = traceLine.getValueMap();

        HashMap<String, byte[]> zipValueMap = new HashMap<String, byte[]>();
        if (useCompress) {
            HashSet<String> removeKeys = new HashSet<String>();
            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value.length() > 20) {
                    byte[] zipData = Utils.compressValue(value);
                    zipValueMap.put(key, zipData);
                    removeKeys.add(key);
                }
            }
            for (String key : removeKeys) {
                valueMap.remove(key);
            }
        }

        SaveFile saveFile = getSaveFileViaFile(file);

        TraceDataDBConnection db = getRdb();
        DbTraceLine saveTraceLine = db.getDbTraceLineFactory().newRow();
        numSavedRecords++;

        saveTraceLine.setTraceTime(timeStamp);
        saveTraceLine.setPid(pid);
        saveTraceLine.setTid(tid);
        saveTraceLine.setFileId(saveFile.fileId);
        saveTraceLine.setLineNum(lineNum);
        saveTraceLine.setValueMap(valueMap);
        saveTraceLine.setZipValueMap(zipValueMap);

        saveTraceLine.save();
        db.commit();
    }


    /**
     * Replays stored rows in the order the statement returns them, rebuilding each as an
     * SmTraceLine with only the format, timestamp and value map set. Progress counts rows against
     * numSavedRecords. After the last row it sends the final tick, calls finishProcess and prints
     * the reports; the finally block stops any background thread.
     */
    void processTraceFileFromDb() {
        TraceDataDBConnection db = getRdb();
        TraceLogReader traceLineReader = traceData.getTraceLogReader();
        DbTraceLineStmt stmt = db.getDbTraceLineFactory().newStmt();

        progressTracker.setProgressLimit(numSavedRecords);
        setMonitorValue(0);
        progressTracker.start();

        int monUpdateCounter = 0;
        nextStatusUpdateTime = 0;

        try {
            for (DbTraceLine dbline : stmt.execute()) {
                if (progressTracker.isCancelled()) {
                    return;
                }
                SmTraceLine traceLine = new SmTraceLine();
                traceLine.setFmt(traceLineReader.getFmt());

                Date timeStamp = dbline.getTraceTimeAsDate();
                HashMap<String, String> valueMap = dbline.getValueMap();
                traceLine.setTimestamp(timeStamp);
                traceLine.setValueMap(valueMap);

                processTraceLine(traceLine);
                monUpdateCounter++;
                // we only do timing check every 500 lines - or every 1 seconds
                if (monUpdateCounter % 500 == 0 || nextStatusUpdateTime < System.currentTimeMillis()) {
                    // The counter is never reset here, so the modulo fires at rows 500, 1000, 1500
                    // and so on, and the row count itself is the progress value.
                    setMonitorValue(monUpdateCounter);
                    setTrackerMessage(traceLine);
                    nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
                }

            }
            checkTimeTickAtEndOfFile();
            finishProcess();

            printReports();

        } catch (RuntimeException e) {
            Utils.logException(e);
            throw e;
        } catch (Error e) {
            Utils.logException(e);
            throw e;
        } catch (Throwable e) {
            Utils.logException(e);
            throw new RuntimeException(e);
        } finally {
            this.stopBgSaveTraceThread();
            boolean complete = this.isDataExtractComplete();
        }

    }

    /**
     * Fetched once per run; initProcess clears the cache.
     */
    CountCalculator getLineCounter() {
        if (lineCounter == null) {
            lineCounter = this.getCounter("LineCount_Count");
        }
        return lineCounter;
    }


    /**
     * Uses the line counter's tick state to find gaps between this line and the previous one. When
     * there is a gap it steps a timestamp from the counter's last tick end toward this line's
     * time, calling mainCheckTimeTick at each step so every counter records the empty ticks, then
     * ticks to this line's own time and records it as the previous line.
     */
    public void checkTraceTimeTick(SmTraceLine traceLine) {
        long endTimestamp = traceLine.getTimestamp().getTime();

        CountCalculator calc = getLineCounter();

        long firstTimeDiff = calc.getTimeTickDiff(endTimestamp);
        if (firstTimeDiff == 0) {
            // as the line counter has the same time as the current time - the main update code will not be called
            // - we call the update scan and set the status line here.
            if (nextStatusUpdateTime < System.currentTimeMillis()) {
                setTrackerMessage(traceLine);
                nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
            }
        }
        if (firstTimeDiff > 0) {
            if (lastLine != null) {
                // A 3,600,000 ms gap with a 10,000 ms tick gives 360 blank entries, which exceeds
                // 300 and makes the user confirm before the run continues.
                long numEntriesToInsert = firstTimeDiff / calc.getTickLength();
                if (numEntriesToInsert > 300) {
                    String msg = "There is a large gap in the trace data from : " +
                            format.format(lastLine.getTimestamp()) +
                            " for " + Utils.convertMilliToHuman(firstTimeDiff) + "\n";
                    msg += "that would result in needing to add " + numEntriesToInsert + " blank entries\n";
                    msg += "\nDo you want to continue this run, or fix the log files? ";
                    progressTracker.askIfWantToContinueRun(msg);
                    // If the user declines, the method returns before this line is ticked or
                    // recorded as the previous line.
                    if (progressTracker.isCancelled()){
                        return;
                    }
                }

                // Switches memory sampling to every 1000 calls while blank entries are inserted.
                setSkippingMissingTraceData(true);
                long stepTimestamp = calc.getEndTimeTick();
                nextStatusUpdateTime = 0;
                // Stops when the counter reports no difference left to the line's time or the
                // stepped timestamp reaches it; the difference is recomputed from the counter
                // after every step.
                for (long timeDiff = firstTimeDiff;
                     timeDiff > 0 && stepTimestamp < endTimestamp;
                ) {
                    if (progressTracker.isCancelled()){
                        return;
                    }

                    if (nextStatusUpdateTime < System.currentTimeMillis()) {
                        String fileName = traceLine.getTraceLineFile() == null ? "" : traceLine.getTraceLineFile().getName();
                        String statusLine = format.format(new Date(stepTimestamp));
                        if (numEntriesToInsert > 300) {
                            long remainingEntriesToInsert = timeDiff / calc.getTickLength();
                            String warning = "Adding " + remainingEntriesToInsert + " blank entries - ";
                            warning += "gap in trace data from: " +
                                    format.format(lastLine.getTimestamp()) +
                                    " for " + Utils.convertMilliToHuman(firstTimeDiff);
                            progressTracker.setCurrentItemName(fileName, statusLine, warning);
                            nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
                        } else {
                            progressTracker.setCurrentItemName(fileName, statusLine);
                            nextStatusUpdateTime = System.currentTimeMillis() + ONE_SEC_IN_MS;
                        }
                    }

                    mainCheckTimeTick(stepTimestamp);

                    timeDiff = calc.getTimeTickDiff(endTimestamp);

                    // Steps are a fifth of the report time step: with a 10,000 ms step each pass
                    // advances 2,000 ms, so a 60,000 ms gap takes up to 30 passes.
                    long incTime = getTraceData().getTimeStepTime() / 5;
                    stepTimestamp += incTime;

                    // Checks run inside the loop because a long gap can create many entries before
                    // the next line arrives.
                    checkFreeMemory();
                    checkStorage();
                }
                setSkippingMissingTraceData(false);
                nextStatusUpdateTime = 0;
            }
        }
        mainCheckTimeTick(endTimestamp);
        lastLine = traceLine;
    }

    /**
     * Calls runMainCheckTimeTick directly, bypassing mainCheckTimeTick's repeat and window checks,
     * so every item sees the last timestamp again; while no line has been recorded it does
     * nothing.
     */
    void checkTimeTickAtEndOfFile() {
        if (lastLine != null) {
            long endTimestamp = lastLine.getTimestamp().getTime();
            runMainCheckTimeTick(endTimestamp);
        }
    }


    /*
     * Keeps track of the current time tick range, so that a timestamp that was already
     * checked, or that falls before the end of the current tick, short circuits the
     * check of every item.
     */
    void mainCheckTimeTick(long timestamp) {
        // The old mode sends every timestamp straight to every item with no window check.
        if (Config.isRunOldCheckTimeTick()) {
            runMainCheckTimeTick(timestamp);
        } else {

            // A repeat of the previous timestamp, common when many lines share one time, skips the
            // fan-out entirely.
            if (currentCheckTimeStamp == timestamp) {
                return;
            }
            currentCheckTimeStamp = timestamp;

            // A timestamp still inside the current tick window needs no new tick.
            if (timestamp < currentCheckEndTickTime) {
                return;
            }

            // From -1, adding a selection start of S gives S - 1; the while loop then adds tick
            // lengths until the end reaches the timestamp. With S as 0, a 10,000 ms tick and a
            // timestamp of 25,000, the end moves -1, 9,999, 19,999, 29,999.
            if (currentCheckEndTickTime == -1) {
                Date startTimeAsDate = this.getTraceData().getSelectStartTime();
                this.currentCheckEndTickTime += startTimeAsDate.getTime();
            }

            while (timestamp > currentCheckEndTickTime) {
                this.currentCheckEndTickTime += this.getTraceData().getTimeTickLength();
            }
            runMainCheckTimeTick(timestamp);
        }
    }

    /**
     * Sends the timestamp to counters, then trace items, then nested items, all taken from the
     * main group.
     */
    void runMainCheckTimeTick(long timestamp) {
        for (CountCalculator item : getCounterList()) {
            item.mainCheckTimeTick(timestamp);
        }
        for (TraceItem item : getTraceItemList()) {
            item.mainCheckTimeTick(timestamp);
        }
        for (NestedTraceItem item : getNestedTraceItemList()) {
            item.mainCheckTimeTick(timestamp);
        }
    }

     void setSkippingMissingTraceData(boolean skippingMissingTraceData) {
        this.skippingMissingTraceData = skippingMissingTraceData;
    }
    boolean isSkippingMissingTraceData() {
        return skippingMissingTraceData;
    }


    /**
     * -1 is treated as missing, whether it was the default or the stored value, and raises an
     * error naming the property.
     */
    Date buildDate(String tag, long defaultVal) {
        long dateVal = this.getTraceItemProperties().getPropertyAsLong(tag, defaultVal);
        if (dateVal == -1) {
            throw new RuntimeException("Unable to find date " + tag);
        }
        return new Date(dateVal);
    }


    /**
     * Both bounds are inclusive and a null bound leaves that side open; a line stamped exactly at
     * the end time is kept.
     */
    boolean isWithinSelectionTime(SmTraceLine traceLine) {
        Date timeStamp = traceLine.getTimestamp();

        Date startTime = traceData.getSelectStartTime();
        Date endTime = traceData.getSelectEndTime();

        if (startTime != null && timeStamp.before(startTime)) {
            return false;
        }
        if (endTime != null && timeStamp.after(endTime)) {
            return false;
        }
        return true;
    }

    /**
     * Restart detection and the millisecond flag apply to every line, even outside the selection
     * window. Lines inside the window go to the thread file, then the time tick, then every trace
     * item; a cancel during gap filling keeps the line from reaching the items. Memory and storage
     * checks run for every line that is not cut short by a cancel.
     */
    void processTraceLine(SmTraceLine traceLine) {
        this.checkForLogRestart(traceLine);

        if (isFirstLine) {
            this.setHasMilliSecTime(traceLine.hasMilliSecTime());
            isFirstLine = false;
        }

        if (isWithinSelectionTime(traceLine)) {

            writeToThreadFile(traceLine);

            checkTraceTimeTick(traceLine);
            if (progressTracker.isCancelled()) {
                return;
            }

            for (TraceItem item : getTraceItemList()) {
                item.addLine(traceLine);
            }
        }
        checkFreeMemory();
        checkStorage();
    }


    /**
     * Empty; called from the background thread's finally block after the task ends.
     */
    void closeWorkerPool() {
    }

    SmTraceLine getCurrentTraceLine() {
        return currentTraceLine;
    }

    /**
     * On first use creates poolSize workers and deals trace items round robin, so with five items
     * and two workers, items 0, 2 and 4 go to worker 0 and items 1 and 3 to worker 1. For each
     * line it sets the busy count to the pool size, hands the line to every worker and waits on
     * this object.
     */
    synchronized void processTraceLineParallel3(SmTraceLine traceLine) {

        currentTraceLine = traceLine;
        ownerThread = Thread.currentThread();

        if (traceItemWorkerPool.size() == 0) {
            for (int i = 0; i < poolSize; i++) {
                TraceItemQueueThread worker = new TraceItemQueueThread(this);
                traceItemWorkerPool.add(worker);
            }
            int i = 0;
            for (TraceItem item : getTraceItemList()) {
                int idx = i++ % poolSize;
                traceItemWorkerPool.get(idx).localQueue.add(item);
            }

            for (i = 0; i < poolSize; i++) {
                TraceItemQueueThread worker = traceItemWorkerPool.get(i);
                worker.setDaemon(true);
                worker.start();
            }
        }

        workerCounter = traceItemWorkerPool.size();
        for (int i = 0; i < poolSize; i++) {
            TraceItemQueueThread worker = traceItemWorkerPool.get(i);
            worker.setTraceLine(traceLine);
        }

        try {
            // The wait is released by the interrupt that decWorkerCounter sends when the last
            // worker finishes, so the caught exception is the normal way out.
            wait();
        } catch (InterruptedException e) {
        }
    }

    int getWorkerCounter() {
        return workerCounter;
    }
    synchronized void incWorkerCounter() {
        workerCounter++;
    }

    /**
     * Reads the field once so a change between the null check and the countdown cannot matter.
     */
    void decLatch() {
        CountDownLatch latch = traceItemCountDownLatch;
        if (latch != null) {
            latch.countDown();
        }
    }
    /**
     * Interrupting the owner is what releases the wait in processTraceLineParallel3; no notify is
     * used.
     */
    synchronized void decWorkerCounter() {
        workerCounter--;
        if (workerCounter == 0) {
            ownerThread.interrupt();
        }
    }

    /**
     * Only logs at debug level, listing each trace item and each kind of calculator in the main
     * group.
     */
    void dump() {
        if (!logger.isDebugEnabled()) {
            return;
        }
        logger.debug("");
        logger.debug("Trace Items");
        for (TraceItem item : getTraceItemList()) {
            logger.debug(item.toString());
        }
        logger.debug("");
        logger.debug("Plain Counters");
        for (CountCalculator calc : getCounterList()) {
            logger.debug("Plain: " + calc.toString());
        }
        logger.debug("");
        logger.debug("Trans Counters");
        for (AvTransTimeCalculator calc : getTransCalculatorList()) {
            logger.debug("Trans : " + calc.toString());
        }
        logger.debug("");
        logger.debug("SrcLine Counters");
        for (SrcFileLineTimeCalculator calc : getSrcFileLineCalculatorList()) {
            logger.debug("SrcLine: " + calc.toString());
        }
    }

    /**
     * Does nothing unless memory tracing is configured, and then samples only every 100000th call.
     * Available memory is unallocated heap plus free heap: with max 1,000M, total 800M and free
     * 50M, 250M is available. Below 10M it throws to stop the run; below 30M the first time it
     * warns and asks items to limit memory use.
     */
    void checkFreeMemory() {

        if (!Config.isRunTraceMemory()) {
            return;
        }

        freeMemCheckCount++;
        long checkBlock = 100000L;
        if (isSkippingMissingTraceData()) {
            checkBlock = 1000L;
        }
        if (freeMemCheckCount % checkBlock != 0) {
            return;
        }
        long freeMemory = Runtime.getRuntime().freeMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long maxMemory = Runtime.getRuntime().maxMemory();
        long unallocatedMemory = maxMemory - totalMemory;
        long availMemory = unallocatedMemory + freeMemory;
        System.out.println(" Checking Memory: " +
                "free:" + freeMemory / FREEMEM_Meg + "M " +
                "avail: " + availMemory / FREEMEM_Meg + "M  " +
                "total:" + totalMemory / FREEMEM_Meg + " " +
                "max:" + maxMemory / FREEMEM_Meg + "M " +
                "(stepcount:" + freeMemCheckCount + ")"
        );
        dump();
        if (availMemory < FREEMEM_Error) {
            String msg = "Free memory is less than : " + FREEMEM_Error / FREEMEM_Meg + "M";
            System.out.println(msg);
            throw new RuntimeException(msg);
        }
        if (!limitMemoryUsage && availMemory < FREEMEM_Warn) {
            System.out.println("Free memory is less than : " + FREEMEM_Warn / FREEMEM_Meg + "M");
        }
        if (!limitMemoryUsage && availMemory < FREEMEM_Warn) {
            System.out.println(" Memory: " +
                    "free:" + freeMemory / FREEMEM_Meg + "M " +
                    "avail: " + availMemory / FREEMEM_Meg + "M  " +
                    "total:" + totalMemory / FREEMEM_Meg + " " +
                    "max:" + maxMemory / FREEMEM_Meg + "M " +
                    "(stepcount:" + freeMemCheckCount + ")"
            );

            limitMemoryUsage();
        }
    }

    /**
     * Sets the flag first so checkFreeMemory does not repeat this, then asks each trace item to
     * reduce its memory use.
     */
    void limitMemoryUsage() {
        this.limitMemoryUsage = true;
        for (TraceItem item : getTraceItemList()) {
            item.limitMemoryUsage();
        }
    }


    /**
     * The thread group picks the ThreadInfo for the line and that object records it.
     */
    void writeToThreadFile(SmTraceLine traceLine) {

        ThreadInfo threadInfo = getThreadGroup().getForLine(traceLine);
        threadInfo.addLine(traceLine);
    }

    /**
     * Built once per run over the main group item; initProcess sets the field back to null.
     */
    ThreadInfoGroup getThreadGroup() {
        if (threadGroup == null) {
            threadGroup = new ThreadInfoGroup(this.getMainGroupItem());
        }
        return threadGroup;
    }

    public RuntimeProperties getTraceItemProperties() {
        return this.getTraceData().getTraceItemProperties();
    }

    /**
     * Copies the bundled properties for the current trace item name to the configured report
     * properties file.
     */
    public void copyReportPropeties() {
        File rptFile = traceData.getReportPropertiesFile();
        copyReportPropeties(rptFile);
    }

    /**
     * Reads the resource conf/<trace item name> line by line and writes it to rptFile, replacing
     * an existing file; any failure is rethrown as a RuntimeException.
     */
    public void copyReportPropeties(File rptFile) {
        try {
            BufferedReader in = GuiUtil.needResource("conf/" + this.traceData.getTraceItemName());
            if (rptFile.exists()) {
                rptFile.delete();
            }
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(rptFile)));
            String line;
            while ((line = in.readLine()) != null) {
                out.println(line);
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Switches the progress bar to indeterminate, since report generation has no byte count, then
     * writes the PDF before the text report.
     */
    public void printReports() {
        this.setMonitorIndeterminate(true);
        this.setMonitorProgressBarMessage("Generating Reports");
        printPDFReport();
        printTextReports();
    }

    /**
     * buildReportPrefix("X") gives Report_X, and buildReportItem of that with "Y" gives
     * Report_X_Y.
     */
    String buildReportPrefix(String report) {
        return "Report_" + report;
    }

    String buildReportItem(String prefix, String item) {
        return prefix + "_" + item;
    }

    /**
     * Overwrites the text report each time; failures are rethrown, while the PDF path only prints
     * them.
     */
    void printTextReports() {
        File rptFile = traceData.getTextTimesLogFile();

        try {
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(rptFile, false)));
            ReportWriter rw = new TextReportWriter(writer);

            printReportHeader(rw);

            printReport(rw);

            rw.save();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Opens the PDF writer before writing the header; printReport saves it. A failure is printed
     * and otherwise ignored, so the text report is still attempted.
     */
    void printPDFReport() {
        File rptFile = traceData.getPDFReportFile();
        File rptImageDir = traceData.getOrCreateReportImageDir();

        PdfWriter writer = null;
        try {
            ReportWriter rw = new PdfReportWriter(rptFile, rptImageDir);
            rw.open();

            printReportHeader(rw);

            printReport(rw);

        } catch (Exception e) {
            e.printStackTrace();  // to log System.err
        }
    }

    /**
     * Writes a title page with notes, the trace file names and build information, then starts a
     * new page. The running header and footer are set only after the title page, and a null or
     * empty user note is written as an empty line.
     */
    void printReportHeader(ReportWriter rw) {
        String header = getReportHeader();
        rw.addTitlePage(header, "", "");
        rw.addLine(" ");

        String userNote = traceData.getUserNote();
        if (Utils.isNullOrZeroLen(userNote)) {
            userNote = "";
        }

        Font font = rw.getFont(Font.BOLD, ReportWriter.FontSize.FONT_NormalPlus);
        Font normalFont = rw.getFont(Font.NORMAL, ReportWriter.FontSize.FONT_Normal);
        rw.addLine("Notes:", font);
        rw.addLine(" ");
        rw.startIndent();
        rw.addLine(userNote, normalFont);
        rw.endIndent();
        rw.endSection();

        rw.addLine(" ");

        font = rw.getFont(Font.BOLD, ReportWriter.FontSize.FONT_NormalPlus);
        rw.addLine("Trace Files:", font);
        rw.addLine(" ");

        rw.addLine("The following trace files were used to generate this report: ", normalFont);
        rw.addLine(" ");
        rw.startList(false);
        for (File file : traceData.getTraceFiles()) {
            rw.addLine("   " + file.getName(), normalFont);
        }
        rw.endList();
        rw.addLine(" ");
        rw.addLine("Generated using Example Corp Siteminder Support Tool: SMPolicyTraceAnalysis : ");
        rw.addLine("Version : " + GuiUtil.getBuildTag());
        rw.addLine("Report Generated on : " + new Date().toString());
        rw.addLine(" ");
        rw.newPage();

        rw.setHeader(header);
        rw.setFooter("Report Generated : " + new Date().toString());

    }

    /**
     * Chapters come in a fixed order: transaction reports with optional child reports, count item
     * reports, the numbered ChartList groups, and finally long transactions on landscape A4 pages,
     * after which the writer is saved.
     */
    void printReport(ReportWriter rw) {

        String name;
        String chartName;
        CountCalculator calc;
        SrcFileLineTimeCalculator srcCalc;

        GroupTraceItem context = getMainGroupItem();

        List<String> transChartList = this.getTraceItemProperties().getPropertyAsStringList("ActiveTransCountItems", "");
        for (String seriesName : transChartList) {
            printTransReport(rw, seriesName, context);
            String reportTag = "ChildReportType";
            String enableKey = buildGenericKey("TransItem", seriesName, reportTag);
            // A child report is enabled by the mere presence of
            // TransItem_<series>_ChildReportType, whatever its value.
            boolean enable = this.getTraceItemProperties().getProperty(enableKey, null) != null;
            if (enable) {
                printChildTransReport(rw, seriesName);
            }
        }


        List<String> countList = this.getTraceItemProperties().getPropertyAsStringList("ActiveCountItems", "");
        for (String seriesName : countList) {
            calc = getCounter(seriesName);
            name = calc.getName();
            if (!calc.isReportEnabled()) {
                continue;
            }
            setMonitorMessage("Generating Graph CountItem " + name);
            rw.startChapter("CountItem Report : " + name);
            rw.addLine(" ");
            generateGraphReport(rw, name, context);

            srcCalc = getSrcFileLineCalculator(name);
            srcCalc.appendToReport(rw);

            rw.endChapter();
            rw.newPage();
        }

        // Groups are read as ChartList, ChartList_1, ChartList_2 and so on until a _Title property
        // is missing. A disabled group is skipped by continue, which in a do/while still tests the
        // condition and so moves on to the next index.
        int counter = 0;
        String prefix = "ChartList";
        do {
            chartName = buildChartListPrefix(prefix, counter++);
            String title = this.getTraceItemProperties().getProperty(chartName + "_Title", null);
            if (title == null) {
                break;
            }
            boolean enabled = this.getTraceItemProperties().getPropertyAsBoolean(chartName + "_ReportEnabled", true);
            if (!enabled) {
                continue;
            }
            List<String> chartList = this.getTraceItemProperties().getPropertyAsStringList(chartName, "");
            rw.startChapter(title);
            for (String graphName : chartList) {
                setMonitorMessage("Generating Chart " + graphName);
                generateGraphReport(rw, graphName, context);
                rw.newPage();
            }
            rw.endChapter();
        } while (true);


        // dump out the long transactions
        rw.setPageSize(PageSize.A4.rotate());
        rw.newPage();
        rw.addLine(" ");
        transChartList = this.getTraceItemProperties().getPropertyAsStringList("ActiveTransCountItems", "");
        for (String seriesName : transChartList) {
            setMonitorMessage("Reporting Long Transactions" + seriesName);
            AvTransTimeCalculator transCalc = getTransCalculator(seriesName);
            transCalc.appendLongTransToReport(rw);
        }

        rw.save();

    }

    /**
     * Draws a transaction report for every child key under the parent, using the parent's
     * calculator name inside each child group and titling it "<parent> <child>".
     */
    void printChildTransReport(ReportWriter rw, String parentName) {
        String childSubListName = TimeTraceItem_Abstract.getChildTransSubListName(parentName);
        NestedTraceItem context = getNestedTraceItem(childSubListName);

        ArrayList<String> subNames = new ArrayList<String>();
        subNames.addAll(context.getNestedTraceItemKeys());

        for (String seriesName : subNames) {
            NestedTraceItem childContext = context.getNestedTraceItem(seriesName);
            String displayName = parentName + " " +  seriesName;

            printTransReport(rw, parentName, displayName, childContext);
        }
    }

    void printTransReport(ReportWriter rw, String seriesName, GroupTraceItem context) {
        printTransReport(rw, seriesName, seriesName, context);
    }

    /**
     * Skips everything when the calculator's report is disabled. Optional sections follow a fixed
     * order, each enabled by a TransItem_<series>_<tag> boolean; TransItem_Auth_Concurrent set
     * true adds the chart Concurrent_Auth drawn from this context. Lock detect adds three pages:
     * the per-key chart, the source-line table and the throughput chart.
     */
    void printTransReport(ReportWriter rw, String seriesName, String displayName, GroupTraceItem context) {
        AvTransTimeCalculator calc = context.getTransCalculator(seriesName);
        String name = calc.getName();
        if (!calc.isReportEnabled()) {
            return;
        }
        setMonitorMessage("Generating Graph TransItem " + displayName);
        rw.startChapter("Transaction Report : " + displayName);
        rw.addLine(" ");
        calc.appendToReport(rw);

        SrcFileLineTimeCalculator srcCalc = context.getSrcFileLineCalculator(name);
        srcCalc.appendToReport(rw);

        String enableLockDetectKey = buildGenericKey("TransItem", seriesName, "LockDetect");
        boolean enableLockDetect = this.getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
        if (enableLockDetect) {
            // The ordered key list is null when lock detection is globally off or has no data;
            // generateLockDetectReport2 checks those same conditions and writes a message before
            // it would use the list.
            ArrayList<String> subList = getLockDetectOrderedGraphKeyList("LockDetect", seriesName);
            SrcFileLineTimeCalculator lockDetectSrcCalc = context.getSrcFileLineCalculator("LockDetect_" + name);
            rw.newPage();
            generateLockDetectReport2(rw, "LockDetect", seriesName, subList, context);
            rw.newPage();
            lockDetectSrcCalc.appendLockDetectSrcFileToReport(rw, subList);
            rw.newPage();
            generateLockDetectReport2(rw, "LockDetect_Throughput", seriesName, subList, context);
        }

        if (calc.isPrintSuccessSubGraph()) {
            AvTransTimeCalculator succesCalc = context.getTransCalculator(seriesName + "_Success");
            succesCalc.appendToReport(rw);
        }
        if (calc.isPrintFailedSubGraph()) {
            AvTransTimeCalculator failedCalc = context.getTransCalculator(seriesName + "_Fail");
            failedCalc.appendToReport(rw);
        }

        String reportTag, enableKey;
        boolean enable;
        String chartName;

        reportTag = "Concurrent";
        enableKey = buildGenericKey("TransItem", seriesName, reportTag);
        enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
        if (enable) {
            chartName = reportTag + "_" + seriesName;
            rw.newPage();
            generateGraphReport(rw, chartName, context);
        }

        reportTag = "StartAndEnd";
        enableKey = buildGenericKey("TransItem", seriesName, reportTag);
        enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
        if (enable) {
            chartName = reportTag + "_" + seriesName;
            rw.newPage();
            generateGraphReport(rw, chartName, context);
        }

        reportTag = "StartAndEndDelta";
        enableKey = buildGenericKey("TransItem", seriesName, reportTag);
        enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
        if (enable) {
            chartName = reportTag + "_" + seriesName;
            rw.newPage();
            generateGraphReport(rw, chartName, context);
        }

        reportTag = "AccumOpenTransTime";
        enableKey = buildGenericKey("TransItem", seriesName, reportTag);
        enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
        if (enable) {
            chartName = reportTag + "_" + seriesName;
            rw.newPage();
            generateGraphReport(rw, chartName, context);
        }

        reportTag = "AvTransTimeOverTime";
        enableKey = buildGenericKey("TransItem", seriesName, reportTag);
        enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
        if (enable) {
            chartName = reportTag + "_" + seriesName;
            rw.newPage();
            generateGraphReport(rw, chartName, context);
        }

        rw.endChapter();
        rw.newPage();
    }

    /**
     * Same chapters as printReport but with transaction reports written inline against the main
     * group, and child reports enabled by the boolean TransItem_<series>_ChildReport instead of
     * the presence of ChildReportType.
     */
    void XprintReport(ReportWriter rw) {

        String name;
        String chartName;
        AvTransTimeCalculator calc;
        CountCalculator calc3;
        SrcFileLineTimeCalculator srcCalc;

        GroupTraceItem context = getMainGroupItem();

        List<String> transChartList = this.getTraceItemProperties().getPropertyAsStringList("ActiveTransCountItems", "");
        for (String seriesName : transChartList) {
            calc = getTransCalculator(seriesName);
            name = calc.getName();
            if (!calc.isReportEnabled()) {
                continue;
            }
            setMonitorMessage("Generating Graph TransItem " + name);
            rw.startChapter("Transaction Report : " + name);
            rw.addLine(" ");
            calc.appendToReport(rw);

            srcCalc = getSrcFileLineCalculator(name);
            srcCalc.appendToReport(rw);

            String enableLockDetectKey = buildGenericKey("TransItem", seriesName, "LockDetect");
            boolean enableLockDetect = this.getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
            if (enableLockDetect) {
                ArrayList<String> subList = getLockDetectOrderedGraphKeyList("LockDetect", seriesName);
                SrcFileLineTimeCalculator lockDetectSrcCalc = getSrcFileLineCalculator("LockDetect_" + name);
                rw.newPage();
                generateLockDetectReport2(rw, "LockDetect", seriesName, subList);
                rw.newPage();
                lockDetectSrcCalc.appendLockDetectSrcFileToReport(rw, subList);
                rw.newPage();
                generateLockDetectReport2(rw, "LockDetect_Throughput", seriesName, subList);
            }

            if (calc.isPrintSuccessSubGraph()) {
                AvTransTimeCalculator succesCalc = getTransCalculator(seriesName + "_Success");
                succesCalc.appendToReport(rw);
            }
            if (calc.isPrintFailedSubGraph()) {
                AvTransTimeCalculator failedCalc = getTransCalculator(seriesName + "_Fail");
                failedCalc.appendToReport(rw);
            }

            String reportTag, enableKey;
            boolean enable;

            reportTag = "Concurrent";
            enableKey = buildGenericKey("TransItem", seriesName, reportTag);
            enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
            if (enable) {
                chartName = reportTag + "_" + seriesName;
                rw.newPage();
                generateGraphReport(rw, chartName, context);
            }

            reportTag = "StartAndEnd";
            enableKey = buildGenericKey("TransItem", seriesName, reportTag);
            enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
            if (enable) {
                chartName = reportTag + "_" + seriesName;
                rw.newPage();
                generateGraphReport(rw, chartName, context);
            }

            reportTag = "StartAndEndDelta";
            enableKey = buildGenericKey("TransItem", seriesName, reportTag);
            enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
            if (enable) {
                chartName = reportTag + "_" + seriesName;
                rw.newPage();
                generateGraphReport(rw, chartName, context);
            }

            reportTag = "AccumOpenTransTime";
            enableKey = buildGenericKey("TransItem", seriesName, reportTag);
            enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
            if (enable) {
                chartName = reportTag + "_" + seriesName;
                rw.newPage();
                generateGraphReport(rw, chartName, context);
            }

            reportTag = "AvTransTimeOverTime";
            enableKey = buildGenericKey("TransItem", seriesName, reportTag);
            enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
            if (enable) {
                chartName = reportTag + "_" + seriesName;
                rw.newPage();
                generateGraphReport(rw, chartName, context);
            }

            rw.endChapter();
            rw.newPage();


            reportTag = "ChildReport";
            enableKey = buildGenericKey("TransItem", seriesName, reportTag);
            enable = this.getTraceItemProperties().getPropertyAsBoolean(enableKey, false);
            if (enable) {
                printChildTransReport(rw, seriesName);
            }
        }

        List<String> countList = this.getTraceItemProperties().getPropertyAsStringList("ActiveCountItems", "");
        for (String seriesName : countList) {
            calc3 = getCounter(seriesName);
            name = calc3.getName();
            if (!calc3.isReportEnabled()) {
                continue;
            }
            setMonitorMessage("Generating Graph CountItem " + name);
            rw.startChapter("CountItem Report : " + name);
            rw.addLine(" ");
            generateGraphReport(rw, name, context);

            srcCalc = getSrcFileLineCalculator(name);
            srcCalc.appendToReport(rw);

            rw.endChapter();
            rw.newPage();
        }

        int counter = 0;
        String prefix = "ChartList";
        do {
            chartName = buildChartListPrefix(prefix, counter++);
            String title = this.getTraceItemProperties().getProperty(chartName + "_Title", null);
            if (title == null) {
                break;
            }
            boolean enabled = this.getTraceItemProperties().getPropertyAsBoolean(chartName + "_ReportEnabled", true);
            if (!enabled) {
                continue;
            }
            List<String> chartList = this.getTraceItemProperties().getPropertyAsStringList(chartName, "");
            rw.startChapter(title);
            for (String graphName : chartList) {
                setMonitorMessage("Generating Chart " + graphName);
                generateGraphReport(rw, graphName, context);
                rw.newPage();
            }
            rw.endChapter();
        } while (true);


        // dump out the long transactions
        rw.setPageSize(PageSize.A4.rotate());
        rw.newPage();
        rw.addLine(" ");
        transChartList = this.getTraceItemProperties().getPropertyAsStringList("ActiveTransCountItems", "");
        for (String seriesName : transChartList) {
            setMonitorMessage("Reporting Long Transactions" + seriesName);
            calc = getTransCalculator(seriesName);
            calc.appendLongTransToReport(rw);
        }

        rw.save();

    }

    /**
     * Index 0 gives the bare name and others add a suffix: ChartList, ChartList_1, ChartList_2.
     */
    String buildChartListPrefix(String baseName, int idx) {
        if (idx == 0) {
            return baseName;
        }
        return baseName + "_" + Integer.toString(idx);
    }

    /**
     * ("LockDetect", "Auth") gives Chart_LockDetect_Auth through SmPolicyTraceMain.buildChartKey.
     */
    public static String buildChartBaseKey(String baseName, String name) {
        String key = baseName + "_" + name;
        return SmPolicyTraceMain.buildChartKey(key);
    }

    /**
     * ("TransItem", "Auth", "Concurrent") gives TransItem_Auth_Concurrent.
     */
    public static String buildGenericKey(String baseName, String name, String attribute) {
        return baseName + "_" + name + "_" + attribute;
    }

    /**
     * "LockDetect" gives Global_LockDetect_ReportEnabled.
     */
    public static String buildGlobalKey(String attribute) {
        return "Global" + "_" + attribute  + "_ReportEnabled";
    }


    /**
     * Draws one chart per key in the series' lock detect sublist, returning at once when it is
     * empty. Keys are sorted as in getLockDetectOrderedGraphKeyList and drawing stops once the
     * count passes MaxPlotCount, where -1 means no limit.
     */
    void generateLockDetectReport(ReportWriter writer, String baseName, String seriesName) {
        String chartKey = buildChartBaseKey(baseName, seriesName);

        String lockSubList = TimeTraceItem_Abstract.getLockDetectSubListName(seriesName);
        NestedTraceItem nestedList = getNestedTraceItem(lockSubList);

        if (nestedList.getNestedTraceItemList().size() == 0) {
            return;
        }

        ArrayList<String> subNames = new ArrayList<String>();
        subNames.addAll(nestedList.getNestedTraceItemKeys());

        // With NestedPlotOrderKey set, keys are ordered by that value, largest first, through
        // NestedGraphSorter; otherwise they sort alphabetically.
        String plotSortValue = this.getTraceItemProperties().getProperty(buildKey(chartKey, "NestedPlotOrderKey"), null);
        if (plotSortValue != null) {
            Collections.sort(subNames, new NestedGraphSorter(nestedList, plotSortValue));
        } else {
            Collections.sort(subNames);
        }

        int maxPlotCount = this.getTraceItemProperties().getPropertyAsInt(buildKey(chartKey, "MaxPlotCount"), -1);
        int currentCount = 0;
        for (String keyName : subNames) {
            NestedTraceItem graphItemGroup = nestedList.getNestedTraceItem(keyName);
            generateNestedLockDetectGraphReport(writer, "Lock Detect", chartKey, keyName, graphItemGroup);
            currentCount++;
            if (maxPlotCount != -1 && currentCount > maxPlotCount) {
                break;
            }
        }
    }
    /**
     * One chart per group, with a series per PlotItems name read from that group's counters and
     * the section titled by the key.
     */
    void generateNestedLockDetectGraphReport(ReportWriter writer, String chartName, String chartKey,
                                                   String keyName, GroupTraceItem context) {

        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        List<String> plotValues = this.getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"));
        for (String name : plotValues) {
            String baseName = CountCalculator.getBaseCalcName(name);
            CountCalculator calc = context.getCounter(baseName);
            chart.addTimeStepVar(calc.getTickLength());
            addDataToChart(chart, calc, name);
        }

        writer.startSection(keyName);

        writer.addChart(chartName, chart);
        writer.endSection();
    }

    /**
     * Returns null when Global_LockDetect_ReportEnabled is false, when the sublist is empty, or
     * when times lack milliseconds. Otherwise the keys are sorted and cut to MaxPlotCount, copied
     * into a new list because subList is only a view: twelve keys with a limit of five keep the
     * first five after sorting.
     */
    ArrayList<String> getLockDetectOrderedGraphKeyList(String chartName, String seriesName) {
        String chartKey = buildChartBaseKey(chartName, seriesName);

        String lockSubList = TimeTraceItem_Abstract.getLockDetectSubListName(seriesName);
        NestedTraceItem nestedList = getNestedTraceItem(lockSubList);

        String enableLockDetectKey = buildGlobalKey("LockDetect");
        boolean enableLockDetect = this.getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
        if (!enableLockDetect) {
            return null;
        }

        if (nestedList.getNestedTraceItemList().size() == 0 || !this.isHasMilliSecTime()) {
            return null;
        }

        ArrayList<String> subNames = new ArrayList<String>();
        subNames.addAll(nestedList.getNestedTraceItemKeys());

        String plotSortValue = this.getTraceItemProperties().getProperty(buildKey(chartKey, "NestedPlotOrderKey"), null);
        if (plotSortValue != null) {
            Collections.sort(subNames, new NestedGraphSorter(nestedList, plotSortValue));
        } else {
            Collections.sort(subNames);
        }

        int maxPlotCount = this.getTraceItemProperties().getPropertyAsInt(buildKey(chartKey, "MaxPlotCount"), -1);
        if (maxPlotCount != -1 && subNames.size() > maxPlotCount) {
            ArrayList<String> newSubNames = new ArrayList<String>();
            newSubNames.addAll(subNames.subList(0, maxPlotCount));
            subNames = newSubNames;
        }

        return subNames;
    }

    /**
     * Uses the main group as the context.
     */
    void generateLockDetectReport2(ReportWriter writer, String chartName, String seriesName, ArrayList<String> subNames) {
        this.generateLockDetectReport2(writer, chartName, seriesName, subNames, this.getMainGroupItem());
    }
    /**
     * Writes a disabled or no-data message section instead of a chart when lock detection is off,
     * the sublist is empty or times lack milliseconds. Otherwise every key and plot item adds one
     * series to a single chart, tagged with the key alone, or as key:name when several plot items
     * are configured.
     */
    void generateLockDetectReport2(ReportWriter writer, String chartName, String seriesName, ArrayList<String> subNames,
                                   GroupTraceItem context) {

        String chartKey = buildChartBaseKey(chartName, seriesName);

        String lockSubList = TimeTraceItem_Abstract.getLockDetectSubListName(seriesName);
        NestedTraceItem nestedList = context.getNestedTraceItem(lockSubList);

        String enableLockDetectKey = buildGlobalKey("LockDetect");
        boolean enableLockDetect = this.getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
        if (!enableLockDetect) {
            writer.startSection(chartName);
            writer.addLine(SrcFileLineTimeCalculator.DISABLED_Message);
            writer.endSection();
            return;
        }

        if (nestedList.getNestedTraceItemList().size() == 0 || !this.isHasMilliSecTime()) {
            writer.startSection(chartName);
            writer.addLine(SrcFileLineTimeCalculator.NODATA_Message);
            writer.endSection();
            return;
        }

        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        List<String> plotValues = this.getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"));

        for (String keyName : subNames) {
            NestedTraceItem childContext = nestedList.getNestedTraceItem(keyName);
            for (String name : plotValues) {
                String baseName = CountCalculator.getBaseCalcName(name);
                CountCalculator calc = childContext.getCounter(baseName);
                String seriesTag = keyName;
                if (plotValues.size() > 1) {
                    seriesTag = seriesTag + ":" + name;
                }
                chart.addTimeStepVar(calc.getTickLength());
                addDataToChart(chart, calc, name, seriesTag);
            }

        }

        writer.startSection(chartName);
        writer.addChart(chartName, chart);
        writer.endSection();
    }

    /**
     * Same as generateLockDetectReport2 but always reads the lock detect sublist and counters from
     * the main group.
     */
    void XXgenerateLockDetectReport2(ReportWriter writer, String chartName, String seriesName, ArrayList<String> subNames) {
        String chartKey = buildChartBaseKey(chartName, seriesName);

        String lockSubList = TimeTraceItem_Abstract.getLockDetectSubListName(seriesName);
        NestedTraceItem nestedList = getNestedTraceItem(lockSubList);

        String enableLockDetectKey = buildGlobalKey("LockDetect");
        boolean enableLockDetect = this.getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
        if (!enableLockDetect) {
            writer.startSection(chartName);
            writer.addLine(SrcFileLineTimeCalculator.DISABLED_Message);
            writer.endSection();
            return;
        }

        if (nestedList.getNestedTraceItemList().size() == 0 || !this.isHasMilliSecTime()) {
            writer.startSection(chartName);
            writer.addLine(SrcFileLineTimeCalculator.NODATA_Message);
            writer.endSection();
            return;
        }

        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        List<String> plotValues = this.getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"));


        for (String keyName : subNames) {
            NestedTraceItem context = nestedList.getNestedTraceItem(keyName);
            for (String name : plotValues) {
                String baseName = CountCalculator.getBaseCalcName(name);
                CountCalculator calc = context.getCounter(baseName);
                String seriesTag = keyName;
                if (plotValues.size() > 1) {
                    seriesTag = seriesTag + ":" + name;
                }
                chart.addTimeStepVar(calc.getTickLength());
                addDataToChart(chart, calc, name, seriesTag);
            }

        }

        writer.startSection(chartName);
        writer.addChart(chartName, chart);
        writer.endSection();
    }


    /**
     * Sorts and trims the keys itself rather than taking a list, and picks integer max, min, value
     * or average series directly instead of going through addDataToChart.
     */
    void XgenerateLockDetectReport2(ReportWriter writer, String chartName, String seriesName) {
        String chartKey = buildChartBaseKey(chartName, seriesName);

        String lockSubList = TimeTraceItem_Abstract.getLockDetectSubListName(seriesName);
        NestedTraceItem nestedList = getNestedTraceItem(lockSubList);

        String enableLockDetectKey = buildGlobalKey("LockDetect");
        boolean enableLockDetect = this.getTraceItemProperties().getPropertyAsBoolean(enableLockDetectKey, false);
        if (!enableLockDetect) {
            writer.startSection(chartName);
            writer.addLine(SrcFileLineTimeCalculator.DISABLED_Message);
            writer.endSection();
            return;
        }

        if (nestedList.getNestedTraceItemList().size() == 0 || !this.isHasMilliSecTime()) {
            writer.startSection(chartName);
            writer.addLine(SrcFileLineTimeCalculator.NODATA_Message);
            writer.endSection();
            return;
        }

        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        ArrayList<String> subNames = new ArrayList<String>();
        subNames.addAll(nestedList.getNestedTraceItemKeys());

        String plotSortValue = this.getTraceItemProperties().getProperty(buildKey(chartKey, "NestedPlotOrderKey"), null);
        if (plotSortValue != null) {
            Collections.sort(subNames, new NestedGraphSorter(nestedList, plotSortValue));
        } else {
            Collections.sort(subNames);
        }

        int maxPlotCount = this.getTraceItemProperties().getPropertyAsInt(buildKey(chartKey, "MaxPlotCount"), -1);
        if (maxPlotCount != -1 && subNames.size() > maxPlotCount) {
            ArrayList<String> newSubNames = new ArrayList<String>();
            newSubNames.addAll(subNames.subList(0, maxPlotCount));
            subNames = newSubNames;
        }

        List<String> plotValues = this.getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"));


        for (String keyName : subNames) {
            NestedTraceItem context = nestedList.getNestedTraceItem(keyName);
            for (String name : plotValues) {
                String baseName = CountCalculator.getBaseCalcName(name);
                CountCalculator calc = context.getCounter(baseName);
                String seriesTag = keyName;
                if (plotValues.size() > 1) {
                    seriesTag = seriesTag + ":" + name;
                }
                chart.addTimeStepVar(calc.getTickLength());
                CountCalculator.CountDataList dataList = calc.getDataList();
                ArrayList<Date> times = dataList.getTimeTickLabels();
                ArrayList<Long> rowData = null;
                ArrayList<Double> rowAvData = null;
                switch (calc.getCalcSubtype(name)) {
                    case Max:
                        rowData = dataList.getMaxValues();
                        chart.addSeriesLong(rowData, times, seriesTag);
                        break;
                    case Min:
                        rowData = dataList.getMinValues();
                        chart.addSeriesLong(rowData, times, seriesTag);
                        break;
                    case Value:
                        rowData = dataList.getValues();
                        chart.addSeriesLong(rowData, times, seriesTag);
                        break;
                    case Average:
                        rowAvData = dataList.getAvValues();
                        chart.addSeriesDouble(rowAvData, times, seriesTag);
                        break;
                    default:
                        break;
                }
            }

        }

        writer.startSection(chartName);
        writer.addChart(chartName, chart);
        writer.endSection();
    }

    public boolean isHasMilliSecTime() {
        return hasMilliSecTime;
    }

    public void setHasMilliSecTime(boolean hasMilliSecTime) {
        this.hasMilliSecTime = hasMilliSecTime;
    }

    /**
     * Charts the ProcessRequest_Active counter as two series, its per-tick maximum and its
     * average, under the ConcurrentThreads chart key.
     */
    void generateActiveThreadReport(ReportWriter writer) {
        String chartName = "ConcurrentThreads";
        String chartKey = buildChartKey(chartName);

        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        ArrayList<String> plotValues = new ArrayList<String>();
        plotValues.add("ProcessRequest_Active");

        for (String name : plotValues) {
            CountCalculator calc = getCounter(name);
            CountCalculator.CountDataList dataList = calc.getDataList();
            ArrayList<Date> times = dataList.getTimeTickLabels();
            ArrayList<Long> rowData = dataList.getMaxValues();
            chart.addSeriesLong(rowData, times, "Max Concurrent (in the 10sec)");
            ArrayList<Double> rowAvData = dataList.getAvValues();
            chart.addSeriesDouble(rowAvData, times, "Average");

        }

        writer.startSection(chartName);
        writer.addChart(chartName, chart);
        writer.endSection();
    }


    /**
     * "Auth" gives Chart_Auth, and buildKey of that with "PlotItems" gives Chart_Auth_PlotItems.
     */
    public static String buildChartKey(String chartName) {
        return "Chart_" + chartName;
    }
    public static String buildKey(String name, String label) {
        return name + "_" + label;
    }

    /**
     * Chart_<name>_ReportEnabled, default true, gates the chart. With neither NestedGraph nor
     * MultiPlotGraph set it draws a normal chart. Otherwise keys come from the <NestedPlotKey or
     * chart name>_SubList nested item, sorted and cut to MaxPlotCount; nested-only draws one chart
     * per key, and MultiPlotGraph, which wins when both are set, draws all keys in one chart.
     */
    void generateGraphReport(ReportWriter writer, String chartName, GroupTraceItem context) {


        String chartKey = buildChartKey(chartName);

        boolean enabled = this.getTraceItemProperties().getPropertyAsBoolean(buildKey(chartKey, "ReportEnabled"), true);
        if (!enabled) {
            return;
        }

        boolean nested = this.getTraceItemProperties().getPropertyAsBoolean(buildKey(chartKey, "NestedGraph"), false);
        boolean multiplot = this.getTraceItemProperties().getPropertyAsBoolean(buildKey(chartKey, "MultiPlotGraph"), false);
        if (!nested && !multiplot) {
            generateNormalGraphReport(writer, chartName, context);
            return;
        }

        String nestedPlotKey =
                this.getTraceItemProperties().getProperty(buildKey(chartKey, "NestedPlotKey"), chartName);
        NestedTraceItem nestedList = context.getNestedTraceItem(nestedPlotKey + "_SubList");
        ArrayList<String> subNames = new ArrayList<String>();
        subNames.addAll(nestedList.getNestedTraceItemKeys());

        String plotSortValue = this.getTraceItemProperties().getProperty(buildKey(chartKey, "NestedPlotOrderKey"), null);
        if (plotSortValue != null) {
            Collections.sort(subNames, new NestedGraphSorter(nestedList, plotSortValue));
        } else {
            Collections.sort(subNames);
        }

        int maxPlotCount = this.getTraceItemProperties().getPropertyAsInt(buildKey(chartKey, "MaxPlotCount"), -1);
        if (maxPlotCount != -1 && subNames.size() > maxPlotCount) {
            ArrayList<String> newSubNames = new ArrayList<String>();
            newSubNames.addAll(subNames.subList(0, maxPlotCount));
            subNames = newSubNames;
        }
        if (!multiplot) {
            int currentCount = 0;
            for (String keyName : subNames) {
                NestedTraceItem graphItemGroup = nestedList.getNestedTraceItem(keyName);
                generateNestedGraphReport(writer, chartName, keyName, graphItemGroup);
            }
        } else {
            generateMultiPlotGraph(writer, chartName, chartKey, subNames, context);
        }

    }

    /**
     * Returns the sort value for one group: the counter's global maximum, global minimum or
     * maximum average as chosen by the subtype in the name. Any other subtype, including Value,
     * raises an error.
     */
    Double getNestedGraphReportMaxValue(GroupTraceItem context, String plotSortValue) {
        String name = plotSortValue;
        String baseName = CountCalculator.getBaseCalcName(name);
        CountCalculator calc = context.getCounter(baseName);
        Long value;
        switch (calc.getCalcSubtype(name)) {
            case Max:
                value = calc.getGlobalMaxValue();
                return (double) value;
            case Min:
                value = calc.getGlobalMinValue();
                return (double) value;
            case Average:
                return calc.getGlobalMaxAvValue();
            default:
                throw new RuntimeException("Unable to determine Max/Min/Average sort key from " + name);
        }
    }

    /**
     * Settings come from the chart's own key while data comes from the given group's counters, so
     * each key's chart reads only its own counters.
     */
    void generateNestedGraphReport(ReportWriter writer, String chartName, String keyName, GroupTraceItem context) {

        String chartKey = buildChartKey(chartName);
        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        List<String> plotValues = this.getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"));

        for (String name : plotValues) {
            String baseName = CountCalculator.getBaseCalcName(name);
            CountCalculator calc = context.getCounter(baseName);
            chart.addTimeStepVar(calc.getTickLength());
            addDataToChart(chart, calc, name);
        }
        writer.startSection(keyName);

        writer.addChart(chartName, chart);
        writer.endSection();

    }

    /**
     * Orders the keys with the lock detect list for seriesName before drawing the combined chart.
     */
    void generateMultiPlotGraph(ReportWriter writer, String chartName, String seriesName,
                                GroupTraceItem context) {
        ArrayList<String> subList = getLockDetectOrderedGraphKeyList("LockDetect", seriesName);
        generateMultiPlotGraph(writer, chartName, seriesName, subList, context);
    }

    /**
     * Writes a no-data section when the sublist has no items; otherwise each listed key and plot
     * item adds one series, tagged as in the lock detect chart.
     */
    void generateMultiPlotGraph(ReportWriter writer, String chartName, String seriesName,
                                ArrayList<String> subNames, GroupTraceItem context) {

        String chartKey = buildChartKey(chartName);
        String nestedPlotKey =
                this.getTraceItemProperties().getProperty(buildKey(chartKey, "NestedPlotKey"), chartName);
        NestedTraceItem nestedList = context.getNestedTraceItem(nestedPlotKey + "_SubList");
        if (nestedList.getNestedTraceItemList().size() == 0) {
            writer.startSection(chartName);
            writer.addLine(SrcFileLineTimeCalculator.NODATA_Message);
            writer.endSection();
            return;
        }
        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        List<String> plotValues = this.getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"));

        for (String keyName : subNames) {
            NestedTraceItem childContext = nestedList.getNestedTraceItem(keyName);
            for (String name : plotValues) {
                String baseName = CountCalculator.getBaseCalcName(name);
                CountCalculator calc = childContext.getCounter(baseName);
                String seriesTag = keyName;
                if (plotValues.size() > 1) {
                    seriesTag = seriesTag + ":" + name;
                }
                chart.addTimeStepVar(calc.getTickLength());
                addDataToChart(chart, calc, name, seriesTag);
            }

        }

        writer.startSection(chartName);
        writer.addChart(chartName, chart);
        writer.endSection();
    }

    /**
     * Same as generateMultiPlotGraph but reads the sublist from the main group.
     */
    void XgenerateMultiPlotGraph(ReportWriter writer, String chartName, String seriesName,
                                ArrayList<String> subNames) {

        String chartKey = buildChartKey(chartName);
        String nestedPlotKey =
                this.getTraceItemProperties().getProperty(buildKey(chartKey, "NestedPlotKey"), chartName);
        NestedTraceItem nestedList = getNestedTraceItem(nestedPlotKey + "_SubList");
        if (nestedList.getNestedTraceItemList().size() == 0) {
            writer.startSection(chartName);
            writer.addLine(SrcFileLineTimeCalculator.NODATA_Message);
            writer.endSection();
            return;
        }
        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        List<String> plotValues = this.getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"));

        for (String keyName : subNames) {
            NestedTraceItem context = nestedList.getNestedTraceItem(keyName);
            for (String name : plotValues) {
                String baseName = CountCalculator.getBaseCalcName(name);
                CountCalculator calc = context.getCounter(baseName);
                String seriesTag = keyName;
                if (plotValues.size() > 1) {
                    seriesTag = seriesTag + ":" + name;
                }
                chart.addTimeStepVar(calc.getTickLength());
                addDataToChart(chart, calc, name, seriesTag);
            }

        }

        writer.startSection(chartName);
        writer.addChart(chartName, chart);
        writer.endSection();
    }

    /**
     * PlotItems and PlotDiffItems are both optional. Each plot item adds a series; PlotDiffItems
     * uses only its first two names and plots the first minus the second under the first name. If
     * none of the counters involved has data, the section gets a text line instead of the chart.
     */
    void generateNormalGraphReport(ReportWriter writer, String chartName, GroupTraceItem context) {

        String chartKey = buildChartKey(chartName);

        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        List<String> plotValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"), null);

        boolean foundSomeData = false;
        if (plotValues != null) {
            for (String name : plotValues) {
                String baseName = CountCalculator.getBaseCalcName(name);
                CountCalculator calc = context.getCounter(baseName);
                chart.addTimeStepVar(calc.getTickLength());
                if (calc.hasSomeData()) {
                    foundSomeData = true;
                }
                addDataToChart(chart, calc, name);
            }
        }

        List<String> diffValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotDiffItems"), null);
        if (diffValues != null) {
            String addName = diffValues.get(0);
            String subName = diffValues.get(1);
            String name = "(" + addName + "-" + subName + ")";

            String baseAddName = CountCalculator.getBaseCalcName(addName);
            CountCalculator addCalc = context.getCounter(baseAddName);

            String baseSubName = CountCalculator.getBaseCalcName(subName);
            CountCalculator subCalc = context.getCounter(baseSubName);

            chart.addTimeStepVar(addCalc.getTickLength());
            if (addCalc.hasSomeData() || subCalc.hasSomeData()) {
                foundSomeData = true;
            }
            addDataDeltaToChart(chart, addCalc, subCalc, addName);
        }

        writer.startSection(chartName);
        if (foundSomeData) {
            writer.addChart(chartName, chart);
        } else {
            writer.addLine("No Data : no data matched the selection for this graph");
        }
        writer.endSection();
    }

    /**
     * Same as generateNormalGraphReport but takes every counter from the main group.
     */
    void XXgenerateNormalGraphReport(ReportWriter writer, String chartName) {

        String chartKey = buildChartKey(chartName);

        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        List<String> plotValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"), null);

        boolean foundSomeData = false;
        if (plotValues != null) {
            for (String name : plotValues) {
                String baseName = CountCalculator.getBaseCalcName(name);
                CountCalculator calc = getCounter(baseName);
                chart.addTimeStepVar(calc.getTickLength());
                if (calc.hasSomeData()) {
                    foundSomeData = true;
                }
                addDataToChart(chart, calc, name);
            }
        }
        List<String> diffValues = getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotDiffItems"), null);
        if (diffValues != null) {
            String addName = diffValues.get(0);
            String subName = diffValues.get(1);
            String name = "(" + addName + "-" + subName + ")";

            String baseAddName = CountCalculator.getBaseCalcName(addName);
            CountCalculator addCalc = getCounter(baseAddName);

            String baseSubName = CountCalculator.getBaseCalcName(subName);
            CountCalculator subCalc = getCounter(baseSubName);

            chart.addTimeStepVar(addCalc.getTickLength());
            if (addCalc.hasSomeData() || subCalc.hasSomeData()) {
                foundSomeData = true;
            }
            addDataDeltaToChart(chart, addCalc, subCalc, addName);
        }

        writer.startSection(chartName);
        if (foundSomeData) {
            writer.addChart(chartName, chart);
        } else {
            writer.addLine("No Data : no data matched the selection for this graph");
        }
        writer.endSection();
    }

    /**
     * Uses the plot name as the series label.
     */
    void addDataToChart(SMTimeSeriesChart chart, CountCalculator calc, String name) {
        this.addDataToChart(chart, calc, name, name);
    }

    /**
     * Picks the data list from the counter's data type and the subtype named in name: integer data
     * gives long series for max, min and value and a double series for average, while float data
     * gives double series throughout. Any other type or subtype adds nothing, and a null label is
     * drawn as "null".
     */
    void addDataToChart(SMTimeSeriesChart chart, CountCalculator calc, String name, String seriesName) {
        if (seriesName == null) {
            seriesName = "null";
        }
        CountCalculator.CountDataList dataList = calc.getDataList();
        ArrayList<Date> times = dataList.getTimeTickLabels();
        ArrayList<Long> rowData = null;
        ArrayList<Double> rowAvData = null;
        switch (calc.getCountDataType()) {
            case CountDataType_Integer:
                switch (calc.getCalcSubtype(name)) {
                    case Max:
                        rowData = dataList.getMaxValues();
                        chart.addSeriesLong(rowData, times, seriesName);
                        break;
                    case Min:
                        rowData = dataList.getMinValues();
                        chart.addSeriesLong(rowData, times, seriesName);
                        break;
                    case Value:
                        rowData = dataList.getValues();
                        chart.addSeriesLong(rowData, times, seriesName);
                        break;
                    case Average:
                        rowAvData = dataList.getAvValues();
                        chart.addSeriesDouble(rowAvData, times, seriesName);
                        break;
                    default:
                        break;
                }
                break;
            case CountDataType_Float:
                switch (calc.getCalcSubtype(name)) {
                    case Max:
                        rowAvData = dataList.getFloatMaxValues();
                        chart.addSeriesDouble(rowAvData, times, seriesName);
                        break;
                    case Min:
                        rowAvData = dataList.getFloatMinValues();
                        chart.addSeriesDouble(rowAvData, times, seriesName);
                        break;
                    case Value:
                        rowAvData = dataList.getFloatValues();
                        chart.addSeriesDouble(rowAvData, times, seriesName);
                        break;
                    case Average:
                        rowAvData = dataList.getAvValues();
                        chart.addSeriesDouble(rowAvData, times, seriesName);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors addDataToChart but subtracts subCalc's list from addCalc's point by point, using
     * addCalc's tick labels, data type and subtype for both.
     */
    void addDataDeltaToChart(SMTimeSeriesChart chart, CountCalculator addCalc, CountCalculator subCalc, String name) {
        CountCalculator.CountDataList addDataList = addCalc.getDataList();
        CountCalculator.CountDataList subDataList = subCalc.getDataList();
        ArrayList<Date> times = addDataList.getTimeTickLabels();
        ArrayList<Long> rowData = null;
        ArrayList<Double> rowAvData = null;
        switch (addCalc.getCountDataType()) {
            case CountDataType_Integer:
                switch (addCalc.getCalcSubtype(name)) {
                    case Max:
                        rowData = subtractLong(addDataList.getMaxValues(), subDataList.getMaxValues());
                        chart.addSeriesLong(rowData, times, name);
                        break;
                    case Min:
                        rowData = subtractLong(addDataList.getMinValues(), subDataList.getMinValues());
                        chart.addSeriesLong(rowData, times, name);
                        break;
                    case Value:
                        rowData = subtractLong(addDataList.getValues(), subDataList.getValues());
                        chart.addSeriesLong(rowData, times, name);
                        break;
                    case Average:
                        rowAvData = subtractDouble(addDataList.getAvValues(), subDataList.getAvValues());
                        chart.addSeriesDouble(rowAvData, times, name);
                        break;
                    default:
                        break;
                }
                break;
            case CountDataType_Float:
                switch (addCalc.getCalcSubtype(name)) {
                    case Max:
                        rowAvData = subtractDouble(addDataList.getFloatMaxValues(), subDataList.getFloatMaxValues());
                        chart.addSeriesDouble(rowAvData, times, name);
                        break;
                    case Min:
                        rowAvData = subtractDouble(addDataList.getFloatMinValues(), subDataList.getFloatMinValues());
                        chart.addSeriesDouble(rowAvData, times, name);
                        break;
                    case Value:
                        rowAvData = subtractDouble(addDataList.getFloatValues(), subDataList.getFloatValues());
                        chart.addSeriesDouble(rowAvData, times, name);
                        break;
                    case Average:
                        rowAvData = subtractDouble(addDataList.getAvValues(), subDataList.getAvValues());
                        chart.addSeriesDouble(rowAvData, times, name);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
    }
    /**
     * The result has addData's length, so subData must be at least as long; [5, 7] minus [2, 9]
     * gives [3, -2].
     */
    ArrayList<Long> subtractLong(ArrayList<Long> addData, ArrayList<Long> subData) {
        ArrayList<Long> result = new ArrayList<Long>(addData.size());
        for (int i = 0; i < addData.size(); i++) {
            Long newValue = addData.get(i) - subData.get(i);
            result.add(newValue);
        }
        return result;
    }
    /**
     * Same rule as subtractLong on doubles: [1.5, 4.0] minus [0.5, 5.0] gives [1.0, -1.0].
     */
    ArrayList<Double> subtractDouble(ArrayList<Double> addData, ArrayList<Double> subData) {
        ArrayList<Double> result = new ArrayList<Double>(addData.size());
        for (int i = 0; i < addData.size(); i++) {
            Double newValue = addData.get(i) - subData.get(i);
            result.add(newValue);
        }
        return result;
    }

    /**
     * Requires PlotItems to be set, takes counters from the main group and always uses the integer
     * lists.
     */
    void XgenerateNormalGraphReport(ReportWriter writer, String chartName) {

        String chartKey = buildChartKey(chartName);

        SMTimeSeriesChart chart = new SMTimeSeriesChart();
        chart.setChartFromProperties(this.getTraceItemProperties(), chartKey);

        List<String> plotValues = this.getTraceItemProperties().getPropertyAsStringList(buildKey(chartKey, "PlotItems"));

        boolean foundSomeData = false;
        for (String name : plotValues) {
            String baseName = CountCalculator.getBaseCalcName(name);
            CountCalculator calc = getCounter(baseName);
            chart.addTimeStepVar(calc.getTickLength());

            CountCalculator.CountDataList dataList = calc.getDataList();
            ArrayList<Date> times = dataList.getTimeTickLabels();
            ArrayList<Long> rowData = null;
            ArrayList<Double> rowAvData = null;

            if (calc.hasSomeData()) {
                foundSomeData = true;
            }

            switch (calc.getCalcSubtype(name)) {
                case Max:
                    rowData = dataList.getMaxValues();
                    chart.addSeriesLong(rowData, times, name);
                    break;
                case Min:
                    rowData = dataList.getMinValues();
                    chart.addSeriesLong(rowData, times, name);
                    break;
                case Value:
                    rowData = dataList.getValues();
                    chart.addSeriesLong(rowData, times, name);
                    break;
                case Average:
                    rowAvData = dataList.getAvValues();
                    chart.addSeriesDouble(rowAvData, times, name);
                    break;
                default:
                    break;
            }

        }
        writer.startSection(chartName);
        if (foundSomeData) {
            writer.addChart(chartName, chart);
        } else {
            writer.addLine("No Data : no data matched the selection for this graph");
        }
        writer.endSection();
    }

    /**
     * Read from Config once and cached, so the store type stays fixed for the life of this object;
     * the choice is printed on first use.
     */
    public StoreType getStoreType() {
        if (storeType == null) {
            storeType = Config.getStoreType();

            System.out.println("Using storage model " + storeType);
        }
        return storeType;
    }

    /**
     * For the database store it rolls back, disconnects, shuts Derby down when Derby is in use and
     * deletes the database file or directory. For every store type it then deletes the work
     * directory, which also holds the saved extract; a failure there is printed rather than
     * thrown.
     */
    protected void clearStorage() {
        switch (getStoreType()) {
            case STORETYPE_Rdb:
                if (rdb != null) {
                    if (rdb.inTransaction()) {
                        rdb.rollbackTransaction();
                    }
                    rdb.rollbackTransaction();
                    rdb.disconnect();
                    shutdownRdb();
                    rdb = null;
                }
                File file = getTraceDbFile();
                if (file.exists()) {
                    if (file.isDirectory()) {
                        rmdir(file);
                    } else {
                        file.delete();
                    }
                }
                break;
        }
        try {
            File outDir = this.getTraceData().getOrCreateWorkTmpDir();
            if (outDir.exists()) {
                Utils.deleteDirectory(outDir);
            }
        } catch (Exception e) {
            System.out.println("Some problem deleting tmp work files at :" + this.getTraceData().getOrCreateWorkTmpDir());
            System.out.println("you may need to delete them manually.");
        }
    }


    /**
     * Deletes depth first and stops at the first failure, returning false and leaving the rest in
     * place.
     */
    public static boolean rmdir(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                if (!rmdir(c))
                    return false;
            return f.delete();
        }
        return f.delete();
    }

    /**
     * Only the database store needs setup: getRdb connects on first use and a transaction is
     * opened for the run.
     */
    protected void initStorage() {
        switch (getStoreType()) {
            case STORETYPE_Rdb:
                this.getRdb().startTransaction();
                break;
        }
    }

    /**
     * Called for every processed line and every gap step; memory and disk stores share checkDisk.
     */
    void checkStorage() {
        switch (getStoreType()) {
            case STORETYPE_Memory:
            case STORETYPE_Disk:
                checkDisk();
                break;
            case STORETYPE_Rdb:
                checkRdb();
                break;
        }
    }

    /**
     * Commits the run's open transaction for the database store; other stores need nothing.
     */
    public void commitStorage() {
        switch (getStoreType()) {
            case STORETYPE_Rdb:
                this.getRdb().commitTransaction();
                break;
        }
    }

    /**
     * Only reports timing: when enabled, every 1000th call prints the running total and the
     * milliseconds since the previous report.
     */
    void checkDisk() {
        if (!printTraceTiming) {
            return;
        }
        sqlCount++;
        totalCount++;
        if (sqlCount < 1000) {
            return;
        }
        sqlCount = 0;
        long transTime = System.currentTimeMillis() - snapTime;
        snapTime = System.currentTimeMillis();
        System.out.println("Doing update stats : " + totalCount + " time ms : " + transTime);
    }


    boolean getUseH2() {
        return TraceDataDBConnection.getUseH2();
    }

    /**
     * Only Derby needs the periodic work; with H2 this does nothing.
     */
    void checkRdb() {
        if (!getUseH2()) {
            checkRdbDerby();
        }
    }

    /**
     * Every 1000th call commits and starts a new transaction, so one transaction covers about 1000
     * lines. When the overall count is exactly 1000, it also runs Derby's statistics update
     * procedure on the SERIES_DATA_COUNT_STEP table, printing and ignoring an SQL failure.
     */
    void checkRdbDerby() {

        sqlCount++;
        totalCount++;
        if (sqlCount < 1000) {
            return;
        }
        sqlCount = 0;
        if (printTraceTiming) {
            long transTime = System.currentTimeMillis() - snapTime;
            snapTime = System.currentTimeMillis();
            System.out.println("Doing update stats : " + totalCount + " time ms : " + transTime);
        }

        if (totalCount == 1000) {
            System.out.println("Doing update stats");
            try {
                Statement stmt = getRdb().getJdbcConnection().createStatement();
                stmt.execute("call SYSCS_UTIL.SYSCS_UPDATE_STATISTICS('APP','SERIES_DATA_COUNT_STEP',null)");
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        this.getRdb().commitTransaction();
        this.getRdb().startTransaction();
    }

    /**
     * The driver class follows the same H2 or Derby switch as the URL and file name.
     */
    String getDriver() {
        if (getUseH2()) {
            return "org.h2.Driver";
        }
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }

    /**
     * The path deleted by clearStorage: with H2 the name with .mv.db added, with Derby the
     * traceData.rdb path itself, which Derby uses as a directory.
     */
    File getTraceDbFile() {
        if (getUseH2()) {

            File path = getTraceData().getWorkTmpDir();
            return new File(path, "traceData.rdb" + ".mv.db");
        }
        return getTraceDbName();
    }

    /**
     * Base database path in the work directory, used to build both the connect and the shutdown
     * URLs.
     */
    File getTraceDbName() {
        File path = getTraceData().getWorkTmpDir();
        return new File(path, "traceData.rdb");
    }

    /**
     * H2 URLs add UNDO_LOG and WRITE_DELAY settings; Derby URLs add create=true so the database is
     * created on first connect.
     */
    String getConnectUrl(File traceDb) {
        if (getUseH2()) {
            String url = "jdbc:h2:";
            url += traceDb.getAbsolutePath();
            url += ";UNDO_LOG=0;WRITE_DELAY=5000";
            return url;
        }

        String url = "jdbc:derby:";
        url += traceDb.getAbsolutePath();
        url += ";create=true";
        return url;
    }


    /**
     * Connects once and keeps the connection. On an existing database every stored series is
     * cleared in one committed transaction; on a new one the tables are built.
     */
    public TraceDataDBConnection getRdb() {
        if (rdb == null) {
            rdb = new TraceDataDBConnection();
            rdb.loadDriver(getDriver());

            File traceDb = getTraceDbName();
            String url = getConnectUrl(traceDb);

            rdb.connect(url);

            rdb.setAutoCommit(true);
            if (rdb.isTablesExist()) {
                rdb.startTransaction();
                rdb.getSeriesDataFactory().clearAllSeries();
                rdb.commitTransaction();
            } else {
                rdb.buildTables();
            }
        }
        return rdb;
    }


    public void shutdownRdb() {
        if (!getUseH2()) {
            shutdownRdbDerby();
        }
    }

    /**
     * Connects with shutdown=true when the database path exists. Derby reports a shutdown by
     * throwing SQLException, so states XJ015 and 08006 are passed over silently and any other is
     * printed.
     */
    public void shutdownRdbDerby() {
        try {

            File traceDb = getTraceDbName();
            if (traceDb.exists()) {
                String url = "jdbc:derby:";
                url += traceDb.getAbsolutePath();
                url += ";shutdown=true";
                DriverManager.getConnection(url);
            }
        } catch (SQLException e) {
            if ((e.getSQLState().equals("XJ015")) || e.getSQLState().equals("08006")) {
            } else {
                System.out.println("Problem closing database : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Root of every trace item and counter in a run; null until first use and after closeRun.
     */
    protected NestedTraceItem_RootNode mainGroupItem = null;

    public String getGroupTagId() {
        return "Main";
    }
    /**
     * Builds the tree on first use, adding a time trace item per ActiveTransCountItems name and
     * then a count item per ActiveCountItems name. Every accessor below goes through here, so the
     * first access after closeRun builds a fresh tree.
     */
    public NestedTraceItem getMainGroupItem() {
        if (mainGroupItem == null) {
            mainGroupItem = new NestedTraceItem_RootNode();
            mainGroupItem.setSmTraceMain(this);

            RuntimeProperties props = this.getTraceItemProperties();
            List<String> itemList = props.getPropertyAsStringList("ActiveTransCountItems");
            for (String itemName : itemList) {
                mainGroupItem.addTimeTraceItem(itemName);
            }
            itemList = props.getPropertyAsStringList("ActiveCountItems");
            for (String itemName : itemList) {
                mainGroupItem.addCountTraceItem(itemName);
            }
        }
        return mainGroupItem;
    }

    /**
     * This and the accessors below all delegate to the main group item.
     */
    public List<TraceItem> getTraceItemList() {
        return getMainGroupItem().getTraceItemList();
    }

    public Collection<CountCalculator> getCounterList() {
        return getMainGroupItem().getCounterList();
    }

    public CountCalculator getCounter(String seriesName) {
        return getMainGroupItem().getCounter(seriesName);
    }

    public Collection<NestedTraceItem> getNestedTraceItemList() {
        return getMainGroupItem().getNestedTraceItemList();
    }

    public Set<String> getNestedTraceItemKeys() {
        return getMainGroupItem().getNestedTraceItemKeys();
    }

    public NestedTraceItem getNestedTraceItem(String seriesName) {
        return getMainGroupItem().getNestedTraceItem(seriesName);
    }

    public Collection<AvTransTimeCalculator> getTransCalculatorList() {

        return getMainGroupItem().getTransCalculatorList();
    }

    public AvTransTimeCalculator getTransCalculator(String seriesName) {
        return getMainGroupItem().getTransCalculator(seriesName);
    }

    public Collection<SrcFileLineTimeCalculator> getSrcFileLineCalculatorList() {
        return getMainGroupItem().getSrcFileLineCalculatorList();
    }

    public SrcFileLineTimeCalculator getSrcFileLineCalculator(String seriesName) {
        return getMainGroupItem().getSrcFileLineCalculator(seriesName);
    }




    /**
     * Maps message prefixes to indent changes, honouring the ThreadInfo flags: entry lines
     * increase, exit lines decrease and "Dequeuing a" resets when either flag is on. A null
     * message is printed for diagnosis and treated as empty, giving Unchanged.
     */
    public IndentChange getIndentLevelChange(SmTraceLine traceLine) {
        String prefix = "";

        String msg = traceLine.getMessage();
        if (msg == null) {
            System.out.println("Found null message " + traceLine);
            System.out.println("Found null message " + traceLine.getSrcFile());
            System.out.println("Found null message " + traceLine.getTraceLineSeqNum());
            msg = "";
        }

        if (msg.startsWith("Enter function")) {
            if (ThreadInfo.indentOnEnterLeave) {
                return IndentChange.Increment;
            }
        } else if (msg.startsWith("Leave function")) {
            if (ThreadInfo.indentOnEnterLeave) {
                return IndentChange.Decrement;
            }
        } else if (msg.startsWith("Start of call")) {
            if (ThreadInfo.indentOnStartReturn) {
                return IndentChange.Increment;
            }
        } else if (msg.startsWith("Return from call")) {
            if (ThreadInfo.indentOnStartReturn) {
                return IndentChange.Decrement;
            }
        } else if (msg.startsWith("Dequeuing a")) {
            if (ThreadInfo.indentOnEnterLeave || ThreadInfo.indentOnStartReturn) {
                return IndentChange.Reset;
            }
        }

        return IndentChange.Unchanged;
    }

    /**
     * Never goes below 0: Decrement at 0 stays 0, Increment at 2 gives 3 and Reset at 3 gives 0.
     */
    public int getNewIndentLevel(SmTraceLine traceLine, int indentLevel) {

        IndentChange indentChange = this.getIndentLevelChange(traceLine);

        int newIndentLevel = indentLevel;
        switch (indentChange) {
            case Increment:
                newIndentLevel++;
                break;
            case Decrement:
                if (newIndentLevel > 0) {
                    newIndentLevel--;
                }
                break;
            case Reset:
                newIndentLevel = 0;
                break;
        }
        return newIndentLevel;
    }

    /**
     * Pads by two spaces per level and returns the level for the next line. Opening lines are
     * padded before the level rises and closing lines after it falls, so pairs align: at level 1
     * "Enter function" gets two spaces and returns 2, and the matching "Leave function" drops back
     * to 1 and also gets two spaces.
     */
    public int writeTrace(int indentLevel, PrintWriter writer, SmTraceLine traceLine) {
        String prefix = "";

        String msg = traceLine.getMessage();
        if (msg == null) {
            System.out.println("Found null message " + traceLine);
            System.out.println("Found null message " + traceLine.getSrcFile());
            System.out.println("Found null message " + traceLine.getTraceLineSeqNum());
            msg = "";
        }

        if (msg.startsWith("Enter function")) {
            prefix = Utils.buildPad(indentLevel * 2, ' ');
            if (ThreadInfo.indentOnEnterLeave) {
                indentLevel++;
            }
        } else if (msg.startsWith("Leave function")) {
            if (ThreadInfo.indentOnEnterLeave) {
                if (indentLevel > 0) {
                    indentLevel--;
                }
            }
            prefix = Utils.buildPad(indentLevel * 2, ' ');
        } else if (msg.startsWith("Start of call")) {
            prefix = Utils.buildPad(indentLevel * 2, ' ');
            if (ThreadInfo.indentOnStartReturn) {
                indentLevel++;
            }
        } else if (msg.startsWith("Return from call")) {
            if (ThreadInfo.indentOnStartReturn) {
                if (indentLevel > 0) {
                    indentLevel--;
                }
            }
            prefix = Utils.buildPad(indentLevel * 2, ' ');
        } else if (msg.startsWith("Dequeuing a")) {
            if (ThreadInfo.indentOnEnterLeave || ThreadInfo.indentOnStartReturn) {
                if (indentLevel > 0) {
                    indentLevel = 0;
                }
            }
            prefix = Utils.buildPad(indentLevel * 2, ' ');
        } else {
            prefix = Utils.buildPad(indentLevel * 2, ' ');
        }
        String line = formatForLongTransReport(prefix, traceLine);
        writer.println(line);
        return indentLevel;
    }

    /**
     * Removes the field from the map so the column loop in formatForLongTransReport does not print
     * it twice. Only the message gets the indent prefix, and the field name is added to resultFmt
     * when one is given. Returns whether the field was present.
     */
    public boolean moveField(
            SmTraceLineFmt.KnownFields field,
            SmTraceLine traceLine,
            HashMap<String, String> fieldMap,
            StringBuilder result,
            StringBuilder resultFmt,
            String prefix) {

        String knownField = fieldMap.remove(field.toString());
        if (knownField != null) {
            result.append("[");
            if (field == SmTraceLineFmt.KnownFields.Message) {
                if (ThreadInfo.isIndentLongTransReport()) {
                    result.append(prefix);
                }
            }
            result.append(knownField);
            result.append("]");
            if (resultFmt != null) {
                resultFmt.append("[");
                resultFmt.append(field.toString());
                resultFmt.append("]");
            }
            return true;
        }
        return false;
    }


    /**
     * Returns the raw line unless field reordering is on. Otherwise fields come in a fixed order,
     * Date, PreciseTime or else Time, Pid, Tid and Message, followed by the remaining columns in
     * format order. It works on a clone so the line's own map is untouched, and while no indent
     * line format is stored it records the bracketed field names in that same order.
     */
    public String formatForLongTransReport(String prefix, SmTraceLine traceLine) {
        if (!ThreadInfo.isReorderFieldsLongTransReport()) {
            return traceLine.getRawDataLine();
        }

        StringBuilder result = new StringBuilder();
        StringBuilder resultFmt = null;
        if (getTraceData().getTraceIndentLineFmt() == null) {
            resultFmt = new StringBuilder();
        }

        HashMap<String, String> fieldMap =
                (HashMap<String, String>) traceLine.getValueMap().clone();

        moveField(SmTraceLineFmt.KnownFields.Date, traceLine, fieldMap, result, resultFmt, prefix);

        boolean found =
                moveField(SmTraceLineFmt.KnownFields.PreciseTime, traceLine, fieldMap, result, resultFmt, prefix);
        if (!found) {
            moveField(SmTraceLineFmt.KnownFields.Time, traceLine, fieldMap, result, resultFmt, prefix);
        }

        moveField(SmTraceLineFmt.KnownFields.Pid, traceLine, fieldMap, result, resultFmt, prefix);
        moveField(SmTraceLineFmt.KnownFields.Tid, traceLine, fieldMap, result, resultFmt, prefix);

        moveField(SmTraceLineFmt.KnownFields.Message, traceLine, fieldMap, result, resultFmt, prefix);

        ArrayList<String> fieldNames = getTraceData().getTraceLineFmt().getColumns();
        for (String fieldName : fieldNames) {
            String value = fieldMap.get(fieldName);
            if (value != null) {
                result.append("[");
                result.append(value);
                result.append("]");
                if (resultFmt != null) {
                    resultFmt.append("[");
                    resultFmt.append(fieldName);
                    resultFmt.append("]");
                }
            }
        }

        if (resultFmt != null) {
            getTraceData().setTraceIndentLineFmt(resultFmt.toString());
        }

        return result.toString();
    }

    /**
     * Orders nested keys by a counter value, largest first, caching each key's value so a group's
     * counter is read once per sort.
     */
    class NestedGraphSorter implements Comparator<String> {
        HashMap<String, Double> lookupMap = new HashMap<String, Double>();
        String plotSortValue = null;
        NestedTraceItem nestedList = null;

        NestedGraphSorter(NestedTraceItem nestedList, String plotSortValue) {
            this.plotSortValue = plotSortValue;
            this.nestedList = nestedList;
        }

        Double getValue(String keyName) {
            Double value = lookupMap.get(keyName);
            if (value == null) {
                NestedTraceItem graphItemGroup = nestedList.getNestedTraceItem(keyName);
                value = getNestedGraphReportMaxValue(graphItemGroup, plotSortValue);
                lookupMap.put(keyName, value);
            }
            return value;
        }

        /**
         * Reversed comparison: values 5.0 and 9.0 put the 9.0 key first.
         */
        public int compare(String o1, String o2) {
            Double v1 = getValue(o1);
            Double v2 = getValue(o2);

            // reverse
            return v2.compareTo(v1);
        }
    }

    /**
     * Links a trace file to the id stored in database rows; only the id and file are set here.
     */
    static class SaveFile {
        int fileId;
        File file;
        Date timeLoaded;
        Date startTime;
        Date endTime;

        public SaveFile(int fileId, File file) {
            this.file = file;
            this.fileId = fileId;
        }
    }


    /**
     * Worker that owns a fixed share of the trace items. The owner hands it a line with
     * setTraceLine, which wakes it; it applies the line to its items, tells the owner it is done
     * and waits again, looping until interrupted.
     */
    static class TraceItemQueueThread extends Thread {
        ArrayList<TraceItem> localQueue = new ArrayList<TraceItem>();
        SmPolicyTraceMain_Abstract main = null;
        TraceItemQueueThread(SmPolicyTraceMain_Abstract main){
            this.main = main;
        }
        SmTraceLine traceLine = null;

        /**
         * Idle means no line is pending; runOneAndWait clears the line after use.
         */
        boolean isIdle() {
            if (traceLine == null) {
                return true;
            }
            return false;
        }
        /**
         * Synchronized on the worker so notify is allowed; it wakes the worker from wait in
         * runOneAndWait.
         */
        synchronized void setTraceLine(SmTraceLine traceLine) {
            this.traceLine = traceLine;
            this.notify();
        }
        public void run() {
            try {
                for (; ; ) {
                    runOneAndWait();
                }
            } catch (InterruptedException e) {
                // Waiting Proc was interrupted
                System.out.println("Interrupted " + Thread.currentThread().getName());
            }
        }

        /**
         * Holds the worker's monitor while applying the line; because setTraceLine needs the same
         * monitor, a new line can only be stored once the worker is back in wait. The pending line
         * is checked before waiting, so a line set before the first wait is still handled.
         */
        synchronized void runOneAndWait() throws InterruptedException {
            if (traceLine != null) {
                for (TraceItem traceItem : localQueue) {
                    traceItem.addLine(traceLine);
                }
                traceLine = null;
                main.decWorkerCounter();
            }
            this.wait();
        }

        /**
         * Takes trace items one at a time from the shared queue, applies the owner's current line
         * and counts down the latch, until interrupted.
         */
        public void XXXrun() {
            System.out.println(" Thread " + Thread.currentThread().getName() + " starting");
            try {
                for (; ; ) {
                    TraceItem traceItem = main.traceItemQueue.take();
                    SmTraceLine traceLine = main.getCurrentTraceLine();
                    traceItem.addLine(traceLine);
                    main.decLatch();
                }
            } catch (InterruptedException e) {
                // Waiting Proc was interrupted
            }
        }
        /**
         * Repeats XrunBatch without end.
         */
        public void XXrun() {
            for (; ; ) {
                XrunBatch();
            }
        }

        /**
         * Registers as busy, then applies the owner's current line to items polled from the shared
         * queue until a 300 ms poll finds none, at which point it marks itself done.
         */
        public void XrunBatch() {
            System.out.println(" Thread " + Thread.currentThread().getName() + " starting");
            SmTraceLine traceLine = main.getCurrentTraceLine();
            main.incWorkerCounter();
            try {
                for (; ; ) {
                    TraceItem traceItem = main.traceItemQueue.poll(300, TimeUnit.MILLISECONDS);
                    if (traceItem == null) {
                        main.decWorkerCounter();
                        break;
                    }
                    traceItem.addLine(traceLine);
                    main.decLatch();
                }
            } catch (InterruptedException e) {
                // Waiting Proc was interrupted
            }
        }

        /**
         * Applies a pending line through runTraceItemQueue, interrupts the owner and waits in
         * 2-second slices; it ends once the background save thread reference is null.
         */
        public void Xrun() {
            for (; ; ) {
                if (traceLine != null) {
                    runTraceItemQueue();
                    traceLine = null;
                    main.ownerThread.interrupt();
                }

                if (main.bgSaveTraceThread == null) {
                    break;
                }

                try {
                    synchronized (this) {
                        System.out.println(" Thread " + Thread.currentThread().getName() + " waiting ");
                        wait(2000);
                    }
                } catch (InterruptedException e) {
                    // Waiting Proc was interrupted
                }
            }
            System.out.println(" Thread " + Thread.currentThread().getName() + " finished");

        }

        /**
         * Drains the shared item queue without waiting, applying this worker's current line to
         * each item.
         */
        void runTraceItemQueue() {
            System.out.println(" Thread " + Thread.currentThread().getName() + " starting");

            for (; ; ) {
                TraceItem traceItem = main.traceItemQueue.poll();
                if (traceItem == null) {
                    break;
                }
                traceItem.addLine(traceLine);
            }
        }
    }

}
