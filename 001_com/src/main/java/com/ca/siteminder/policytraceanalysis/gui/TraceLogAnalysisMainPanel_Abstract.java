package com.ca.siteminder.policytraceanalysis.gui;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceMainInterface;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.policytraceanalysis.data.TraceReportData.AnalysisState;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.NormalTaskFailedException;
import com.ca.siteminder.util.ProgressTracker_Impl;
import com.ca.siteminder.util.TaskProgressMonitor;
import com.ca.siteminder.util.Utils;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

/**
 * Analysis screen of one log type. A subclass's init() sets the title in titleLabel and the trace
 * main and its report data, then calls super.init(), which builds the screen. The user chooses
 * trace files, runs the analysis as the command line does (the reader's file checks, the extract,
 * the reports), and the screen shows the progress, then where the reports were written or what
 * went wrong. The screen is the run's progress monitor and asks its questions as dialogs.
 */
public abstract class TraceLogAnalysisMainPanel_Abstract extends JPanel implements TaskProgressMonitor {

	/**
	 * The title, created here because subclasses set its text before super.init().
	 */
	protected JLabel titleLabel = new JLabel();
	protected SmTraceMainInterface traceMain = null;
	protected TraceReportData traceData = null;

	JButton selectButton = new JButton("Select files...");
	JButton runButton = new JButton("Run");
	JButton cancelButton = new JButton("Cancel");
	JLabel filesLabel = new JLabel("No trace files selected");
	JProgressBar progressBar = new JProgressBar();
	JLabel progressLabel = new JLabel(" ");
	JLabel resultLabel = new JLabel(" ");

	/**
	 * Created on first use and kept, so it opens again in the directory last used.
	 */
	JFileChooser fileChooser = null;
	ArrayList<File> selectedFiles = new ArrayList<File>();

	/**
	 * Set by the Cancel button, or by a "no" to askIfWantToContinueRun; cleared when a run starts.
	 */
	volatile boolean cancelled = false;

	public TraceLogAnalysisMainPanel_Abstract() {
		init();
	}

