package com.ca.siteminder.policytraceanalysis.data;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import javax.swing.filechooser.FileFilter;

/**
 * Per trace item type holder of the settings, directories, format lines and timing values used to
 * select, read and report on trace files. Implementations supply the type specific parts: the
 * readers, the file validity check, the default sort order and the file dialog filters. Each
 * directory has both a plain getter and a getOrCreate variant, so callers that need the directory
 * on disk should use the getOrCreate form. Per its contract, a null from
 * getExceedGraceTimeReportFile means no grace limit report file is in use.
 */
public interface TraceReportData {

	/**
	 * An Enum for keeping track of the overall analysis state.
	 *
	 */
	public enum AnalysisState {
		/**
		 * The analysis steps are declared in the order they are named, so ordinal() and
		 * compareTo() follow that order, and inserting or reordering constants changes both. This
		 * first constant has ordinal 0 and is the state before any files are chosen.
		 * changeAnalysisState takes the expected current state, so a move to a new state only goes
		 * through when the analysis is at that expected state. Otherwise it returns false and the
		 * state is left as it was.
		 */
		ANALYSIS_Start,
		/**
		 * Files have been chosen for the analysis, but no format line has yet been tied to them.
		 */
		ANALYSIS_FilesSelected,
		/**
		 * A trace format line has been found for the chosen files. It comes after file selection
		 * because the format is taken from the selected input.
		 */
		ANALYSIS_FmtLineFound,
		/**
		 * The chosen files have been checked, after a format line was found.
		 */
		ANALYSIS_FilesChecked,
		/**
		 * The extract run over the checked files has been done; it comes before the report step.
		 */
		ANALYSIS_ExtractRun,
		/**
		 * Last constant, with the highest ordinal: the report has been generated for the current
		 * selection.
		 */
		ANALYSIS_ReportGenerated
	}

	
	/**
	 * Return a new instance of the data class.
	 * 
	 * @return	a new instance of the trace item data.
	 * 
	 */
	public TraceReportData newInstance();
	

	/**
	 * Initialize the data class.
	 * 
	 * @param	trd		A trace item data to use to initialize other class.
	 * 
	 */
	public void init(final TraceReportData trd);

	
	/**
	 * Get the trace item trace log file reader.
	 * 
	 * @return	The trace item trace log file reader.
	 * 
	 */
	public TraceLogReader getTraceLogReader();


	/**
	 * Get the trace item indent format trace log file reader.
	 * 
	 * @return	The trace item indent format trace log file reader.
	 * 
	 */
	public TraceLogReader getTraceLogIndentFmtReader();


	/**
	 * Get the trace item name.
	 * 
	 * @return	The trace item name.
	 * 
	 */
	public String getTraceItemName();


	/**
	 * Reset/clear any previous analysis info. 
	 * 
	 */
	public void resetData();

	/**
	 * Reset/invalidate any previous analysis info before a new select action. 
	 * 
	 */
	public void resetDataForNewFileSelection();
	

	/**
	 * Get the overall state of the trace analysis.
	 * 
	 * @return	The state of the trace analysis.
	 * 
	 */
	public AnalysisState getAnalysisState();
	

	/**
	 * Set a new state of the trace analysis if the current state is 
	 * the expected state.
	 * 
	 * @param	expectedState	The expected analysis state. The current
	 * 							state must be this state or the change will
	 * 							not be done.
	 * @param	newState		The new analysis state.
	 * @return	Returns true if the new state was set. False if the new state
	 * 			could not be set because the current state was not the 
	 * 			expected state.
	 */
	public boolean changeAnalysisState(AnalysisState expectedState, AnalysisState newState);


	/**
	 * Set a new state of the trace analysis.
	 * 
	 * @param	newState		The new analysis state.
	 */
	public void setAnalysisState(AnalysisState newState);
	

	/**
	 * The run time option to set whether the traces are split into threads and written to separate
	 * files or all traces are kept in a 1 file.
	 * 
	 * @return	true if the trace should be split to thread. Else false.
	 */
	public boolean isSplitThreadsIntoFiles();


	/**
	 * The run time option to set whether the traces are split into threads and written to separate
	 * files or all traces are kept in a 1 file.
	 * 
	 * @param 	splitFilesByThread	true if the trace should be split to thread. Else false.
	 * 
	 */
	public void setSplitThreadsIntoFiles(boolean splitFilesByThread);


