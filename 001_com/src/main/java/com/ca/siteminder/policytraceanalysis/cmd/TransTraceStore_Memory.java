/*
 * Holds each written line in an ArrayList in write order, and builds a new reader over all of them
 * on every getReader call.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Keeps the transaction lines in memory. This is the default store.
 */
class TransTraceStore_Memory extends TransTraceStore {

	ArrayList<String> lines = new ArrayList<String>();

	@Override
	boolean exists() {
		return !lines.isEmpty();
	}

	@Override
	BufferedReader getReader() {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			// Each line gets a trailing newline, so readLine gives back the lines as written,
			// empty ones included.
			text.append(line).append('\n');
		}
		return new BufferedReader(new StringReader(text.toString()));
	}

	@Override
	void writeLine(String line) {
		lines.add(line);
	}

	@Override
	void close() {
	}

	@Override
	void clear() {
		lines.clear();
	}
}
