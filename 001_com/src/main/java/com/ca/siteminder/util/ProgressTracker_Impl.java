/*
 * Keeps progress state for a task and mirrors it to an optional TaskProgressMonitor, skipping each
 * monitor call when none is attached. Callers set a limit with start or setProgressLimit, then
 * report through setProgress and setCurrentItemName. Each of these rebuilds two texts from shared
 * fields: an HTML status message with elapsed and estimated total time, and a one-line bar message
 * with scaled counts, percent and time left. Large limits are divided down to k, M or G units so
 * the counts sent to the monitor fit in an int.
 */
package com.ca.siteminder.util;

public class ProgressTracker_Impl implements ProgressTracker {
	/**
	 * The monitor may be null; the tracker then only keeps its own state and messages.
	 */
	public ProgressTracker_Impl(TaskProgressMonitor monitor) {
		this.monitor = monitor;
	}

	TaskProgressMonitor monitor = null;

	public void setTaskProgressMonitor(TaskProgressMonitor monitor) {
		this.monitor = monitor;
	}

	//
	// Progress limit section
	//
	long progressLimit = 0;

	/**
	 * Divisor and suffix applied to every int count shown or sent to the monitor; setProgressLimit
	 * always sets the two together.
	 */
	long progressDividor = 1;
	String progressDividorName = "";
	static final long LIMIT_1K = 1000;
	static final long LIMIT_1M = 1 * 1000 * 1000;
	static final long LIMIT_1G = 1 * 1000 * 1000 * 1000;
	static final long LIMIT_1T = 1 * 1000 * 1000 * 1000 * 1000;

	/**
	 * Picks the unit from the limit: under 10,000 no scaling, under 10,000,000 thousands, under
	 * 100,000,000,000 millions, else billions. For example, 2,500,000 gives divisor 1000 and
	 * suffix k, so the limit shows as 2500k. This also resets progress to 0, so set the limit
	 * before reporting progress.
	 */
	public void setProgressLimit(long newLimit) {
		if (newLimit < LIMIT_1K * 10) {
			// do not divide
			progressDividor = 1;
			progressDividorName = "";
		} else if (newLimit < LIMIT_1M * 10) {
			// 1000
			progressDividor = LIMIT_1K;
			progressDividorName = "k";
		} else if (newLimit < LIMIT_1G * 100) {
			// 1,000,000
			progressDividor = LIMIT_1M;
			progressDividorName = "M";
		} else {
			// 1,000,000,000
			progressDividor = LIMIT_1G;
			progressDividorName = "G";
		}
		progressLimit = newLimit;
		progress = 0;
	}

	public int getProgressLimitAsInt() {
		return (int) (progressLimit / progressDividor);
	}

	public long getProgressLimit() {
		return progressLimit;
	}

	//
	// Start Section
	//
	long startTime = 0;

	public void start(long newLimit) {
		// The limit is set first so that start sends the monitor a maximum scaled by the new
		// divisor.
		setProgressLimit(newLimit);
		start();
	}

	public void start() {
		// A nonzero startTime is what makes updateProgressMessage add the elapsed and estimated
		// time line.
		startTime = System.currentTimeMillis();
		if (monitor != null) {
			monitor.setMaximum(getProgressLimitAsInt());
			monitor.setValue(0);
		}
	}

	public boolean isCancelled() {
		if (monitor != null)
			return monitor.isCancelled();
		else
			return false;
	}

	public void stop(String msg) {
		// Elapsed time is measured from the last start call.
		long timeTaken = System.currentTimeMillis() - startTime;
		progressBarMessage = msg + " " + Utils.convertMilliToHuman(timeTaken);

		if (monitor != null) {
			monitor.setProgressBarMessage(getProgressBarMessage());
		}
	}

	boolean indeterminate = false;

	public boolean isIndeterminate() {
		return this.indeterminate;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		if (monitor != null) {
			monitor.setIndeterminate(indeterminate);
		}
	}

	//
	// Progress section
	//
	long progress = 0;

	public long getProgress() {
		return progress;
	}

	public int getProgressAsInt() {
		return (int) (progress / progressDividor);
	}

	/**
	 * Returns a fraction from 0 to 1, not a percent: 500 of 2000 gives 0.25. The division is
	 * floating-point, so a limit of 0 yields NaN or Infinity instead of throwing.
	 */
	public double getPercentComplete() {
		return (float) (this.progress) / this.progressLimit;
	}

	//
	// Status line id section
	//
	String currentItemName = null;
	String statusLine = null;
	String message = null;

	public void setCurrentItemName(String currentItemName) {
		// Both shorter overloads pass null, which clears any earlier status line and warning.
		setCurrentItemName(currentItemName, null, null);
	}

	public void setCurrentItemName(String currentItemName, String statusLine) {
		setCurrentItemName(currentItemName, statusLine, null);
	}