	/**
	 * Get the input trace directory. The input trace files are in this directory and to be 
	 * read from the 'File Select' dialog.
	 * 
	 * @return	The input trace directory.
	 * 
	 */
	public File getInputDir();
	

	/**
	 * Set the input trace directory. The input trace files are in this directory and to be 
	 * read from the 'File Select' dialog.
	 * 
	 * @param	inputDir	The input trace directory.
	 * 
	 */
	public void setInputDir(File inputDir);
	

	/**
	 * Get the output directory. This is the parent directory for all the output directories
	 * and filed. The May top level output directories directly under it are;
	 * 		the 'threads' directory - where the thread files, if any, are written.
	 * 		the 'report' directory - where the text and PDF files of the report are written to.
	 * 		the 'report/Images' directory - where the images are written to in the report.
	 * 		the 'report/LongTransactions' directory - where the long transaction report are written to.
	 * 
	 * @return	The output directory for all output directories.
	 * 
	 */
	public File getOutputDir();

	
	/**
	 * Set the output directory. This is the parent directory for all the output directories
	 * and filed. The May top level output directories directly under it are;
	 * 		the 'threads' directory - where the thread files, if any, are written.
	 * 		the 'report' directory - where the text and PDF files of the report are written to.
	 * 		the 'report/Images' directory - where the images are written to in the report.
	 * 		the 'report/LongTransactions' directory - where the long transaction report are written to.
	 * 
	 * @param 	outputDir	The output directory for all output directories.
	 */
	public void setOutputDir(File outputDir);
	

	/**
	 * If the output directory is not set, set its default value and create it.
	 * 
	 * @return	The output directory.
	 * 
	 */
	public File getOrCreateOutputDir();
	
	 
	/**
	 * Get the work tmp directory. This where the temp/intermediate files, like the sorted 
	 * input trace files are written to.
	 * 
	 * @return	The work temp directory.
	 * 
	 */
	public File getWorkTmpDir();

	
	/**
	 * If the work temp directory is not set, set its default value and create it.
	 * 
	 * @return	The work temp directory.
	 */
	public File getOrCreateWorkTmpDir();
	

	/**
	 * Get the input trace file list. This is the input files and to be read in when running the report.
	 * 
	 * @return The input trace file list.
	 * 
	 */
	public ArrayList<File> getTraceFiles();
	
	
	/**
	 * Set the input trace file list. This array list get modified when files get sorted. 
	 * 
	 * @param fileList	The input file list for the report.
	 * 					
	 */
	public void setTraceFiles(ArrayList<File> fileList);


	/**
	 * Get the input trace  file list as a string. This would be generated from the list
	 * of input files.
	 * 
	 * @return The input trace file list as a string
	 */
	public String getTraceFilesAsString();
	

	/**
	 * Get the report directory. This is the directory for the PDF report and the text report.
	 * 
	 * @return The report directory.
	 */
	public File getReportDir();

	
	/**
	 * Set the report directory.
	 * 
	 * @param testReportDir	The directory path for the PDF report and the text report.
	 */
	public void setReportDir(File testReportDir);

	
	/**
	 * If the report directory is not yet defined, the is set and created.
	 * 
	 * @return The report directory.
	 */
	public File getOrCreateReportDir();
	

	/**
	 * Get the report directory for 'report images'. 
	 * This is the directory for images in the report.
	 * 
	 * @return The report image directory.
	 */
	public File getReportImageDir();
	
	
	/**
	 * If the report image directory is not yet defined, it is set and created.
	 * 
	 * @return The report image directory.
	 */
	public File getOrCreateReportImageDir();
	

