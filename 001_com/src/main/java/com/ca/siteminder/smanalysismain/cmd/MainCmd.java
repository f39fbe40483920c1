/*
 * Command-line entry point that maps the first argument to an analysis command, picks that
 * analysis's trace-main object and hands the remaining arguments to a RunCmdAnalysis. A leading
 * "cmd" argument is dropped first. A missing or unknown command prints usage. Any exception during
 * the run is caught in runCmd, printed and followed by usage, so runCmd does not rethrow. One
 * shared MainCmd and one command-line monitor serve every call.
 */
package com.ca.siteminder.smanalysismain.cmd;

import com.ca.siteminder.agentwwsii.cmd.SmWWSIStatsMain;
import com.ca.siteminder.asaweblogic.cmd.TraceMain_AsaWebLogicAgent;
import com.ca.siteminder.cadirquerylog.cmd.CaDirQueryLogTraceMain;
import com.ca.siteminder.fwsagenttraceanalysis.cmd.FwsAgentTraceMain;
import com.ca.siteminder.imjbossserver.cmd.ImServerLogTraceMain;
import com.ca.siteminder.odbctracelog.cmd.OdbcTraceLogTraceMain;
import com.ca.siteminder.oracleldapaccesslog.cmd.OracleLdapAccessLogTraceMain;
import com.ca.siteminder.policystatsanalysis2.cmd.SmPolicyStatsMain;
import com.ca.siteminder.policytraceanalysis.cmd.SmPolicyTraceMain;
import com.ca.siteminder.policytraceanalysis.cmd.SmTraceMainInterface;
import com.ca.siteminder.smagenttraceanalysis.cmd.SmAgentTraceMain;
import com.ca.siteminder.smanalysismain.gui.CheckAppMemory;
import com.ca.siteminder.smasaagent.cmd.TraceMain_AsaAgent;
import com.ca.siteminder.smsdkagent.cmd.SmSDKTraceMain;
import com.ca.siteminder.spsagenttraceanalysis.cmd.SpsAgentTraceMain;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.NormalTaskFailedException;

import java.util.ArrayList;
import java.util.Arrays;

import rennovel.util.ParamsNames;

public class MainCmd {
	
	/**
	 * The single instance used by runMain; each runCmd call overwrites its cmd field.
	 */
	static MainCmd main = new MainCmd();
	
	/**
	 * Constant names are the exact command words. Commands.valueOf is case-sensitive, so "help" is
	 * reported as unknown while "Help" prints usage.
	 */
	public static enum Commands {
		Help,
		PolicyTraceAnalysis,
		PolicyStatsAnalysis,
		AgentTraceAnalysis,
		SPSAgentTraceAnalysis,
		FWSAgentTraceAnalysis,
		SDKAgentTraceAnalysis,
		IMServerLogAnalysis,
    	WWSIAgentTraceAnalysis,
    	AsaWebSphereAgentTraceAnalysis,
    	AsaWebLogicAgentTraceAnalysis,
    	CADirQueryLogAnalysis,
    	ODBCTraceAnalysis,
    	OracleLdapAccessAnalysis;
	}
	
	Commands cmd = null;
	
	/**
	 * Shared by every run of this instance; once a "no" answer sets it cancelled, nothing here
	 * resets it.
	 */
	CmdLineTaskProgressMonitor monitor = 
			new CmdLineTaskProgressMonitor();

    public static void main(String[] argv) { runMain(argv); }

    public static void runMain(String[] argv) 
    {
        ArrayList<String> args = new ArrayList<String>();
        
        args.addAll(Arrays.asList(argv));
    
        // For example, argv {"cmd","Help"} becomes ["Help"], while argv {"Help"} passes through
        // unchanged.
        if ( args.size() > 0 && args.get(0).equals("cmd")) args.remove(0);
        
        main.runCmd(args);
	}

    static void printLine(String msg)
    {
        System.out.println(msg);
    }

    void printUsage()
    {
        printLine("Batch Usage is :  <Command>  [ -options ] <tracefilename>+ ");
        printLine("");
        printLine("Where commands are : ");
        for ( Commands cmd : Commands.values())
        {
            printLine("   " + cmd);
        }
        printLine("");
        printLine("And options are: ");
        
        for ( ParamsNames paramName : ParamsNames.values()) {
        	printLine("        " + paramName.getFullDesc());
        }
        
        printLine("");
        printLine("Version v" + GuiUtil.getBuildTag());
        printLine("");
    }