	/**
	 * 
	 * @param currentItemName
	 *            current file
	 * @param statusLine
	 *            line from log file
	 * @param message
	 *            Processing label - warning
	 */
	public void setCurrentItemName(String currentItemName, String statusLine,
			String message) {
		this.currentItemName = currentItemName;
		this.statusLine = statusLine;
		this.message = message;

		// Both texts are rebuilt here, but only the status message is pushed to the monitor.
		updateProgressMessages();

		if (monitor != null) {
			monitor.setProgressMessage(getProgressMessage());
		}
	}

	String progressMessage = "";

	public String getProgressMessage() {
		return progressMessage;
	}

	void updateProgressMessages() {
		updateProgressMessage();
		updateProgressBarMessage();
	}

	/**
	 * Joins lines with an HTML <br>, adding it only between lines so the first line has no leading
	 * break.
	 */
	String addMsg(String msg, String line) {
		if (msg.length() > 0)
			msg += "<br>";
		msg += line;
		return msg;
	}

	void updateProgressMessage() {
		String msg = "";
		// append time
		if (startTime != 0) {
			long elapsedTime = System.currentTimeMillis() - startTime;
			// estimated time
			long timePerUnit = (long) (elapsedTime / getPercentComplete());
			long timeRemaining = (long) ((timePerUnit * (1.0 - getPercentComplete())));
			// Capping the remainder at Long.MAX_VALUE minus elapsed keeps the sum from wrapping
			// negative when the estimate is that large.
			long predictTotalTime = elapsedTime + Math.min(timeRemaining, Long.MAX_VALUE - elapsedTime);

			msg = addMsg(
					msg,
					"Elapsed Time : <i>"
							+ Utils.convertMilliToHuman(elapsedTime, false)
							+ " (Est Total Time: "
							+ Utils.convertMilliToHuman(predictTotalTime, false)
							+ ") </i>");
		}

		// append status
		if (this.statusLine != null)
			msg = addMsg(msg, "Processing log entry : <i><font color=blue>"
					+ this.statusLine + "</font></i>");

		// append warning
		if (this.message != null)
			msg = addMsg(msg, "<i><font color=red>*Warning* - " + this.message
					+ "</font></i>");

		// append file name
		msg = addMsg(msg, "File : <i><font color=blue>" + this.currentItemName
				+ "</font></i>");
		// The file line always comes last, after any time, status and warning lines.
		progressMessage = msg;
	}

	public String getCurrentItemName() {
		return currentItemName;
	}

	public void setProgress(long newValue) {
		this.progress = newValue;

		// Both texts are rebuilt before the monitor is updated, so it receives text that matches
		// the new progress.
		updateProgressMessages();

		if (monitor != null) {
			monitor.setValue(this.getProgressAsInt());
			monitor.setProgressBarMessage(getProgressBarMessage());
			monitor.setProgressMessage(getProgressMessage());
		}
	}

	//
	// Progress bar UI section
	//
	String progressBarMessage = null;

	public String getProgressBarMessage() {
		return progressBarMessage;
	}

	public void setProgressMessage(String msg) {
		// Despite its name, this sets the bar message, not progressMessage. The next setProgress
		// or setCurrentItemName rebuilds and replaces it unless the tracker is indeterminate.
		this.progressBarMessage = msg;
		if (monitor != null) {
			monitor.setProgressBarMessage(getProgressBarMessage());
		}
	}

	void updateProgressBarMessage() {
		// In indeterminate mode the bar text is left as it was, so a text set through
		// setProgressMessage or stop stays.
		if (this.isIndeterminate() == true) {
			return;
		}

		// calculate %
		int percent = (int) (getPercentComplete() * 100);

		// filename
		String fileName = currentItemName == null ? "" : currentItemName;

		long timeTaken = System.currentTimeMillis() - this.startTime;
		// estimated time
		long timePerUnit = (long) (timeTaken / getPercentComplete());

		long timeRemaining = (long) ((timePerUnit * (1.0 - getPercentComplete())));

		// With a k divisor, 1,250,000 of 2,500,000 on a.log reads as a.log 1250k of 2500k 50% :
		// time left : followed by the estimate.
		String title = fileName + " " + getProgressAsInt()
				+ this.progressDividorName + " of " + getProgressLimitAsInt()
				+ this.progressDividorName + " ";
		title += Integer.toString(percent) + "% : time left : "
				+ Utils.convertMilliToHuman(timeRemaining);
		progressBarMessage = title;
	}

	public void askIfWantToContinueRun(String msg) {
		if (monitor != null) {
			monitor.askIfWantToContinueRun(msg);
		}
	}

	/**
	 * Without a monitor nothing can answer, so a plain ask counts as no and the two-argument form
	 * returns its default.
	 */
	public boolean ask(String msg) {
		if (monitor != null)
			return monitor.ask(msg);
		else
			return false;
	}

	public boolean ask(String msg, boolean defaultValue) {
		if (monitor != null)
			return monitor.ask(msg, defaultValue);
		else
			return defaultValue;
	}
}
