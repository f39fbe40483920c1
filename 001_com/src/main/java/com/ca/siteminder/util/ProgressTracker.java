/*
 * Declares what a long-running task calls to report progress. It covers a limit and a current
 * value, an indeterminate mode, start and stop, status text for the current item, cancellation
 * polling and yes/no questions. A TaskProgressMonitor can be attached to receive the updates.
 */
package com.ca.siteminder.util;

public interface ProgressTracker {
	public void setTaskProgressMonitor(TaskProgressMonitor monitor);

	public void start(long newLimit);

	public void start();

	public boolean isCancelled();

	public void stop(String msg);

	public boolean isIndeterminate();

	public void setIndeterminate(boolean indeterminate);

	public int getProgressLimitAsInt();

	public long getProgressLimit();

	public void setProgressLimit(long newLimit);

	public long getProgress();

	public int getProgressAsInt();

	public double getPercentComplete();

	public void setProgressMessage(String msg);

	public void setCurrentItemName(String currentItemName);

	public void setCurrentItemName(String currentItemName, String statusLine);

	public void setCurrentItemName(String currentItemName, String statusLine,
			String message);

	public String getCurrentItemName();

	public void setProgress(long newValue);

	public String getProgressBarMessage();

	public String getProgressMessage();

	public void askIfWantToContinueRun(String msg);

	public boolean ask(String msg);

	/**
	 * 
	 * @param msg
	 * @return true if yes
	 */
	public boolean ask(String msg, boolean defaultValue);
}
