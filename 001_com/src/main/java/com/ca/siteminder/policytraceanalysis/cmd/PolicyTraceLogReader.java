/*
 * Reads policy server trace log files, choosing files by name and building the line format for
 * them. The format can be marked with a precise time format bug found by sampling the first lines
 * of a file. The result sits in a static flag that setFmt(String) copies into each new format, so
 * the check has to run before that call for the flag to apply. The static factories and
 * constructors hand a reader, a file or both to the inherited init.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reader for SiteMinder policy server trace log files.
 *
 */
public class PolicyTraceLogReader 
    extends TraceLogReader_Abstract 
    implements TraceLogReader {


    /**
     * Wraps an already open reader; the file is not known to this instance.
     */
    public static PolicyTraceLogReader getBufferedReader(BufferedReader in) {
        return new PolicyTraceLogReader(in);
    }

    public static PolicyTraceLogReader getBufferedReader(BufferedReader in, File file) {
        return new PolicyTraceLogReader(in, file);
    }

    @Override
    protected TraceLogReader buildReader_Internal() {
        // Hands the base class a fresh, uninitialised instance of this reader type.
        return new PolicyTraceLogReader();
    }

    /* *****************************************************
     * 
     * Disabled check for the precise time format bug; always
     * clears the flag and reports no bug.
     * 
     */
    public static boolean XcheckForPreciseTimeFmtBug(File file) {
        System.out.println("Disabled");
        setPreciseTimeFmtBug(false);
        return false;
    }

    @Override
    public boolean checkForPreciseTimeFmtBug(File file) {
        // The result goes into the static flag, so it holds for every reader that later builds its
        // format from a string.
        boolean result = checkFileForPreciseTimeFmtBug(file);
        setPreciseTimeFmtBug(result);
        return result;
    }

    public boolean checkFileForPreciseTimeFmtBug(File file) {
        // The sample is read through a separate reader made for the file, given this reader's
        // format.
        TraceLogReader reader = buildReader(file);
        try {
            reader.setFmt(this.getFmt());

            // Samples at most 100 lines. It returns true on the first line showing the bug, and
            // false at end of file, on a line with no precise time, or after 100 lines without the
            // bug.
            for (int i = 0; i < 100; i++) {
                SmTraceLine traceLine = reader.readNext();
                if (traceLine == null)
                    return false;
                String preciseTime = traceLine.getPreciseTime();
                if (preciseTime == null)
                    return false;
                if (SmTraceLine.findPreciseTimeFmtBug(preciseTime))
                    return true;
            }
            return false;
        } catch (SmTraceLine.SmTraceLineFormatException e) {
            return false; // can't check the line if in unknown format so just ignore them
        } finally {
            // The sampling reader is closed on every path, including the early returns.
            reader.close();
        }

    }

    
    public static boolean XcheckFileForPreciseTimeFmtBug(File file) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            for (int i = 0; i < 100; i++) {
                SmTraceLine traceLine = null;
                if (traceLine == null)
                    return false;
                String preciseTime = traceLine.getPreciseTime();
                if (preciseTime == null)
                    return false;
                if (SmTraceLine.findPreciseTimeFmtBug(preciseTime))
                    return true;
            }
            return false;
        } catch (SmTraceLine.SmTraceLineFormatException e) {
            throw e;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Static, so it is shared by all instances, and the most recent check overwrites it.
     */
    static boolean preciseTimeFmtBug = false;

    public static boolean hasPreciseTimeFmtBug() {
        return preciseTimeFmtBug;
    }

    public static void setPreciseTimeFmtBug(boolean preciseTimeFmtBug) {
        PolicyTraceLogReader.preciseTimeFmtBug = preciseTimeFmtBug;
    }

    SmTraceLineFmt fmt = null;
    @Override
    public void setFmt(String fmtStr)
    {
        this.fmt = SmTraceLineFmt.buildSmPSTraceLogFormat(fmtStr);
        // The current static flag is copied into the new format; a later change to the flag does
        // not reach this format.
        fmt.setPreciseTimeFmtBug(PolicyTraceLogReader.hasPreciseTimeFmtBug());
    }

    @Override
    public void setFmt(SmTraceLineFmt fmt)
    {
        // A format passed in directly is used as given, and the static flag is not applied to it.
        this.fmt = fmt;
    }
    
    @Override
    public SmTraceLineFmt getFmt() { return this.fmt; }
    
 /* **************************************************
  * 
  * Constructors
  * 
  */

    public PolicyTraceLogReader() {
        super();
    }

    public PolicyTraceLogReader(BufferedReader in) {
        super();
        init(in);
    }

    public PolicyTraceLogReader(BufferedReader in, File file) {
        super();
        init(in, file);
    }

    public PolicyTraceLogReader(File file) {
        super();
        init(file);
    }

	@Override
	public boolean isValidFileForThisReader(File file) {
		String name = file.getName();
		// Two whole-name tests: a name ending in "smtracedefault.log", or one matching the regex,
		// such as "smtracedefault_1.log".
		if (name.endsWith("smtracedefault.log"))
			return true;
		if (name.matches("smtracedefault_.*.log"))
			return true;
		return false;
	}

}
