package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Keeps the raw text lines of one transaction, so they can be written out once the transaction
 * ends. The lines stay readable after close.
 */
abstract class TransTraceStore {

	/**
	 * @return true when stored lines can be read
	 */
	abstract boolean exists();

	/**
	 * @return a new reader over all stored lines, in order
	 */
	abstract BufferedReader getReader() throws IOException;

	abstract void writeLine(String line);

	/**
	 * Ends writing. The lines can still be read.
	 */
	abstract void close();

	/**
	 * Drops the stored lines.
	 */
	abstract void clear();

	void writeTransLog(SmTraceLine msg) {
		writeLine(msg.getRawDataLine());
	}

	/**
	 * Copies every line of the old store into this one. A null or empty old store adds nothing.
	 */
	void initFrom(TransTraceStore oldStore) {
		if (oldStore == null || !oldStore.exists()) {
			return;
		}
		try {
			BufferedReader in = oldStore.getReader();
			String line;
			while ((line = in.readLine()) != null) {
				writeLine(line);
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
