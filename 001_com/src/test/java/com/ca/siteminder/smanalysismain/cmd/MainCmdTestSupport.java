package com.ca.siteminder.smanalysismain.cmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.Assert;

/**
 * Runs MainCmd as the command line does, in a run directory of the test's own.
 */
public class MainCmdTestSupport
{
	/**
	 * Copies the sample trace samples/name from the test resources into dir.
	 */
	public static File copySample(String name, File dir) throws IOException
	{
		File file = new File(dir, name);
		try (InputStream in = MainCmdTestSupport.class.getResourceAsStream("/samples/" + name))
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/**
	 * Runs "cmd -y -d<dir> -addreportprefix:false args..." and returns what it printed.
	 */
	public static String run(File dir, String cmd, String... args)
	{
		ArrayList<String> argv = new ArrayList<String>(Arrays.asList(cmd, "-y", "-d" + dir.getPath(),
				"-addreportprefix:false"));
		argv.addAll(Arrays.asList(args));
		return runRaw(argv.toArray(new String[0]));
	}

	/**
	 * Runs MainCmd with exactly these arguments and returns what it printed.
	 */
	public static String runRaw(String... argv)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			MainCmd.runMain(argv);
		}
		finally
		{
			System.setOut(out);
		}
		String printed = buffer.toString();
		out.print(printed);
		return printed;
	}

	/**
	 * @return The text of reports/name under dir
	 */
	public static String readReport(File dir, String name) throws IOException
	{
		return new String(Files.readAllBytes(new File(dir, "reports/" + name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Asserts that each regular expression is found in the report.
	 */
	public static void assertFigures(String report, String... patterns)
	{
		for (String pattern : patterns)
		{
			Assert.assertTrue(pattern + " in\n" + report, Pattern.compile(pattern).matcher(report).find());
		}
	}

	/**
	 * Asserts the transaction summary of the report: the count, and the average, min and max time
	 * in ms.
	 */
	public static void assertTransactions(String report, int count, int average, int min, int max)
	{
		assertFigures(report, "Number of transactions \\| " + count + "\n",
				"Average time \\(ms\\) \\| +" + average + "\\.000\n", "Min time \\(ms\\) \\| +" + min + "\\.000\n",
				"Max time \\(ms\\) \\| +" + max + "\\.000\n");
	}

	/**
	 * Runs cmd on the sample copied into dir, checks that the PDF report reports/reportName.pdf was
	 * written, and returns the text report reports/reportName.txt.
	 */
	public static String runReport(File dir, String cmd, String sample, String reportName) throws IOException
	{
		copySample(sample, dir);
		run(dir, cmd, sample);
		Assert.assertTrue(new File(dir, "reports/" + reportName + ".pdf").length() > 0);
		return readReport(dir, reportName + ".txt");
	}
}
