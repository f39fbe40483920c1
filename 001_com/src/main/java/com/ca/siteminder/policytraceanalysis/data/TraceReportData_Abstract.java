package com.ca.siteminder.policytraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The settings, directories and times shared by every trace report data class. Subclasses supply
 * the reader, the trace item name, the report file names and the file selection filters. The
 * constructor loads nothing, because the data classes are built in static initialisers.
 */
public abstract class TraceReportData_Abstract implements TraceReportData {

	public static final int DEFAULT_GraceTime = 600000;
	public static final long DEFAULT_TimeStepTime = 1000;

	protected SmTraceLineFmt traceLineFmt = null;
	SmTraceLineFmt traceIndentLineFmt = null;
	AnalysisState analysisState = AnalysisState.ANALYSIS_Start;

	boolean splitThreadsIntoFiles = false;
	boolean addReportPrefix = true;
	int graceTime = DEFAULT_GraceTime;
	long timeStep = DEFAULT_TimeStepTime;

	File inputDir = null;
	File outputDir = null;
	File reportDir = null;
	File mapFile = null;
	ArrayList<File> traceFiles = new ArrayList<File>();

	String defaultLogFileName = null;
	String reportNamePrefix = null;
	String userNote = null;
	RuntimeProperties traceItemProperties = null;

	Date traceStartTime = null;
	Date traceEndTime = null;
	Date selectStartTime = null;
	Date selectEndTime = null;

	/**
	 * @return	A new reader of this log type, without a line format.
	 */
	protected abstract TraceLogReader getTraceLogReader_Internal();

	/**
	 * @return	true to always use the bundled trace item properties, even when a user copy exists
	 * 			in the report directory.
	 */
	protected boolean isUseDefaultTransItemsPropertyFile() {
		return false;
	}

	protected void setDefaultLogFileName(String defaultLogFileName) {
		this.defaultLogFileName = defaultLogFileName;
	}

	/**
	 * Copies the settings of trd, but not its line format.
	 */
	@Override
	public void init(TraceReportData trd) {
		setInputDir(trd.getInputDir());
		setOutputDir(trd.getOutputDir());
		setReportDir(trd.getReportDir());
		setMapFile(trd.getMapFile());
		setTraceFiles(new ArrayList<File>(trd.getTraceFiles()));
		setSplitThreadsIntoFiles(trd.isSplitThreadsIntoFiles());
		setAddReportPrefix(trd.isAddReportPrefix());
		setGraceTime(trd.getGraceTime());
		setTimeStep(trd.getTimeStepTime());
		setTraceStartTime(trd.getTraceStartTime());
		setTraceEndTime(trd.getTraceEndTime());
		setSelectStartTime(trd.getSelectStartTime());
		setSelectEndTime(trd.getSelectEndTime());
		setUserNote(trd.getUserNote());
	}

	/**
	 * A new reader on every call, since callers open and close it per file.
	 */
	@Override
	public TraceLogReader getTraceLogReader() {
		TraceLogReader reader = getTraceLogReader_Internal();
		SmTraceLineFmt fmt = getTraceLineFmt();
		if (fmt != null) {
			reader.setFmt(fmt);
		}
		return reader;
	}

	@Override
	public TraceLogReader getTraceLogIndentFmtReader() {
		TraceLogReader reader = getTraceLogReader_Internal();
		SmTraceLineFmt fmt = getTraceIndentLineFmt();
		if (fmt != null) {
			reader.setFmt(fmt);
		}
		return reader;
	}

	/**
	 * Clears the files, times and state of a previous run. The line format is kept, because a
	 * data class may fix it in its constructor, and so are the settings.
	 */
	@Override
	public void resetData() {
		traceFiles = new ArrayList<File>();
		traceIndentLineFmt = null;
		analysisState = AnalysisState.ANALYSIS_Start;
		traceStartTime = null;
		traceEndTime = null;
		selectStartTime = null;
		selectEndTime = null;
		reportNamePrefix = null;
		traceItemProperties = null;
	}

	/**
	 * Drops the line format and times found for the previous files, but keeps the file list.
	 */
	@Override
	public void resetDataForNewFileSelection() {
		traceLineFmt = null;
		traceIndentLineFmt = null;
		analysisState = AnalysisState.ANALYSIS_Start;
		traceStartTime = null;
		traceEndTime = null;
		selectStartTime = null;
		selectEndTime = null;
	}

	@Override
	public AnalysisState getAnalysisState() {
		return analysisState;
	}

