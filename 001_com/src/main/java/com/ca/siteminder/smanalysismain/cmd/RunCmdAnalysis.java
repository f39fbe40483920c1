/*
 * Runs a command-line trace analysis. It reads options from the argument list and points the
 * shared trace data at a run directory, with its optional map file and its thread_split and
 * reports subdirectories. It then collects the named trace files and orders them by trace
 * timestamp. Before any processing it checks the files' line format, their required attributes and
 * their date range, and asks yes/no questions unless assume-yes is set. Finally it gives the trace
 * main object a progress tracker, runs extraction and prints reports once extraction completes.
 * setMainCmd and setTraceMain must both be called before run, because run reads the main command's
 * monitor and the trace data.
 */
package com.ca.siteminder.smanalysismain.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceMainInterface;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData.AnalysisState;
import com.ca.siteminder.policytraceanalysis.gui.AttributeCheckListener;
import com.ca.siteminder.policytraceanalysis.gui.LogFileRangeCheckListener;
import com.ca.siteminder.util.NormalTaskFailedException;
import com.ca.siteminder.util.ProgressTracker;
import com.ca.siteminder.util.ProgressTracker_Impl;
import com.ca.siteminder.util.Utils;

import java.io.Console;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import rennovel.util.ParamMap;
import rennovel.util.ParamsNames;

/**
 * Does main run command for doing analysis
 */
public class RunCmdAnalysis {
     
    /**
     * Supplies the current command and the progress monitor; it stays null until setMainCmd is
     * called.
     */
    MainCmd mainCmd = null;
    void setMainCmd(MainCmd mainCmd) {
        this.mainCmd = mainCmd;
    }
    
   /**
    * traceData is cached from traceMain when it is set, so both fields change together and stay
    * null until setTraceMain runs.
    */
   protected SmTraceMainInterface traceMain = null;
   protected TraceReportData traceData = null;
   public void setTraceMain(SmTraceMainInterface traceMain){
       this.traceMain = traceMain;
       this.traceData = traceMain.getTraceData();
   }


   /**
    * Holds the named options pulled out of the run arguments; every setting that run applies is
    * read from it.
    */
   ParamMap paramMap = new ParamMap();

   MainCmd.Commands getCmd(){
        return mainCmd.getCmd();
    }
    
