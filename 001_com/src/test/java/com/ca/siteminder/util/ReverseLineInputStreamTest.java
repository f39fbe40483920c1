/*
 * Checks that ReverseLineInputStream, read through an ordinary BufferedReader, hands back a file's
 * lines from the last to the first.
 */
package com.ca.siteminder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReverseLineInputStreamTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void linesComeLastFirst() throws IOException
	{
		File file = folder.newFile("trace.log");
		// The file uses CRLF endings and a blank middle line. The test expects no stray carriage
		// returns, the blank line as an empty string, and no empty line from the final line end.
		Files.write(file.toPath(), "first\r\n\r\nlast line\r\n".getBytes());

		try (BufferedReader in = new BufferedReader(new InputStreamReader(new ReverseLineInputStream(file))))
		{
			assertEquals("last line", in.readLine());
			assertEquals("", in.readLine());
			assertEquals("first", in.readLine());
			assertNull(in.readLine());
		}
	}
}
