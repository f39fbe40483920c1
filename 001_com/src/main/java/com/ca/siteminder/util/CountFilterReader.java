package com.ca.siteminder.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Counts the chars read through it, so progress through a file can be shown against its length.
 */
public class CountFilterReader extends FilterReader {
	long count = 0;

	public CountFilterReader(Reader in) {
		super(in);
	}

	/**
	 * @return The chars read or skipped so far
	 */
	public long getCount() {
		return count;
	}

	@Override
	public int read() throws IOException {
		int ch = super.read();
		if (ch != -1) {
			count++;
		}
		return ch;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int n = super.read(cbuf, off, len);
		if (n > 0) {
			count += n;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		count += skipped;
		return skipped;
	}
}
