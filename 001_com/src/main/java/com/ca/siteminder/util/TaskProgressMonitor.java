package com.ca.siteminder.util;

/**
 * Shows a task's progress and asks the user questions, on the command line or in a screen.
 */
public interface TaskProgressMonitor
{
	void setProgressMessage(String progress);
	void setProgressBarMessage(String progress);
	void setProgressMessageTemplate(String progress);
	boolean isCancelled();
	void setMaximum(int max);
	void setValue(int value);
	void setIndeterminate(boolean indeterminate);
	/** On a "no" answer, isCancelled becomes true. */
	void askIfWantToContinueRun(String msg);
	boolean ask(String msg);
	boolean ask(String msg, boolean defaultAnswer);
}