	@Override
	public synchronized boolean changeAnalysisState(AnalysisState expectedState, AnalysisState newState) {
		if (analysisState != expectedState) {
			return false;
		}
		analysisState = newState;
		return true;
	}

	@Override
	public void setAnalysisState(AnalysisState newState) {
		analysisState = newState;
	}

	@Override
	public boolean isSplitThreadsIntoFiles() {
		return splitThreadsIntoFiles;
	}

	@Override
	public void setSplitThreadsIntoFiles(boolean splitFilesByThread) {
		splitThreadsIntoFiles = splitFilesByThread;
	}

	@Override
	public File getInputDir() {
		return inputDir;
	}

	@Override
	public void setInputDir(File inputDir) {
		this.inputDir = inputDir;
	}

	/**
	 * @return	The input directory, or the working directory when none is set; the default
	 * 			output directories are under it.
	 */
	File getBaseDir() {
		return inputDir != null ? inputDir : new File(".");
	}

	/**
	 * @return	The output directory, by default thread_split under the input directory.
	 */
	@Override
	public File getOutputDir() {
		return outputDir != null ? outputDir : new File(getBaseDir(), "thread_split");
	}

	@Override
	public void setOutputDir(File outputDir) {
		this.outputDir = outputDir;
	}

	@Override
	public File getOrCreateOutputDir() {
		return mkdirs(getOutputDir());
	}

	/**
	 * @return	work_tmp under the input directory. It is kept apart from the other directories
	 * 			because every run deletes it.
	 */
	@Override
	public File getWorkTmpDir() {
		return new File(getBaseDir(), "work_tmp");
	}

	@Override
	public File getOrCreateWorkTmpDir() {
		return mkdirs(getWorkTmpDir());
	}

	/**
	 * @return	The live list, never null.
	 */
	@Override
	public ArrayList<File> getTraceFiles() {
		return traceFiles;
	}

	@Override
	public void setTraceFiles(ArrayList<File> fileList) {
		traceFiles = fileList != null ? fileList : new ArrayList<File>();
	}

	/**
	 * @return	The file names joined by ", ".
	 */
	@Override
	public String getTraceFilesAsString() {
		StringBuilder result = new StringBuilder();
		for (File file : traceFiles) {
			if (result.length() > 0) {
				result.append(", ");
			}
			result.append(file.getName());
		}
		return result.toString();
	}

	/**
	 * @return	The report directory, by default reports under the input directory.
	 */
	@Override
	public File getReportDir() {
		return reportDir != null ? reportDir : new File(getBaseDir(), "reports");
	}

	@Override
	public void setReportDir(File testReportDir) {
		reportDir = testReportDir;
	}

	@Override
	public File getOrCreateReportDir() {
		return mkdirs(getReportDir());
	}

	@Override
	public File getReportImageDir() {
		return new File(getReportDir(), "Images");
	}

	@Override
	public File getOrCreateReportImageDir() {
		return mkdirs(getReportImageDir());
	}

	@Override
	public File getReportLongTransDir() {
		return new File(getReportDir(), "LongTransactions");
	}

	@Override
	public File getOrCreateReportLongTransDir() {
		return mkdirs(getReportLongTransDir());
	}