	/**
	 * Get the long transaction report directory report.
	 * This is where special reports for the long running PDP transactions are kept.
	 * 
	 * @return The long transactions report directory.
	 */
	public File getReportLongTransDir();
	
	
	/**
	 * If the long transaction report directory is not yet defined, it is set and created. 
	 * This is where special reports for the long running PDP transactions are kept.
	 * 
	 * @return The long transactions report directory.
	 */
	public File getOrCreateReportLongTransDir();

	
	/**
	 * Get the map file to use for some Policy Server API objects, address and ids.
	 * 
	 * @return	The map file to use for some Policy Server API objects, address and ids.
	 */
	public File getMapFile();
	
	
	/**
	 * Set the map file to use for some Policy Server API objects, address, so that 
	 * more meaningful names can be used in the report.
	 * 
	 * @param testObjMapFile	the map file to use for some Policy Server API objects, address and ids.
	 */
	public void setMapFile(File testObjMapFile);

	
	/**
	 * For trace item types that have format line options, set their format line according to 
	 * the same item found in a reference trace item format file.
	 * 
	 * @param refFile	The reference format file.
	 */
	public void genFmtFromRefFile(File refFile);
	
	
	/**
	 * Get the trace item format line. Each valid option in this format line would cause a report section
	 * to be generated.
	 * 
	 * @return	The trace item format line.
	 */
	public SmTraceLineFmt getTraceLineFmt();
	
	
	/** 
	 * Set the trace item format line. Each valid option in this format line would cause a report section
	 * to be generated.
	 * 
	 * @param	testFmt		The trace item format line.
	 */
	public void setTraceLineFmt(SmTraceLineFmt testFmt);

	
	/**
	 * Get the trace item indent format line. Each valid option in this format line will have its
	 * indentation added to the line format line, except for the date option, 
	 * the one option allowed on this line.
	 * 
	 * @return	The trace item indent format line.
	 */
	public SmTraceLineFmt getTraceIndentLineFmt();
	
	
	/** 
	 * Set the trace item indent format line. Each valid option in this format line will have its
	 * indentation added to the line format line, except for the date option, 
	 * the one option allowed on this line.
	 * 
	 * @param	testFmt		The trace item indent line format.
	 */
	public void setTraceIndentLineFmt(SmTraceLineFmt testFmt);

	/**
	 * Set the trace item indent format line from its text form.
	 * 
	 * @param	indentFmt	The trace item indent line format as a string.
	 */
	public void setTraceIndentLineFmt(String indentFmt);
	
	
	/**
	 * Get the grace time in milliseconds. Transaction that last longer than the grace 
	 * would cause a warning.
	 * 
	 * @return The grace time in milliseconds.
	 */
	public int getGraceTime();

	
	/**
	 * Set the grace time in milliseconds.
	 * 
	 * @param grace	Transaction that last longer than the grace time would cause a warning.
	 */
	public void setGraceTime(int grace);


	/**
	 * Get the length of time a time tick represents in milliseconds.
	 * 
	 * @return	The length of a time tic in milliseconds.
	 */
	public long getTimeTickLength();

	
	/**
	 * Get the length of time for a time measurement step for setting the granularity of the 
	 * time data measurement.
	 * 
	 * @return	The length of a the granularity of the 
	 *  * time data measurement in milliseconds. 
	 */
	public long getTimeStepTime();

	
	/**
	 * Set  the length of time for a time measurement step for setting the granularity of the 
	 * time data measurement.
	 * 
	 * @param timeStep The length of a the granularity of the time data measurement in milliseconds.
	 * 
	 */
	public void setTimeStep(long timeStep);

	
	/**
	 * Get the default size of the time step used for report details/analysis of time values.
	 * 
	 * @return	The default size of the time step used for report details/analysis of time values.
	 */
	public long getDefaultTimeStepTime();
	
	
	/** 
	 * If there are grace times exceeded, a report file name would be returned. This would help the 
	 * trace reader decide when a thread entry should be added to a thread tree grace time report.
	 * 
	 * @return	The report file name for the grace limit exceeded report. If this is null
	 * 			this would indicate no report file to use for the generating thread tree reports
	 * 			for grace limit exceeded.
	 */
	public File getExceedGraceTimeReportFile();
	
	
	/**
	 * Check if the report prefix should be used in file names, so that several different report 
	 * files generated in one run do not overwrite each other.
	 * 
	 * @return	true if a prefix should be added to a report.
	 */
	public boolean isAddReportPrefix();
	
	
	/**
	 * Set whether or not a prefix is to be added to a report.
	 * 
	 * @param addReportPrefix	true if a prefix should be added to a report.
	 */
	public void setAddReportPrefix(boolean addReportPrefix);

	
	/**
	 * Get the time analysis data file.
	 * 
	 * @return	The time analysis text file.
	 */
	public File getTextTimesLogFile();
	
	
	/**
	 * Build a time data report file name that can be used if more then one of these reports of 
	 * these data files can be generated in 1 run.
	 * 
	 * @param	reportNamePart	A name part of the report
	 * @return		Returns the name of the time data file to use.
	 */
	public File getTextTimesLogFile(String reportNamePart);
	

