package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Keeps the transaction lines in a temp file in the work tmp dir, used once memory runs low. The
 * file is created on the first line and deleted on clear or when the JVM exits.
 */
class TransTraceStore_Disk extends TransTraceStore {

	File tmpDir;
	File file = null;
	PrintWriter writer = null;

	TransTraceStore_Disk(File tmpDir) {
		this.tmpDir = tmpDir;
	}

	@Override
	boolean exists() {
		return file != null && file.exists();
	}

	/**
	 * Closes the writer first, so every line written is in the file.
	 */
	@Override
	BufferedReader getReader() throws IOException {
		close();
		return new BufferedReader(new FileReader(file));
	}

	@Override
	void writeLine(String line) {
		try {
			if (writer == null) {
				if (file == null) {
					file = File.createTempFile("trans", ".log", tmpDir);
					file.deleteOnExit();
				}
				// Appends, so lines written after a close follow the earlier ones.
				writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
			}
			writer.println(line);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	void close() {
		if (writer != null) {
			writer.flush();
			writer.close();
			writer = null;
		}
	}

	@Override
	void clear() {
		close();
		if (file != null) {
			file.delete();
			file = null;
		}
	}
}