    /**
     * Set by each run from the AssumeYes option and also passed to the monitor; when true,
     * askQuestion answers yes without using the console.
     */
    boolean assumeYes = false;
    /*
     * Do Run of this in command line mode.
     */
    void run(ArrayList<String> args) {
        // Options are extracted first; the later loop over args treats every entry it then holds
        // as a trace file path.
        paramMap.extractParams(args);

        // do directory

        String dirName = paramMap.getParam(ParamsNames.RunDir, ".");
        File mainDir = new File(dirName);


        // Clears the shared trace data before the new directories and options are written into it.
        traceData.resetData();
        // do input Dir
        traceData.setInputDir(mainDir);

        File mapFile = new File(mainDir,SmTraceLineFmt.getMapFileName());
        // The map file is optional; it is set to null explicitly when absent, so a map file from
        // an earlier setting is not kept.
        if ( mapFile.exists()){
            traceData.setMapFile(mapFile);
        } else {
            traceData.setMapFile(null);
        }

        File threadDataDir = new File(mainDir,"thread_split");
        traceData.setOutputDir(threadDataDir);

        File reportDir = new File(mainDir,"reports");

        traceData.setReportDir(reportDir);

        checkForLocalReportFile();
        boolean traceMem = paramMap.getParamAsBoolean(ParamsNames.RunTraceMemory, true);
        Config.setRunTraceMemory(traceMem);

        // turn on silent mode
        boolean silentMode = paramMap.getParamAsBoolean(ParamsNames.RunInSilentMode, false);       
        Config.setRunInSilentMode(silentMode);
        // do grace time
        int graceTime = paramMap.getParamAsInt(ParamsNames.CutoffTime, -1);
        // -1 is the "not given" default, so the grace time already held by traceData is left
        // unchanged.
        if (graceTime != -1){
            traceData.setGraceTime(graceTime);
        } 
        // do timestep 
        long stepTime = paramMap.getParamAsInt(ParamsNames.TimeStep, -1);
        // Same -1 rule as the grace time; the option is read as an int and widened to long.
        if ( stepTime != -1){
            traceData.setTimeStep(stepTime);
        } 
        boolean split = paramMap.getParamAsBoolean(ParamsNames.SplitThreads, false);
        traceData.setSplitThreadsIntoFiles(split);
        boolean addReportPrefix = paramMap.getParamAsBoolean(ParamsNames.AddReportPrefix,true);
        traceData.setAddReportPrefix(addReportPrefix);
        assumeYes = paramMap.getParamAsBoolean(ParamsNames.AssumeYes, false);

        // do file list
        ArrayList<File> filelist = traceData.getTraceFiles();
        // Each argument is tried as given, then relative to the run directory, e.g. "a.log" with
        // RunDir "/logs" falls back to "/logs/a.log"; the first file found in neither place stops
        // the whole run.
        for ( String fileName : args){
            File file = new File(fileName);
            if ( file.exists()){
                filelist.add(file);
            } else {
                // try assuming its relative to dir 
                file = new File(mainDir,fileName);
                if ( file.exists()){
                    filelist.add(file);
                } else {
                    String msg = "file "+file+" does Not exist";
                    printLine(msg);
                    throw new NormalTaskFailedException(msg);
                }
            }
        }
        // sort file list by timestamp
        sortFileByTraceLineTimeStamp(filelist);

        traceData.initRun();        
        
        
        // Throws NormalTaskFailedException on any failed check or refused warning, so processing
        // below never starts on bad input.
        checkInputFiles(filelist);
        
        // clear state of previous extract if done
        if ( traceMain.isDataExtractComplete()){
            traceMain.clearPreviousRun();
        } 
       
        mainCmd.getMonitor().setAssumeYes(assumeYes);        

        // The tracker wraps the main command's monitor for the duration of processing and is
        // detached again after the reports.
        ProgressTracker tracker = new ProgressTracker_Impl(mainCmd.getMonitor());
        traceMain.setProgressMonitor(tracker);
        traceMain.processTraceFiles();       
        // Reports are printed only when extraction finished; otherwise run returns without reports
        // and without an error.
        if ( traceMain.isDataExtractComplete()){
            traceMain.printReports();
        } 
        traceMain.setProgressMonitor(null);

    }


    void printLine(String msg){
        MainCmd.printLine(msg);
    }
    
    /**
     * With assumeYes set the console is never touched. Any answer starting with "y" or "Y" counts
     * as yes; a null answer at end of input, or no console, counts as no.
     */
    boolean askQuestion(String question){ 
        if ( assumeYes){
            return true;
        }
        // System.console() returns null when the JVM has no interactive console, e.g. with
        // redirected input, so the question is then treated as declined.
        Console console = System.console();
        if ( console == null){
            return false;
        }
        console.printf("%s", question);
        String answer = console.readLine();       
        if ( (answer != null) && answer.toLowerCase().startsWith("y")){
            return true;
        }
        return false;
    }
    
    void checkForLocalReportFile(){
        File reportPropsFile = traceData.getReportPropertiesFile();
        reportPropsFile.exists();
    }