	File mkdirs(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	@Override
	public File getMapFile() {
		return mapFile;
	}

	@Override
	public void setMapFile(File testObjMapFile) {
		mapFile = testObjMapFile;
	}

	/**
	 * Writes the map file, or the map file name in the input directory when none is set.
	 */
	@Override
	public void genFmtFromRefFile(File refFile) {
		File file = mapFile != null ? mapFile : new File(getBaseDir(), SmTraceLineFmt.getMapFileName());
		getTraceLogReader().genFmtFromRefFile(file, refFile);
	}

	@Override
	public SmTraceLineFmt getTraceLineFmt() {
		return traceLineFmt;
	}

	@Override
	public void setTraceLineFmt(SmTraceLineFmt testFmt) {
		traceLineFmt = testFmt;
	}

	@Override
	public SmTraceLineFmt getTraceIndentLineFmt() {
		return traceIndentLineFmt;
	}

	@Override
	public void setTraceIndentLineFmt(SmTraceLineFmt testFmt) {
		traceIndentLineFmt = testFmt;
	}

	@Override
	public void setTraceIndentLineFmt(String indentFmt) {
		setTraceIndentLineFmt(new SmTraceLineFmt(indentFmt));
	}

	@Override
	public int getGraceTime() {
		return graceTime;
	}

	@Override
	public void setGraceTime(int grace) {
		graceTime = grace;
	}

	/**
	 * A tick is one time step, so it is always greater than 0.
	 */
	@Override
	public long getTimeTickLength() {
		return getTimeStepTime();
	}

	/**
	 * @return	The time step set, or the default when it is not greater than 0.
	 */
	@Override
	public long getTimeStepTime() {
		return timeStep > 0 ? timeStep : getDefaultTimeStepTime();
	}

	@Override
	public void setTimeStep(long timeStep) {
		this.timeStep = timeStep;
	}

	@Override
	public long getDefaultTimeStepTime() {
		return DEFAULT_TimeStepTime;
	}

	/**
	 * @return	ExceedGraceTimeTrans.log in the report directory; never null.
	 */
	@Override
	public File getExceedGraceTimeReportFile() {
		return new File(getReportDir(), "ExceedGraceTimeTrans.log");
	}

	@Override
	public boolean isAddReportPrefix() {
		return addReportPrefix;
	}

	@Override
	public void setAddReportPrefix(boolean addReportPrefix) {
		this.addReportPrefix = addReportPrefix;
	}

	/**
	 * @return	The start time of the run as yyyyMMdd_HHmmss_, the same for every report of the
	 * 			run, or "" when no prefix is to be added.
	 */
	protected String getReportNamePrefix() {
		if (!isAddReportPrefix()) {
			return "";
		}
		if (reportNamePrefix == null) {
			reportNamePrefix = new SimpleDateFormat("yyyyMMdd_HHmmss_").format(new Date());
		}
		return reportNamePrefix;
	}

	/**
	 * @return	The default log file name, in the input directory when one is set.
	 */
	@Override
	public String getDefaultLogFileName() {
		if (inputDir == null) {
			return defaultLogFileName;
		}
		return new File(inputDir, defaultLogFileName).getPath();
	}

	/**
	 * Fixes the report name prefix for this run.
	 */
	@Override
	public void initRun() {
		reportNamePrefix = null;
		getReportNamePrefix();
	}

	/**
	 * Loaded on first use and kept: the user copy getReportPropertiesFile() when it exists and
	 * isUseDefaultTransItemsPropertyFile() is false, else the bundled conf/getTraceItemName().
	 */
	@Override
	public RuntimeProperties getTraceItemProperties() {
		if (traceItemProperties == null) {
			RuntimeProperties props = new RuntimeProperties();
			try {
				File userFile = isUseDefaultTransItemsPropertyFile() ? null : getReportPropertiesFile();
				if (userFile != null && userFile.exists()) {
					props.load(userFile);
				} else {
					BufferedReader in = GuiUtil.needResource("conf/" + getTraceItemName());
					props.getProperties().load(in);
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			traceItemProperties = props;
		}
		return traceItemProperties;
	}

	@Override
	public void setReportOptions(String option, boolean setFlag) {
		getTraceItemProperties().setProperty(option, setFlag);
	}

	@Override
	public SimpleDateFormat getMainTimeFormat() {
		return new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	}

	@Override
	public SimpleDateFormat getTimeFormat() {
		return new SimpleDateFormat("HH:mm:ss.SSS");
	}

	@Override
	public Date getTraceStartTime() {
		return traceStartTime;
	}

	@Override
	public Date getTraceEndTime() {
		return traceEndTime;
	}

	@Override
	public void setSelectStartTime(Date selectStartTime) {
		this.selectStartTime = selectStartTime;
	}

	/**
	 * @return	The selection start, or the trace start when no selection start is set.
	 */
	@Override
	public Date getSelectStartTime() {
		return selectStartTime != null ? selectStartTime : getTraceStartTime();
	}

	@Override
	public Date getSelectEndTime() {
		return selectEndTime;
	}

	@Override
	public void setSelectEndTime(Date selectEndTime) {
		this.selectEndTime = selectEndTime;
	}

	@Override
	public void setTraceStartTime(Date traceStartTime) {
		this.traceStartTime = traceStartTime;
	}

	@Override
	public void setTraceEndTime(Date traceEndTime) {
		this.traceEndTime = traceEndTime;
	}

	/**
	 * @return	The note set, or the default user note of the settings.
	 */
	@Override
	public String getUserNote() {
		return userNote != null ? userNote : Config.getDefaultUserNote();
	}

	@Override
	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
}
