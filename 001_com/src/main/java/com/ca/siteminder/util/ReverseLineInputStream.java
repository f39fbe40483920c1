package com.ca.siteminder.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Gives the lines of a file from its end: the last line first, each line's bytes in their normal
 * order followed by '\n'. A newline at the end of the file does not start an empty line, and '\r'
 * bytes are dropped. The file is read backwards a chunk at a time, so only its tail is read when
 * just the last lines are wanted.
 */
public class ReverseLineInputStream extends InputStream {
	static final int CHUNK_SIZE = 8192;

	RandomAccessFile in;
	/** The bytes before this file position have not been read into chunk yet. */
	long filePos;
	byte[] chunk = new byte[CHUNK_SIZE];
	/** The bytes chunk[0..chunkPos) have not been scanned yet. */
	int chunkPos = 0;
	/** False once the start of the file has been reached. */
	boolean moreLines;
	boolean atFileEnd = true;

	/** The line being given out, with its '\n'. */
	byte[] line = new byte[0];
	int linePos = 0;
	/** The bytes of the line being collected, last byte first. */
	byte[] reversed = new byte[256];

	public ReverseLineInputStream(File file) throws FileNotFoundException {
		in = new RandomAccessFile(file, "r");
		filePos = file.length();
		moreLines = filePos > 0;
	}

	@Override
	public int read() throws IOException {
		if (linePos >= line.length) {
			if (!readPreviousLine()) {
				return -1;
			}
		}
		return line[linePos++] & 0xff;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	/**
	 * @return The byte before the ones scanned so far, or -1 at the start of the file
	 */
	int readPreviousByte() throws IOException {
		if (chunkPos == 0) {
			if (filePos == 0) {
				return -1;
			}
			int n = (int) Math.min(CHUNK_SIZE, filePos);
			filePos -= n;
			in.seek(filePos);
			in.readFully(chunk, 0, n);
			chunkPos = n;
		}
		return chunk[--chunkPos] & 0xff;
	}

	/**
	 * Collects the line before the ones given so far. The '\n' that ends it in the file is the
	 * one met when the line after it was collected.
	 */
	boolean readPreviousLine() throws IOException {
		if (!moreLines) {
			return false;
		}
		int b = readPreviousByte();
		if (atFileEnd) {
			atFileEnd = false;
			if (b == '\n') {
				b = readPreviousByte();
			}
		}
		int count = 0;
		while (b != -1 && b != '\n') {
			if (b != '\r') {
				if (count == reversed.length) {
					byte[] bigger = new byte[count * 2];
					System.arraycopy(reversed, 0, bigger, 0, count);
					reversed = bigger;
				}
				reversed[count++] = (byte) b;
			}
			b = readPreviousByte();
		}
		moreLines = (b == '\n');
		line = new byte[count + 1];
		for (int i = 0; i < count; i++) {
			line[i] = reversed[count - 1 - i];
		}
		line[count] = '\n';
		linePos = 0;
		return true;
	}
}
