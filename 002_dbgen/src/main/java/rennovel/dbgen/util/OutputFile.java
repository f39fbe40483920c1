package rennovel.dbgen.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 *  Utility to open a File for indented output.
 */
public class OutputFile
{
	int iIndentLevel;
	PrintWriter oOut;


	/**
	 *  Constructor for the OutputFile object
	 */
	public OutputFile(String sFileName)
	{
		try
		{
			// Failure to open is rethrown unchecked with the message only. Output is buffered and
			// reaches the file only on flush or close.
			oOut = new PrintWriter(new BufferedWriter(new FileWriter(sFileName)));
        }
		catch (IOException e1)
		{
			throw new RuntimeException(e1.getMessage());
		}
		iIndentLevel = 0;
	}

    public OutputFile(String sFileName, boolean append) {
        try {
            oOut = new PrintWriter(new BufferedWriter(new FileWriter(sFileName, append)));
        }
        catch (IOException e1) {
            throw new RuntimeException(e1.getMessage());
        }
        iIndentLevel = 0;
    }

    public OutputFile(OutputStream childOut) {
        oOut = new PrintWriter(childOut);
        iIndentLevel = 0;
    }

	/**
	 *  Starts an indented section in output and increment level.
	 *
	 *@param  sName  String describing operation starting.
	 */
	public void StartIndentLevel(String sName)
	{
		Indent();
		oOut.println("Start" + sName);
		iIndentLevel++;
	}

    public void StartIndentLevel(String sName, String version) {
        Indent();
        oOut.println("Start" + sName+ " " +version);
        iIndentLevel++;
    }


    /**
	 *  Close an indented section in output and decrement level.
	 *
	 *@param  sName  String describing operation that is ending
	 */
	public void EndIndentLevel(String sName)
	{
		// Decremented before indenting so the End line aligns with its Start line.
		iIndentLevel--;
		Indent();
		oOut.println("End" + sName);
	}


	/**
	 *  Output tabs to the current level.
	 */
	public void Indent()
	{
		for (int i = 0; i < iIndentLevel; i++)
			oOut.print("\t");
	}


	/**
	 *  Output string and complete line.
	 *
	 *@param  sVal  Output String.
	 */
	public void println(String sVal)
	{
		Indent();
		oOut.println(sVal);
	}


	/**
	 *  Output string but do not complete line.
	 *
	 *@param  sVal  Output String.
	 */
	public void print(String sVal)
	{
		// No indent is written here; callers start indented lines with Indent or println.
		oOut.print(sVal);
	}


	/**
	 *  Close the output channel
	 */
	public void close()
	{
		oOut.close();
	}


	/**
	 *  On finalize, make sure we close the output
	 */
	protected void finalize()
	{
		// Runs only if the object is collected, so close should be called explicitly to flush
		// output.
		close();
	}
}