    /**
     * Check if input files are valid
     */
    void checkInputFiles(ArrayList<File> filelist){
         // Moves the analysis state through FilesSelected, FmtLineFound and FilesChecked in that
         // order; each changeAnalysisState call names the state it expects to leave.
         traceData.resetDataForNewFileSelection();              
         traceData.setAnalysisState(AnalysisState.ANALYSIS_FilesSelected);        
         SmTraceLineFmt.setFixedFormat(false);
         // An empty selection fails here, before any format lookup.
         if ( filelist.size() ==0){
            throw new NormalTaskFailedException("No trace files selected");
         }

         SmTraceLineFmt fmt = findOrCreateFmt(filelist);
         if ( fmt == null){
             throw new NormalTaskFailedException("Unable to find trace file format either header or map.txt file");
         }        
         traceData.changeAnalysisState(AnalysisState.ANALYSIS_FilesSelected, AnalysisState.ANALYSIS_FmtLineFound); 
         traceData.setTraceLineFmt(fmt);
                 
         TraceLogReader logReader = traceData.getTraceLogReader();
        
        // Only the first file is checked for required attributes and the precise time format,
        // while the date range check covers the whole list.
        File file = filelist.get(0);
        AttributeCheckListener attributeChecker = new AttributeCheckListener();
        logReader.checkForReqdAttributes(file, attributeChecker);
        // An error always aborts; a warning aborts only when the question is declined, and then
        // the exception carries the bare message without the HTML wrapping.
        if ( attributeChecker.isFoundError()){
             String errMsg = attributeChecker.getErrMessage();
             throw new NormalTaskFailedException("<html>For the input file : <i><font color=blue>"+file.getName()+"</font></i> we have :<p><br>"+
                     errMsg+"<br><br>The errors will need to be fixed before being able to proceed");
        } else if ( attributeChecker.isFoundWarning()){
             String errMsg = attributeChecker.getErrMessage();
             String question = "<html>For the input file : <i><font color=blue>"+file.getName()+"</font></i> we have :<p><br>"+
                     errMsg+"<br><br>Do you want to proceed ?";              

             if ( !askQuestion(question)) {
                 throw new NormalTaskFailedException(errMsg);
             }
        }
         
        LogFileRangeCheckListener rangeListener = new LogFileRangeCheckListener();
        logReader.checkDateRange(filelist,rangeListener);
        if ( rangeListener.isFoundError()){
             String errMsg = rangeListener.getErrMessage();
             throw new NormalTaskFailedException("<html>For the input files we have :<p><br>"+
                     errMsg+"<br><br>The errors will need to be fixed before being able to proceed");

        } else if ( rangeListener.isFoundWarning()){
             String errMsg = rangeListener.getErrMessage();

             if ( !askQuestion("<html>For the input files we have :<p><br>"+
                        errMsg+"<br><br>Do you want to proceed ?") )  {
                 throw new NormalTaskFailedException(errMsg);             
             } 
           
        }

        // The range found across all files becomes the trace start and end, which the step check
        // and the message below rely on.
        traceData.setTraceStartTime(rangeListener.getTraceStartTime());
        traceData.setTraceEndTime(rangeListener.getTraceEndTime());
        long timeStep = traceData.getTimeStepTime();
        // When the current step would give too many graph points, the user is offered the
        // recommended step; declining keeps the current step and the run continues.
        if (!rangeListener.isGraphStepOk(timeStep)){
            long newTimeStep = rangeListener.getRecommendedStepTime();
            Date startTime = traceData.getTraceStartTime();
            Date endTime = traceData.getTraceEndTime();
            SimpleDateFormat timeFormat = Utils.getTimeFormatForDelta(startTime, endTime);
            // The length in milliseconds is shown in human form alongside the formatted start and
            // end.
            long timelength = endTime.getTime() - startTime.getTime();

            String msg = "<html>The selected trace files cover time range :<br>";
            msg += "&nbsp;&nbsp;&nbsp; <i><b><font color=orange> From: "+timeFormat.format(startTime)+"  to :"+timeFormat.format(endTime)+
                    " ( length: "+Utils.convertMilliToHuman(timelength)+")</font></b></i><br><br>";
            msg += "The current graph time step  : <i><b><font color=orange>"+timeStep+" ms</font></b></i> will result in too many graph points ( greater than "+rangeListener.getMaxGraphPoints()+")<br><br> ";
            msg += "For this data date range we would recommended time step of : <i><b><font color=orange>"+newTimeStep + " ms</font></b></i><br>";
            msg += "<i>(generally a smaller timestep implies more graph points, which use more memory)</i><br><br>";
            msg += "Do you want to change to recommended graph timestep value?";

           if ( askQuestion(msg) ){
                traceData.setTimeStep(newTimeStep);
           }
            
        }
        logReader.checkForPreciseTimeFmtBug(file);

        // Reached only when every check above passed or its warning was accepted.
        traceData.changeAnalysisState(AnalysisState.ANALYSIS_FmtLineFound, AnalysisState.ANALYSIS_FilesChecked);
    }