	/**
	 * Lays out the screen; traceMain and traceData must be set before this runs.
	 */
	protected void init() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 16f));

		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.add(selectButton);
		buttons.add(runButton);
		buttons.add(cancelButton);
		runButton.setEnabled(false);
		cancelButton.setEnabled(false);
		progressBar.setStringPainted(true);
		progressBar.setString("");

		JComponent[] rows = { titleLabel, buttons, filesLabel, progressBar, progressLabel, resultLabel };
		for (JComponent row : rows) {
			row.setAlignmentX(Component.LEFT_ALIGNMENT);
			add(row);
			add(Box.createVerticalStrut(8));
		}

		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectFiles();
			}
		});
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startRun();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
			}
		});
	}

	/**
	 * Lets the user choose one or more trace files with the log type's file filters.
	 */
	void selectFiles() {
		if (fileChooser == null) {
			String startDir = Config.getDefaultFileSelectDir();
			fileChooser = new JFileChooser(startDir);
			fileChooser.setMultiSelectionEnabled(true);
			for (FileFilter filter : traceData.getDefaultJFileChooserFilters()) {
				fileChooser.addChoosableFileFilter(filter);
			}
		}
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		Config.saveLastFileSelectDir(fileChooser.getCurrentDirectory());

		selectedFiles = new ArrayList<File>();
		Collections.addAll(selectedFiles, fileChooser.getSelectedFiles());
		String names = "<html>Trace files :";
		for (File file : selectedFiles) {
			names += "<br>" + file.getPath();
		}
		filesLabel.setText(names);
		resultLabel.setText(" ");
		runButton.setEnabled(selectedFiles.size() > 0);
	}

	/**
	 * Runs the analysis of the chosen files in the background, then shows where the reports were
	 * written, that the run was cancelled, or what went wrong.
	 */
	void startRun() {
		final ArrayList<File> files = new ArrayList<File>(selectedFiles);
		setRunning(true);
		resultLabel.setText(" ");
		new SwingWorker<File, Void>() {
			protected File doInBackground() {
				return runAnalysis(files);
			}

			protected void done() {
				setRunning(false);
				try {
					File textReport = get();
					if (textReport == null) {
						resultLabel.setText("Run cancelled, no reports written");
					} else {
						resultLabel.setText("<html>Reports written :<br>" + textReport.getPath() + "<br>"
								+ traceData.getPDFReportFile().getPath());
					}
				} catch (InterruptedException e) {
					resultLabel.setText("Run interrupted");
				} catch (ExecutionException e) {
					showError(e.getCause());
				}
			}
		}.execute();
	}

	void setRunning(boolean running) {
		progressBar.setIndeterminate(false);
		selectButton.setEnabled(!running);
		runButton.setEnabled(!running);
		cancelButton.setEnabled(running);
	}

	void showError(Throwable e) {
		e.printStackTrace();
		String msg = e.getMessage();
		if (!(e instanceof NormalTaskFailedException) || msg == null) {
			msg = e.toString();
		}
		if (msg.startsWith("<html>")) {
			msg = msg.substring("<html>".length());
		}
		resultLabel.setText("<html><font color=red>Run failed :</font><br>" + msg);
	}

	/**
	 * Analyses the files as the command line does, in the directory of the first file: reports go
	 * to its reports/ and split threads to its thread_split/, and its map.txt is used when there.
	 * Questions, such as whether to go on past a warning, are asked through ask().
	 *
	 * @return The text report, or null when the run was cancelled before the extract completed
	 * @throws NormalTaskFailedException when a file check fails or the user declines to go on
	 */
	public File runAnalysis(ArrayList<File> files) {
		cancelled = false;
		if (files.size() == 0) {
			throw new NormalTaskFailedException("No trace files selected");
		}
		File mainDir = files.get(0).getAbsoluteFile().getParentFile();

		traceData.resetData();
		traceData.setInputDir(mainDir);
		File mapFile = new File(mainDir, SmTraceLineFmt.getMapFileName());
		if (mapFile.exists()) {
			traceData.setMapFile(mapFile);
		} else {
			traceData.setMapFile(null);
		}
		traceData.setOutputDir(new File(mainDir, "thread_split"));
		traceData.setReportDir(new File(mainDir, "reports"));

		ArrayList<File> filelist = traceData.getTraceFiles();
		for (File file : files) {
			if (!file.exists()) {
				throw new NormalTaskFailedException("file " + file + " does Not exist");
			}
			filelist.add(file);
		}
		sortFileByTraceLineTimeStamp(filelist);

		traceData.initRun();
		checkInputFiles(filelist);

		if (traceMain.isDataExtractComplete()) {
			traceMain.clearPreviousRun();
		}
		traceMain.setProgressMonitor(new ProgressTracker_Impl(this));
		try {
			traceMain.processTraceFiles();
			if (!traceMain.isDataExtractComplete()) {
				return null;
			}
			traceMain.printReports();
		} finally {
			traceMain.setProgressMonitor(null);
		}
		return traceData.getTextTimesLogFile();
	}

	/**
	 * The file checks of the command line: format, required attributes of the first file, the time
	 * range of all files, the graph time step and the precise time format.
	 */
	void checkInputFiles(ArrayList<File> filelist) {
		traceData.resetDataForNewFileSelection();
		traceData.setAnalysisState(AnalysisState.ANALYSIS_FilesSelected);
		SmTraceLineFmt.setFixedFormat(false);

		SmTraceLineFmt fmt = findOrCreateFmt(filelist);
		if (fmt == null) {
			throw new NormalTaskFailedException("Unable to find trace file format either header or map.txt file");
		}
		traceData.changeAnalysisState(AnalysisState.ANALYSIS_FilesSelected, AnalysisState.ANALYSIS_FmtLineFound);
		traceData.setTraceLineFmt(fmt);

		TraceLogReader logReader = traceData.getTraceLogReader();

		File file = filelist.get(0);
		AttributeCheckListener attributeChecker = new AttributeCheckListener();
		logReader.checkForReqdAttributes(file, attributeChecker);
		String fileIntro = "<html>For the input file : <i><font color=blue>" + file.getName()
				+ "</font></i> we have :<p><br>";
		if (attributeChecker.isFoundError()) {
			throw new NormalTaskFailedException(fileIntro + attributeChecker.getErrMessage()
					+ "<br><br>The errors will need to be fixed before being able to proceed");
		} else if (attributeChecker.isFoundWarning()) {
			String errMsg = attributeChecker.getErrMessage();
			if (!ask(fileIntro + errMsg + "<br><br>Do you want to proceed ?")) {
				throw new NormalTaskFailedException(errMsg);
			}
		}

		LogFileRangeCheckListener rangeListener = new LogFileRangeCheckListener();
		logReader.checkDateRange(filelist, rangeListener);
		if (rangeListener.isFoundError()) {
			throw new NormalTaskFailedException("<html>For the input files we have :<p><br>"
					+ rangeListener.getErrMessage()
					+ "<br><br>The errors will need to be fixed before being able to proceed");
		} else if (rangeListener.isFoundWarning()) {
			String errMsg = rangeListener.getErrMessage();
			if (!ask("<html>For the input files we have :<p><br>" + errMsg + "<br><br>Do you want to proceed ?")) {
				throw new NormalTaskFailedException(errMsg);
			}
		}

		traceData.setTraceStartTime(rangeListener.getTraceStartTime());
		traceData.setTraceEndTime(rangeListener.getTraceEndTime());
		long timeStep = traceData.getTimeStepTime();
		if (!rangeListener.isGraphStepOk(timeStep)) {
			long newTimeStep = rangeListener.getRecommendedStepTime();
			Date startTime = traceData.getTraceStartTime();
			Date endTime = traceData.getTraceEndTime();
			SimpleDateFormat timeFormat = Utils.getTimeFormatForDelta(startTime, endTime);
			String msg = "<html>The selected trace files cover time range :<br>From: " + timeFormat.format(startTime)
					+ "  to :" + timeFormat.format(endTime) + " ( length: "
					+ Utils.convertMilliToHuman(endTime.getTime() - startTime.getTime()) + ")<br><br>"
					+ "The current graph time step : <i><b>" + timeStep
					+ " ms</b></i> will result in too many graph points ( greater than "
					+ rangeListener.getMaxGraphPoints() + ")<br><br>"
					+ "For this data date range we would recommended time step of : <i><b>" + newTimeStep
					+ " ms</b></i><br><br>Do you want to change to recommended graph timestep value?";
			if (ask(msg)) {
				traceData.setTimeStep(newTimeStep);
			}
		}
		logReader.checkForPreciseTimeFmtBug(file);

		traceData.changeAnalysisState(AnalysisState.ANALYSIS_FmtLineFound, AnalysisState.ANALYSIS_FilesChecked);
	}

	/**
	 * The format held by the report data, else the header line of the files. With neither, offers
	 * to generate a map file from the first file and still returns null.
	 */
	SmTraceLineFmt findOrCreateFmt(ArrayList<File> filelist) {
		SmTraceLineFmt fmt = traceData.getTraceLineFmt();
		if (fmt != null) {
			return fmt;
		}
		TraceLogReader logReader = traceData.getTraceLogReader();
		for (File file : filelist) {
			SmTraceLineFmt fileFmt = logReader.getFileFmtLine(file);
			if (fileFmt != null) {
				fmt = fileFmt;
			}
		}
		if (fmt == null && ask("Unable to find titles in any of the files as first line\n"
				+ "so you will need to create a map file\n\n" + "Would you like us to generate one now?")) {
			traceData.genFmtFromRefFile(filelist.get(0));
		}
		return fmt;
	}

	/**
	 * Sorts the files by the first time stamp in each; left as chosen when no format is found.
	 */
	void sortFileByTraceLineTimeStamp(ArrayList<File> filelist) {
		SmTraceLineFmt fmt = findOrCreateFmt(filelist);
		if (fmt == null) {
			return;
		}
		TraceLogReader logReader = traceData.getTraceLogReader();
		logReader.setFmt(fmt);
		Collections.sort(filelist, logReader.getTraceLogTimeStampComparator());
	}

	//
	// TaskProgressMonitor: called from the run's thread, so the components change on the event
	// thread.
	//

	public void setProgressMessage(final String progress) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressLabel.setText("<html>" + progress);
			}
		});
	}

	public void setProgressBarMessage(final String progress) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setString(progress);
			}
		});
	}

	public void setProgressMessageTemplate(String progress) {
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setMaximum(final int max) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setMaximum(max);
			}
		});
	}

	public void setValue(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setValue(value);
			}
		});
	}

	public void setIndeterminate(final boolean indeterminate) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setIndeterminate(indeterminate);
			}
		});
	}

	public void askIfWantToContinueRun(String msg) {
		if (!ask(msg)) {
			cancelled = true;
		}
	}

	/**
	 * A yes/no dialog; closing it counts as no.
	 */
	public boolean ask(String msg) {
		return ask(msg, false);
	}

	/**
	 * A yes/no dialog; closing it gives the default answer.
	 */
	public boolean ask(final String msg, boolean defaultAnswer) {
		final int[] answer = { JOptionPane.CLOSED_OPTION };
		Runnable question = new Runnable() {
			public void run() {
				answer[0] = JOptionPane.showConfirmDialog(TraceLogAnalysisMainPanel_Abstract.this, msg, "Question",
						JOptionPane.YES_NO_OPTION);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			question.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(question);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (answer[0] == JOptionPane.CLOSED_OPTION) {
			return defaultAnswer;
		}
		return answer[0] == JOptionPane.YES_OPTION;
	}
}
