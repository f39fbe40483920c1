package com.ca.siteminder.policytraceanalysis.cmd;

/**
 * How a trace line changes the indent level of the lines after it.
 */
public enum IndentChange { Increment, Decrement, Reset, Unchanged }