   /**
    * Returns null in both failure branches: even when the user agrees and a map is generated from
    * the first file, the caller still gets null for this run.
    */
   SmTraceLineFmt findOrCreateFmt(ArrayList<File> filelist)  {
        if ( filelist.size() ==0){
            printLine("No trace files selected");           
            return null;
        }

       SmTraceLineFmt fmt = findFmt(filelist);
       if ( fmt == null){
            if ( askQuestion("Unable to find titles in any of the files as first line\n"+
                    "so you will need to create a map file\n\n"+
                    "Would you like us to generate one now?")){

            File file = filelist.get(0);
            traceData.genFmtFromRefFile(file);
       }
            return null;
        } 
        return fmt;
    }



   /**
    * A format already held by traceData wins without reading any file. Otherwise every file's
    * first-line format is read, and when formats differ the last differing one is used, e.g.
    * formats X, X, Y across three files give Y.
    */
   SmTraceLineFmt findFmt(ArrayList<File> filelist) {
        // check if already exists
          SmTraceLineFmt fmtLine = traceData.getTraceLineFmt();
          if ( fmtLine != null){
              return fmtLine;
          }
         // if not look at the first line in the file
          TraceLogReader logReader = traceData.getTraceLogReader();
          ArrayList<SmTraceLineFmt> fmtList = new ArrayList<SmTraceLineFmt>();
        for ( File file : filelist){
            SmTraceLineFmt fmt = logReader.getFileFmtLine(file);
            if ( fmt != null){
               if ( fmtLine == null){
                   fmtList.add(fmt);
                   fmtLine = fmt;
               } else if ( !fmtLine.equals(fmt)) {
                   // go with this one
                   fmtLine = fmt;
                   fmtList.add(fmt);
                }
            }
            
        }
        if ( fmtLine == null){
            return null;
        }
        return fmtLine;
    }


       /**
    * Sort file list
    */
   void sortFileByTraceLineTimeStamp(ArrayList<File> filelist)
   {
       // The reader needs the format set before it hands out its comparator, since the comparator
       // orders files by their trace line timestamps.
       SmTraceLineFmt fmt = findOrCreateFmt(filelist); 
       if ( fmt == null) {
           return;
       }

       TraceLogReader logReader = traceData.getTraceLogReader();

       logReader.setFmt(fmt);

       Comparator<File> fileSorter = logReader.getTraceLogTimeStampComparator();

       Collections.sort(filelist,fileSorter);

   }

   /**
    * A null file gives an empty string; toString prints the full path and toNameString only the
    * last name element.
    */
   String toString(File file){
       if ( file == null){
           return "";
       } 
       return file.getPath();
   }
    String toNameString(File file){
       if ( file == null){
           return "";
       }
       return file.getName();
   }


   /**
    * Prints one value per line in a fixed order: input dir, files, output and report dir names,
    * map file, split flag, grace time, time step, then the selected start and end, which are blank
    * when unset.
    */
   void showData(){
         printLine(toString(traceData.getInputDir()));
         printLine(traceData.getTraceFilesAsString());
         printLine(toNameString(traceData.getOutputDir()));
         printLine(toNameString(traceData.getReportDir()));
         printLine(toString(traceData.getMapFile()));
         printLine(""+traceData.isSplitThreadsIntoFiles());
         printLine(Integer.toString(traceData.getGraceTime()));
         printLine(Long.toString(traceData.getTimeStepTime()));
         SimpleDateFormat dateFmt = traceData.getMainTimeFormat();
         Date date = traceData.getSelectStartTime();
         printLine(date == null ? "" : dateFmt.format(date));
         date = traceData.getSelectEndTime();
         printLine(date == null ? "" : dateFmt.format(date));

    }
    
    void checkParameters(){
        
    }
    
    
    
    /**
     * Only a value that differs from the current step is applied, e.g. "500" sets 500 ms unless
     * the step is already 500. A non-numeric value such as "5s" becomes a
     * NormalTaskFailedException.
     */
    void updateGraphTimeStepTime(String value){
        try {
            long newTime = Long.parseLong(value);
            if (newTime != traceData.getTimeStepTime()){
               traceData.setTimeStep(newTime);
            }
        } catch (NumberFormatException e){
            throw new NormalTaskFailedException("Unable to parse number from :"+value);
        }
    }


         
}