    Commands getCmd() { return cmd; }
    
    public void runCmd(ArrayList<String> args)
    {
    	try
    	{
    		String cmdString = null;
    		
        	if ( args.size() <= 0 )
        	{
        		printLine("No command specified");
        		printUsage();
        		return;
        	}

        	cmdString = args.get(0);
        	// Reset so that a failed lookup cannot leave the previous call's command in place.
        	cmd = null;
        	
            try
            {
            	// valueOf throws IllegalArgumentException for an unknown name; that exception is
            	// ignored and cmd stays null, which the next check reports.
            	cmd = Commands.valueOf(cmdString);
            }
            catch(IllegalArgumentException e) { }
            
            if ( cmd == null )
        	{
        		printLine("Unknown command : " + cmdString);
        		printUsage();
        		return;
        	}

        	// Removes the command word so the run sees only options and file names:
        	// ["PolicyTraceAnalysis","-x","a.log"] leaves ["-x","a.log"].
        	args.remove(0);
    		
        	RunCmdAnalysis run = new RunCmdAnalysis();

    		SmTraceMainInterface traceMain = null;

        	switch(cmd)
        	{
        	case Help:
        		printUsage();
        		return;
        		
        	case PolicyTraceAnalysis: 
                traceMain = SmPolicyTraceMain.getTraceMain();
                break;

        	case PolicyStatsAnalysis: 
                traceMain = SmPolicyStatsMain.getTraceMain();
                break;
                
        	case AgentTraceAnalysis: 
                traceMain = SmAgentTraceMain.getTraceMain();
                break;
                
        	case SPSAgentTraceAnalysis: 
                traceMain = SpsAgentTraceMain.getTraceMain();
                break;
               
        	case FWSAgentTraceAnalysis: 
                traceMain = FwsAgentTraceMain.getTraceMain();
                break;
               
        	case SDKAgentTraceAnalysis: 
        		traceMain = SmSDKTraceMain.getTraceMain();
                break;
                
        	case IMServerLogAnalysis: 
        		traceMain = ImServerLogTraceMain.getTraceMain();
                break;
                
        	case WWSIAgentTraceAnalysis: 
        		traceMain = SmWWSIStatsMain.getTraceMain();
                break;
                
        	case AsaWebSphereAgentTraceAnalysis: 
        		traceMain = TraceMain_AsaAgent.getTraceMain();
                break;
                
        	case AsaWebLogicAgentTraceAnalysis: 
        		traceMain = TraceMain_AsaWebLogicAgent.getTraceMain();
                break;
                
        	case CADirQueryLogAnalysis: 
        		traceMain = CaDirQueryLogTraceMain.getTraceMain();
                break;
                
        	case ODBCTraceAnalysis: 
        		traceMain = OdbcTraceLogTraceMain.getTraceMain();
                break;
                
        	case OracleLdapAccessAnalysis: 
        		traceMain = OracleLdapAccessLogTraceMain.getTraceMain();
                break;
                
            default:
                break;
            }
            
            // Reached when a getTraceMain call returns null, or for a command that has no case
            // above.
            if ( traceMain == null )
        	{
        		printLine("Unknown command : " + cmdString);
        		printUsage();
        		return;
        	}

            // The memory check runs after the command is resolved and before any analysis work
            // starts.
            CheckAppMemory.checkMemoryCmdLine();

            // The run receives this MainCmd and the chosen trace main before run(args) processes
            // the options and files.
            run.setMainCmd(this);
            run.setTraceMain(traceMain);

            run.run(args);
    	}
    	catch(NormalTaskFailedException e)
    	{
			// A NormalTaskFailedException is an expected failure, so only its message is printed,
			// with no stack trace, unlike the Throwable branch below.
			System.out.println(" Exception " + e.getMessage());
    		printUsage();
    	}
    	catch(Throwable e)
    	{
			System.out.println(" Exception " + e.getMessage());
    		e.printStackTrace();
    		printUsage();
    	}
    }

	public CmdLineTaskProgressMonitor getMonitor() { return monitor; }
	
}
