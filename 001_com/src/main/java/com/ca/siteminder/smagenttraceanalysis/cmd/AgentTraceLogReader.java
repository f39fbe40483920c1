/*
 * Reads web agent trace logs on top of the shared abstract trace reader. The static factories and
 * constructors pass their input to that reader's init methods, and buildReader_Internal supplies a
 * blank instance. The line format comes from a string parsed by buildSmAgentLogFormat or from a
 * ready object; if neither is given, getFmt falls back to SmTraceLineFmt.getFmt().
 */
package com.ca.siteminder.smagenttraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceLineFmt;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader;
import com.ca.siteminder.policytraceanalysis.cmd.TraceLogReader_Abstract;

import java.io.BufferedReader;
import java.io.File;
import java.util.logging.Logger;

public class AgentTraceLogReader extends TraceLogReader_Abstract implements
		TraceLogReader {

	static Logger logger = Logger.getLogger(AgentTraceLogReader.class.getName());

	public static AgentTraceLogReader getBufferedReader(BufferedReader in)
	{
		return new AgentTraceLogReader(in);
	}
	
	public static AgentTraceLogReader getBufferedReader(BufferedReader in, File file) 
	{
		return new AgentTraceLogReader(in, file);
	}

	@Override
	protected TraceLogReader buildReader_Internal()
	{
		return new AgentTraceLogReader();
	}
	
	// ////// AgentTraceLogReader specific settings
	
	SmTraceLineFmt fmt=null;

	@Override
	public void setFmt(String fmtStr)
	{
		fmt = SmTraceLineFmt.buildSmAgentLogFormat(fmtStr);
	}
	
	@Override
	public void setFmt(SmTraceLineFmt fmt) 
	{
		this.fmt = fmt;
	}
	
	@Override
	public SmTraceLineFmt getFmt()
	{
		// The fallback is cached in fmt, and a later setFmt call replaces it.
		if (fmt == null)
			fmt = SmTraceLineFmt.getFmt();
		return fmt;
	}
	
	public AgentTraceLogReader(){	super();	}

	public AgentTraceLogReader(BufferedReader in){ init(in);	}

	public AgentTraceLogReader(BufferedReader in, File file) { init(in, file); }
	
	public AgentTraceLogReader(File file) { init(file); }

	
	// ////// Service methods

	@Override
	public boolean isValidFileForThisReader(File file)
	{
		String name = file.getName();
		// endsWith accepts any prefix, such as "myWebAgentTrace.log". matches must cover the whole
		// name, so "WebAgentTrace.log.3" passes but "xWebAgentTrace.log.3" does not.
		if (name.endsWith("WebAgentTrace.log"))
			return true;
		if (name.endsWith("watrace.log"))
			return true;
		if (name.matches("WebAgentTrace\\.log\\.\\d+$"))
			return true;
		if (name.matches("watrace\\.log\\.\\d+$"))
			return true;
		
		return false;
	}

}
