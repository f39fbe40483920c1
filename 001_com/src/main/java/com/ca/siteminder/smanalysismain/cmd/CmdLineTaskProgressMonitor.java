package com.ca.siteminder.smanalysismain.cmd;

import com.ca.siteminder.util.TaskProgressMonitor;

import java.util.Scanner;

/**
 * Command-line monitor: progress updates are ignored and questions are answered by reading one
 * line from standard input.
 */
class CmdLineTaskProgressMonitor implements TaskProgressMonitor
{
	/**
	 * When true, ask(String) prints the prompt but answers yes without reading input.
	 */
	boolean assumeYes = false;
	
	public void setAssumeYes(boolean assumeYes) {
		this.assumeYes = assumeYes;
	}

	@Override
	public void setProgressMessage(String progress) { }

	@Override
	public void setProgressBarMessage(String progress) { }

	@Override
	public void setProgressMessageTemplate(String progress) { }

	/**
	 * Set only by askIfWantToContinueRun; nothing in this class clears it, so one "no" cancels for
	 * the rest of this monitor's life.
	 */
	boolean cancelled = false;
	
	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setMaximum(int max) { }

	@Override
	public void setValue(int value) { }

	@Override
	public void setIndeterminate(boolean indeterminate) { }

	@Override
	public void askIfWantToContinueRun(String msg) 
	{
		if ( ! ask(msg) ) 
		{
			cancelled = true;
		}
	}

	/**
	 * Standard input, read through one scanner for the monitor's life and never closed, since
	 * closing it would close System.in for every later question.
	 */
	Scanner reader = new Scanner(System.in);

	@Override
	public boolean ask(String msg)
	{
		System.out.print(msg);
		
		// The prompt is still printed so a batch log shows which question was auto-answered.
		if ( assumeYes ) return true;
		
		String value = reader.nextLine().trim();
		if ( value == null || value.length() == 0) return false;
		// Case-insensitive prefix match: "t", "True", "y" and "YES" all count as yes; any
		// other answer counts as no.
		if ( value.toLowerCase().startsWith("t")) return true;
		if ( ! value.toLowerCase().startsWith("y")) return false;
		return true;
	}
	

	/**
	 * Unlike ask(String), this ignores assumeYes and always waits for input.
	 */
	@Override
	public boolean ask(String msg, boolean defaultValue)
	{
		System.out.print(msg);
		
		String value = reader.nextLine().trim();
		if ( value == null || value.length() == 0) return defaultValue;
		if ( value.toLowerCase().startsWith("t")) return true;
		if ( ! value.toLowerCase().startsWith("y")) return false;
		return true;
	}
}