	/**
	 * Get the PDF report file name for generating a trace auditor PDF report.
	 * 
	 * @return	The PDF report file name for generating a trace auditor thread tree report.
	 */
	public File getPDFReportFile();

	
	/**
	 * Build a PDF report file name for generating a generic PDF report, using the report dir.
	 * If the auditor may generate more then 1 report, this would ensure the one report does 
	 * not overwrite the other.
	 * 
	 * @param	reportNamePart	A name part of the report.
	 * @return	The PDF report file name for generating a trace auditor thread tree report.
	 */
	public File getPDFReportFile(String reportNamePart);
	

	/**
	 * Get the report properties file.
	 * 
	 * @return	The report properties file.
	 * 
	 */
	public File getReportPropertiesFile();
	
	
	/**
	 * Get the default log file name (with path).
	 * 
	 * @return	The default log file name (with path)
	 */
	public String getDefaultLogFileName();

	
	/**
	 * Check if the trace file is one this reader can generate a report for, so that 
	 * we don't generate a thread tree or time analysis report from the wrong type of trace file.
	 * 
	 * @param 	traceFile	The trace file to validate.
	 * @return	true if fhe file is a valid trace file for this trace auditor
	 */
	public boolean isValidFileForThisReader(File traceFile);
	

	/**
	 * Get the default file sort method for the files that contain this type of trace item.
	 * 
	 * @return	The default file sort method.
	 */
	public Comparator<File> getDefaultFileSortMethod();
	
	
	/**
	 * Get the possible file name filters for the 'File Select' dialog, if required.
	 * 
	 * @return	An array list of possible file name filters.
	 */
	public ArrayList<FilenameFilter> getDefaultFileNameFilters();
	
	
	/**
	 * Get the possible JFileChooser file filters for the 'File Select' dialog.
	 * 
	 * @return	An array list of possible JFileChooser file filters.
	 */
	public ArrayList<FileFilter> getDefaultJFileChooserFilters();

	
	/**
	 * Called after a file or files have been selected and before the report tool run method is called.
	 */
	public void initRun();
	

	/**
	 * Get a collection of properties used when the trace item reader reads the trace file line 
	 * and does the trace item report.
	 * 
     * @return	A collection of properties used when the trace item reader reads the trace file line 
     * 			and does the trace item report.
     */
    public RuntimeProperties getTraceItemProperties();
	
    
    /**
     * Set a report option.
     * 
     * @param option		The report option.
     * @param setFlag		Whether the option is set.
     */
    public void setReportOptions(String option, boolean setFlag);
    

    /**
     * Get the date format for the body of the report.
     * 
     * @return	The date format to use when building the report.
     * 
     */
	public SimpleDateFormat getMainTimeFormat();
	
	
	/**
	 * Get the date time format.
	 * 
	 * @return	the date format to use when building the report.
	 */
	public SimpleDateFormat getTimeFormat();
	
    
    /**
     * Get the start time read of the first valid trace item.
     * 
     * @return	The start time read of the first valid trace item.
     */
    public Date getTraceStartTime();
	
    
    /**
     * Get the time read on the last valid trace time.
     * 
     * @return	The time read on the last trace time.
     */
    public Date getTraceEndTime();
    
	
    /**
     * Set the start time read of the first valid trace item read in the only read that 
     * selected a set of files.
     * 
     * @param	selectStartTime	The first time following the trace date read on a valid traece item.
     * 
     */
    public void setSelectStartTime(Date selectStartTime);

    
    /**
     * Get the start time read of the first valid trace item read in the only read that 
     * selected a set of files.
     * 
     * @return	The start time read of the first valid trace item. 
     */
    public Date getSelectStartTime();


    /**
     * Get the last time a valid trace times entry read in the only read that selected a set of files.
     * 
     * @return	the last time a valid trace times entry read in the only read that selected a set of files.
     */
    public Date getSelectEndTime();


    /**
     * Set the last time from a  last trace time entry read in the only read that selected a set of files.
     * 
     * @param	selectEndTime	The last time from a  last trace time entry read in the only read that selected a set of files.
     */
    public void setSelectEndTime(Date selectEndTime);

    
    /**
     * Set the start time read of the first valid trace item.
     * 
     * @param	traceStartTime	The start time read of the first valid trace item.
     */
    public void setTraceStartTime(Date traceStartTime);

    
    /**
     * Set the end time read of the last valid trace item.
     * 
     * @param	traceEndTime	The end time read of the last valid trace item. 
     */
    public void setTraceEndTime(Date traceEndTime);

	
    /**
     * Get the user note.
     * 
     * @return	The user note
     */
    public String getUserNote();
    
    
    /**
     * Set the user note.
     * 
     * @param	userNote	The user note.
     */
    public void setUserNote(String userNote);

}
