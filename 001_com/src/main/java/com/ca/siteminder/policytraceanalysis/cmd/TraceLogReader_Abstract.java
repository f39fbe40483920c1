/*
 * Reads bracket-delimited trace records from a BufferedReader. Wrapped physical lines are joined,
 * and header, underline, banner and filtered lines are skipped. Known message texts are patched,
 * and each record is parsed into an SmTraceLine using the format taken from the latest header
 * line. Subclasses supply buildReader_Internal, and buildReader copies this reader's format into
 * the new reader before init attaches the stream and file. readNext then either parses straight
 * from the stream or, with buffering on, reads ahead into a priority queue so slightly late
 * records come out in time order. Separate helpers open files on their own to probe header lines,
 * first and last timestamps, required fields, and time ordering across a file list.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.ReverseLineInputStream;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TraceLogReader_Abstract implements TraceLogReader
{
	/**
	 * Fills the substitution pattern list, including entries from Config, at construction so it is
	 * ready before the first record is read.
	 */
	public TraceLogReader_Abstract()
	{
		fillKnownBadMessagesList();
	}
	
	
	/**
	 * Count of records parsed so far; each new record takes the current value as its sequence
	 * number, which lineComparator uses as a tie-breaker.
	 */
	protected int numMessages = 0;
	@Override
	public int getNumMessages()
	{
		return numMessages;
	}
	@Override
	public int incNumMessages()
	{
		// Post-increment returns the value before adding one, so the first parsed record gets
		// sequence number 0 and the next gets 1.
		return numMessages++;
	}
  @Override
	public void setNumMessages(int numMessages)
	{
		this.numMessages = numMessages;
	}

  

	
  /**
   * Raised whenever a record's timestamp is earlier than the previously accepted record's, whether
   * or not buffering can still put it in order.
   */
  protected int rawNumMessagesOutOfSequence = 0;
	@Override
  public int getRawNumMessagesOutOfSequence()
	{
		return rawNumMessagesOutOfSequence;
	}
	@Override
  public void setRawNumMessagesOutOfSequence(int rawNumMessagesOutOfSequence)
	{
		this.rawNumMessagesOutOfSequence = rawNumMessagesOutOfSequence;
	}
	
	/**
	 * Counts records that buffering could not reorder: those older than a record already returned
	 * by readNext, or in the linked-list path older than everything in the list.
	 */
	protected int bufferedNumMessagesOutOfSequence = 0;
	@Override
  public int getBufferedNumMessagesOutOfSequence()
	{
		return bufferedNumMessagesOutOfSequence;
	}
	@Override
  public void setBufferedNumMessagesOutOfSequence(int bufferedNumMessagesOutOfSequence)
	{
		this.bufferedNumMessagesOutOfSequence = bufferedNumMessagesOutOfSequence;
	}
	
  /**
   * When false, readNext parses straight from the stream in file order; the single-record helpers
   * below turn it off.
   */
  boolean usingBuffer = true;
	@Override
	public boolean isUsingBuffer()
	{
		return usingBuffer;
	}
	@Override
	public void setUsingBuffer(boolean usingBuffer)
	{
		this.usingBuffer = usingBuffer;
	}
	/**
	 * Fill limit for the read-ahead queue; the queue's initial capacity is taken from
	 * getBufferSize when that field is initialised, so a later setBufferSize changes only the
	 * limit.
	 */
	protected int numLinesToBuffer = 5000;
	@Override
	public void setBufferSize(int numLinesToBuffer) {
		this.numLinesToBuffer = numLinesToBuffer;
	}
	@Override
	public int getBufferSize()
	{
		return numLinesToBuffer;
	}
	
  /**
   * When true, a physical line not ending in ']' is joined with the lines after it; getLastLine
   * turns it off because its stream yields lines backwards.
   */
  boolean allowReadMultipleLines = true;
	@Override
	public boolean isAllowReadMultipleLines()
	{
		return allowReadMultipleLines;
	}
	@Override
	public void setAllowReadMultipleLines(boolean allowReadMultipleLines)
	{
		this.allowReadMultipleLines = allowReadMultipleLines;
	}
	
  
    
  /**
   * Subclasses return a fresh reader of their own type with no stream attached.
   */
  protected abstract TraceLogReader buildReader_Internal();
  
  /**
   * The current format is copied so the new reader can parse records before it meets a header line
   * of its own.
   */
  public TraceLogReader buildReader()
  {
  	TraceLogReader logReader =  buildReader_Internal();
  	logReader.setFmt(getFmt());
  	return logReader;
  }
  /**
   * Each overload builds a new reader and initialises it with the given source; this reader's own
   * stream is left as it is.
   */
  @Override
  public TraceLogReader buildReader(File file)
  {
  	TraceLogReader traceLogReader = buildReader();
  	traceLogReader.init(file);
  	return traceLogReader;
  }
  @Override
	public TraceLogReader buildReader(BufferedReader in)
  {
  	TraceLogReader traceLogReader = buildReader();
  	traceLogReader.init(in);
  	return traceLogReader;
  }
	@Override
	public TraceLogReader buildReader(BufferedReader in,File file)
	{
		TraceLogReader traceLogReader = buildReader();
		traceLogReader.init(in,file);
		return traceLogReader;
	}
  
  
  protected BufferedReader in = null;
  protected File file = null;
  /**
   * Opens the file with the platform default charset; a missing file surfaces as a
   * RuntimeException.
   */
  @Override
	public void init(File file)
	{
		try {
    	this.in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    	init(in,file);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
  @Override
	public void init(BufferedReader in)
	{
		init(in,null);
	}
  /**
   * The file is used only to label parsed records and error messages, so it may be null.
   */
  @Override
	public void init(BufferedReader in,File file)
	{
		this.in = in;
		this.file = file;
	}
  
  
  

  /**
   * Cleared on the first call to readNext(BufferedReader), so the local-time check runs once per
   * reader.
   */
  boolean firstRead = true;
  public boolean isFirstRead()
	{
		return firstRead;
	}
	public void setFirstRead(boolean firstRead)
	{
		this.firstRead = firstRead;
	}
	
	/**
	 * Must run before anything is read from the stream, because checkIfChangeToLocalTime marks and
	 * resets at the current position.
	 */
	protected void checkIfFirstRead()
	{
		if (isFirstRead())
		{
			checkIfChangeToLocalTime();
			setFirstRead(false);
		}
	}

	
	// If the local time notice is among the first lines, continue reading after it; otherwise rewind to the start
	void checkIfChangeToLocalTime()
	{
		try {
			int i = 0;
			// The 100000-character read-ahead limit must cover all scanned lines; if they are
			// longer, BufferedReader.reset fails and the IOException is rethrown as a
			// RuntimeException.
			in.mark(100000);
			// The post-increment test admits i from 0 to 19, so at most 20 lines are examined.
			while ((i++) < 20)
			{
				String line = in.readLine();
				if (line == null) break;
				if (line.contains("Logging and Trace output in local time"))
				{
					in.mark(20000);
					break;
				}
			}
			in.reset();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
  
  
  
  
  /**
   * A header line is recognised by any one of three bracketed field names; readers pass it to
   * setFmt instead of treating it as a record.
   */
  @Override
	 public boolean isFormatLine(String line)
	 {
		 if (line.indexOf("[Date]") != -1) return true;
		 if (line.indexOf("[Time]") != -1) return true;
		 if (line.indexOf("[PreciseTime]") != -1) return true;
		 return false;
	 }

	 /**
	  * The underline row under a header is recognised by the bracketed run of equals signs and is
	  * skipped by the readers.
	  */
	 @Override
	 public boolean isUnderLine(String line)
	 {
		 if (line.indexOf("[====]") != -1) return true;
		 return false;
	 }
	 
	 
	 /**
	  * An empty list makes every line of interest. setFilters keeps the caller's list object
	  * itself, so a later addFilters appends to that list.
	  */
	 ArrayList<SmLineMatcher> filterItemPatterns = new ArrayList<SmLineMatcher>();
	 @Override
		public void clearFilters()
		{
			filterItemPatterns = new ArrayList<SmLineMatcher>();
		}

		@Override
		public void addFilters(ArrayList<SmLineMatcher> newFilterItemPatterns)
		{
			filterItemPatterns.addAll(newFilterItemPatterns);
		}
		@Override
		public void setFilters(ArrayList<SmLineMatcher> newFilterItemPatterns)
		{
			filterItemPatterns = newFilterItemPatterns;
		}
		@Override
		public ArrayList<SmLineMatcher> getFilters()
		{
			return filterItemPatterns;
		}
		
		/**
		 * When true, the first line after a matching line is kept as well, even if it matches no
		 * filter.
		 */
		boolean filterMatchPatternPlusOne = true;
		@Override
		public boolean isFilterMatchPatternPlusOne()
		{
			return filterMatchPatternPlusOne;
		}
		@Override
		public void setFilterMatchPatternPlusOne(boolean filterMatchPatternPlusOne)
		{
			this.filterMatchPatternPlusOne = filterMatchPatternPlusOne;
		}
		
		boolean filterMatchedLastItem = false;
		/**
		 * Stateful: the answer depends on whether the previous call matched. Example with plus-one
		 * on: line A matches and is kept; B matches nothing but follows a match, so it is kept and
		 * the flag clears; C matches nothing and is dropped. Only lines that reach the filter step
		 * count, so header and underline lines do not reset the flag.
		 */
		@Override
		public boolean isLineOfInterest(String line)
		{
			if (filterItemPatterns.size() == 0) return true;
			Iterator<SmLineMatcher> iterator = filterItemPatterns.iterator();
			while (iterator.hasNext())
			{
				SmLineMatcher lineMatcher = iterator.next();
				if (lineMatcher.find(line))
				{
					filterMatchedLastItem = true;
					return true;
				}
			}
			boolean oldMatchLastItem = this.filterMatchedLastItem;
			filterMatchedLastItem = false;
			if (isFilterMatchPatternPlusOne() && oldMatchLastItem) return true;
			return false;
		}


  
	/**
	 * Orders records by timestamp milliseconds, then by sequence number, so two records in the
	 * same millisecond keep the order they were read; each record must have a timestamp.
	 */
	Comparator<SmTraceLine> lineComparator = new Comparator<SmTraceLine>() {
		@Override
		public int compare(SmTraceLine o1, SmTraceLine o2) {
			long time1 = o1.getTimestamp().getTime();
			long time2 = o2.getTimestamp().getTime();
			int result = Utils.compareLong(time1,time2);
			if (result != 0) return result;
			long seq1 = o1.getTraceLineSeqNum();
			long seq2 = o2.getTraceLineSeqNum();
			result = Utils.compareLong(seq1,seq2);
			if (result != 0) return result;
			return 0;
		}
	};

	
	/**
	 * Min-heap on lineComparator; poll returns the earliest buffered record.
	 */
	PriorityQueue<SmTraceLine> list = new PriorityQueue<SmTraceLine>(getBufferSize(), lineComparator);
	/**
	 * Kept sorted by XaddToLinkedList for the X-prefixed reading path.
	 */
	LinkedList<SmTraceLine> linklist = new LinkedList<SmTraceLine>();

	/**
	 * Timestamp of the last record returned by readNext, -1 before the first; addToList drops
	 * records older than this.
	 */
	long lastReadTime = -1;
	@Override
	public SmTraceLine readNext()
	{
		if (!isUsingBuffer())
		{
			return readNext(in);
		}
		// The queue is topped up before polling, so the record returned is the earliest of up to
		// getBufferSize records read ahead; null comes back once the reader reports no data ready
		// and the queue is empty.
		checkBuffer();
		SmTraceLine line = list.poll();
		if (line != null)
		{
			long lineReadTime = line.getTimestamp().getTime();
			lastReadTime = lineReadTime;
		}
		return line;
	}


	/**
	 * in.ready() is the stop test, so filling ends whenever the reader cannot supply data without
	 * blocking, not only at end of input.
	 */
	void checkBuffer()
	{
		try {
			while (in.ready() && list.size() < getBufferSize())
			{
				SmTraceLine line = readNext(in);
				if (line != null)
				{
					addToList(line);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	long lastAddToListTime = -1;
	/**
	 * Example: last accepted 10:00:05.000 and new record 10:00:04.500 raises the raw counter. If
	 * readNext already returned 10:00:04.800, the record cannot be emitted in order, so it is
	 * counted, reported on stdout and discarded. Otherwise it enters the heap and comes out ahead
	 * of the later records.
	 */
	void addToList(SmTraceLine line)
	{
		long lineReadTime = line.getTimestamp().getTime();
		if (lastAddToListTime != -1 && lineReadTime < lastAddToListTime)
		{
			rawNumMessagesOutOfSequence++;
			if (lastReadTime != -1 && lineReadTime < lastReadTime)
			{
				bufferedNumMessagesOutOfSequence++;
				// A per-reader clone is used so this reader does not share the SimpleDateFormat
				// instance, which holds mutable formatting state.
				SimpleDateFormat preciseLogDateTimeFormat = getPreciseLogDateTimeFormat();
				String time1 = preciseLogDateTimeFormat.format(new Date(lineReadTime));
				String time2 = preciseLogDateTimeFormat.format(new Date(lastReadTime));
				long deltaTime = lineReadTime - lastReadTime;
				System.out.println("skipping line :  Current Time: " + time1 + " Last time : " + time2 + " find time that was back : " + deltaTime);
				return;
			}
		}
		// Set for every accepted record, including an early one, so the next comparison is always
		// against the record accepted just before it.
		lastAddToListTime = lineReadTime;
		list.add(line);
	}

	
	
	/**
	 * Alternative buffered path using the sorted linked list instead of the heap; pollFirst
	 * returns the earliest record.
	 */
	public SmTraceLine XreadNext()
	{
		if (!isUsingBuffer())
		{
			return readNext(in);
		}
		XcheckBufferLinkedList();
		return linklist.pollFirst();
	}

	/**
	 * The inner loop reads past the size limit while XgetLastInsertPos is 0, which holds when the
	 * latest record had to be put at the head because nothing older was buffered.
	 */
	void XcheckBufferLinkedList()
	{
		try {
			while (in.ready() && linklist.size() < getBufferSize())
			{
				do 
				{
					SmTraceLine line = readNext(in);
					if (line != null)
					{
						XaddToLinkedList(line);
					}
					if (!in.ready()) break;
				} while (XgetLastInsertPos() == 0);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads one record like readNext(BufferedReader) but with no first-read check and no line
	 * filter. It builds the SmTraceLine directly rather than through parseLine, so the raw line
	 * and the header flag are not set.
	 */
	public SmTraceLine XXreadNext(BufferedReader in)
	{
		String line = null;
		try {
			for ( ;; )
			{
				line = in.readLine();
				if (line == null) return null;
				// The configuration-update banner is not a record and is skipped.
				if (line.indexOf("***** Configuration Update - Trace Enabled ****************************") != -1) continue;
				// A record ends with ']'; a line without it begins a record whose text continues
				// on later physical lines.
				if (!line.trim().endsWith("]"))
				{
					String nextLine;
					if (isAllowReadMultipleLines())
					{
						while (! line.trim().endsWith("]"))
						{
							nextLine = in.readLine();
							if (nextLine == null) break;
							line += nextLine;
						}
					}
					// Reached when joining is off or input ends before a ']' arrives; the partial
					// text is put in the exception message.
					if (! line.trim().endsWith("]")) throw new SmTraceLine.SmTraceLineFormatException("Last line missing closing ']' : " + line);
				}
				if (isFormatLine(line))
				{
					setFmt(line);
					continue;
				}
				if (isUnderLine(line)) continue;
				break;
			}
			
			line  = substKnownBadMessages(line);
			SmTraceLine traceLine  = new SmTraceLine();
			traceLine.setFmt(getFmt());
			traceLine.readLine(line);
			traceLine.setTraceLineFile(file);
			traceLine.setTraceLineSeqNum(incNumMessages());
			return traceLine;
		}
		catch (SmTraceLine.SmTraceLineFormatException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Utils.logException(e);
			throw new RuntimeException(e);
		}
	}
	
	
	int lastInsertPos = -1;
	/**
	 * Returns -1 when no position is stored or the stored distance exceeds the current list size.
	 */
	int XgetLastInsertPos()
	{
		if (lastInsertPos == -1) return -1;
		int idx = linklist.size() - lastInsertPos;
		if (idx < 0) return -1;
		return idx;
	}
	
	/**
	 * The position is stored as a distance from the list's end, so the index read back later moves
	 * forward by one for each element added since. Example: set 2 with size 5 stores 3; after one
	 * more append, the get returns 6 - 3 = 3.
	 */
	void XsetLastInsertPos(int pos)
	{
		if (pos == -1)
		{
			lastInsertPos = -1;
		}
		else {
			lastInsertPos = linklist.size()-pos;
		}
	}
	



	int lastCheckIndex = -1;
	/**
	 * Keeps linklist sorted by lineComparator. Example with times [1,2,5,6] and new 3: the tail 6
	 * is later, so the raw counter rises and the backward scan stops at 2 (index 1); 3 is inserted
	 * at index 2 and position 2 is remembered. A following 4 then starts its forward scan at index
	 * 2 and lands between 3 and 5.
	 */
	void XaddToLinkedList(SmTraceLine line)
	{
		
		SmTraceLine lastLine = linklist.peekLast();
		if (lastLine == null)
		{
			linklist.add(line);
			this.XsetLastInsertPos(-1);
			return;
		}
		
		long lastTime = lastLine.getTimestamp().getTime();
		long time = line.getTimestamp().getTime();
		// Equal timestamps append at the tail, which keeps read order for ties.
		if (lastTime <= time) 
		{
			linklist.add(line);
			this.XsetLastInsertPos(-1);
			return;
		}
		
		rawNumMessagesOutOfSequence++;
		// last time in list is newer than the new object
	
		int lastInsertPos = XgetLastInsertPos();
		
		// A remembered position at or beyond the last index cannot be scanned forward, because the
		// scan needs an element after it, so it is dropped.
		if (lastInsertPos != -1 && lastInsertPos >= linklist.size()-1)
		{
			lastInsertPos = -1;
			XsetLastInsertPos(-1);
		}
		if (lastInsertPos != -1)
		{
			
			int checkIndex = lastInsertPos;
			SmTraceLine lastInsert = linklist.get(checkIndex);
			// The forward scan is tried only when the remembered element is not later than the new
			// record; otherwise the backward scan below is used.
			if (lineComparator.compare(lastInsert, line) <= 0)
			{
				
				// found the test position, now loop until we find an insertion position
				for ( ;; checkIndex++)
				{
					if (checkIndex == linklist.size()-1) {
						linklist.add(line);
						return;
					}
					
					lastInsert = linklist.get(checkIndex);
					
					SmTraceLine postLastInsert = linklist.get(checkIndex+1);
					if (lineComparator.compare(lastInsert, line) <= 0
					    && lineComparator.compare(line, postLastInsert) < 0)
					{
						if (SmTraceLine.logger.isDebugEnabled()) SmTraceLine.logger.debug("Move line " + line.getTraceLineSeqNum() +  " back : " + (list.size()-lastInsertPos) + " places to correct time order");
						linklist.add(checkIndex+1, line);
						XsetLastInsertPos(checkIndex+1);
						return;
					}
				}
			}
		}
		
		// we can't find the actual insertion point reasonably quick, revert to full search starting from where we left off last time
		int checkIndex = linklist.size()-1;
		if (lastInsertPos != -1)
		{
				checkIndex = lastInsertPos;  // start the search where we left off last time
		}
		// Finds the last element not later than the new record and inserts right after it, so
		// records with equal keys stay in read order.
		for ( ; checkIndex >= 0 ; checkIndex--)
		{
			SmTraceLine oldLine = linklist.get(checkIndex);
			if (lineComparator.compare(oldLine,line) <= 0)
			{
				if (SmTraceLine.logger.isDebugEnabled()) SmTraceLine.logger.debug("Move line " + line.getTraceLineSeqNum() +  " back : " + (list.size()-checkIndex) + " places to correct time order");
				linklist.add(checkIndex+1, line);
				XsetLastInsertPos(checkIndex+1);
				return;
			}
		}
		
		// Nothing buffered is older: the record goes to the head, is counted as unresolved, and
		// position 0 is remembered, which keeps XcheckBufferLinkedList reading.
		SmTraceLine.logger.warn("Buffer was not enough to resync time for line: " + line.toString());
		bufferedNumMessagesOutOfSequence++;
		linklist.addFirst(line);
		XsetLastInsertPos(0);
	}
	
	
	
	
	
	
	/**
	 * Lazily clones the shared precise format the first time it is needed and reuses that clone
	 * afterwards.
	 */
	SimpleDateFormat getPreciseLogDateTimeFormat()
  {
  	if (preciseLogDateTimeFormat == null)
  	{
  		preciseLogDateTimeFormat  = (SimpleDateFormat)SmTraceLine.preciseLogDateTimeFormat.clone();
  	}
  	return preciseLogDateTimeFormat;
  }
  SimpleDateFormat preciseLogDateTimeFormat = null;
  
  /**
   * Builds a format from the next kept line; returns null at end of input.
   */
  public SmTraceLineFmt readNextAsFmt(BufferedReader in)
  {
  	String line = readNextLine(in);
  	if (line == null) return null;
  	return new SmTraceLineFmt(line);
  }
  
	
  /**
   * Same line selection, filtering and substitution as readNext(BufferedReader), but returns the
   * text unparsed. Joining continues until the accumulated text ends with ']', and the first-read
   * check is not run.
   */
  public String readNextLine(BufferedReader in)
  {
  	String line = null;
  	boolean foundStartTraceHeaderLine = false;
  	try {
  		for ( ;; )
  		{
  			line = in.readLine();
  			if (line == null) return null;
  			if (line.indexOf("***** Configuration Update - Trace Enabled ****************************") != -1) continue;
  			if (!line.trim().endsWith("]"))
  			{
  				String nextLine;
  				String origLine = line;
  				
  				if (isAllowReadMultipleLines())
  				{
  					int counter = 0;
  					while (! line.trim().endsWith("]"))
  					{
  						nextLine = in.readLine();
  						if (nextLine == null) break;
  						counter++;
  						// Every thousandth joined line prints a notice to stderr, so a record that
  						// lacks its ']' is visible while the joining keeps consuming input.
  						if ((counter % 1000) == 0) System.err.println("Unable to find correct line terminator ']' : " + origLine);
  						line += nextLine;
  					}
  				}
  				if (! line.trim().endsWith("]"))
  				{
  					String msg = "";
  					if (file != null) msg += "File:" + file.getName();
  					msg += " line missing closing ']' : " + origLine;
  					throw new SmTraceLine.SmTraceLineFormatException(msg);
  				}
  			}
  			if (isFormatLine(line))
  			{
  				setFmt(line);
  				foundStartTraceHeaderLine = true;
  				continue;
  			}
  			if (isUnderLine(line)) continue;
  			
  			if (!isLineOfInterest(line)) continue;
  			
  			break;
  		}
  		
  		line  = substKnownBadMessages(line);

  		return line;
  	}
  	catch (SmTraceLine.SmTraceLineFormatException e)
  	{
  		throw e;
  	}
  	catch (Exception e)
  	{
  		Utils.logException(e);
  		throw new RuntimeException(e);
  	}
  }
  
	
	/**
	 * Main record reader. Joined lines are concatenated with no separator, and the sequence number
	 * is taken only after parseLine succeeds, so a failed parse does not use up a number.
	 */
	@Override
	public SmTraceLine readNext(BufferedReader in)
	{
		String line = null;
		boolean foundStartTraceHeaderLine = false;
		checkIfFirstRead();
		try {
			for ( ;; )
			{
				line = in.readLine();
				if (line == null) return null;
				if (line.indexOf("***** Configuration Update - Trace Enabled ****************************") != -1) continue;
				if (!line.trim().endsWith("]"))
				{
					String nextLine;
					String origLine = line;
					
					if (isAllowReadMultipleLines())
					{
						int counter = 0;
						// Re-marking before each look-ahead lets reset un-read just the line that
						// starts the next record. Example: "[a][msg part", "two]", "[b][x]"
						// becomes "[a][msg parttwo]", and "[b][x]" is read on the next call. The
						// 50000 limit must exceed one line's length.
						in.mark(50000);
						while ((nextLine = in.readLine()) != null)
						{
							// Joining stops only when the text so far ends with ']' and the next
							// line starts with '[', so a continuation line that happens to end in
							// ']' does not end the record early.
							if (line.trim().endsWith("]") && nextLine.startsWith("[")) break;
							counter++;
							if ((counter % 1000) == 0) System.err.println("Unable to find correct line terminator ']' : " + origLine);
							line += nextLine;
							in.mark(50000);
						}
						in.reset();
					}
					if (! line.trim().endsWith("]"))
					{
						String msg = "";
						if (file != null) msg += "File:" + file.getName();
						msg += " line missing closing ']' : " + origLine;
						throw new SmTraceLine.SmTraceLineFormatException(msg);
					}
				}
				if (isFormatLine(line))
				{
					setFmt(line);
					foundStartTraceHeaderLine = true;
					continue;
				}
				if (isUnderLine(line)) continue;
				
				if (!isLineOfInterest(line)) continue;
				
				break;
			}
			
			line  = substKnownBadMessages(line);

			// parseLine uses the current format, which a header line met earlier in this same call
			// may just have replaced; the flag set next tells callers the record follows a header.
			SmTraceLine traceLine  = parseLine(line);
			traceLine.setFoundStartTraceHeaderLine(foundStartTraceHeaderLine);
			traceLine.setTraceLineFile(file);
			traceLine.setTraceLineSeqNum(incNumMessages());
			return traceLine;
		}
		catch (SmTraceLine.SmTraceLineFormatException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Utils.logException(e);
			throw new RuntimeException(e);
		}
	}
	
	
	
	/**
	 * Like readNext(BufferedReader), but joins until the text ends with ']' without looking ahead,
	 * and skips the first-read check.
	 */
	public SmTraceLine XreadNext(BufferedReader in)
	{
		String line = null;
		boolean foundStartTraceHeaderLine = false;
		try {
			for ( ;; )
			{
				line = in.readLine();
				if (line == null) return null;
				if (line.indexOf("***** Configuration Update - Trace Enabled ****************************") != -1) continue;
				if (!line.trim().endsWith("]"))
				{
					String nextLine;
					String origLine = line;
					
					if (isAllowReadMultipleLines())
					{
						int counter = 0;
						while (! line.trim().endsWith("]"))
						{
							nextLine = in.readLine();
							if (nextLine == null) break;
							counter++;
							if ((counter % 1000) == 0) System.err.println("Unable to find correct line terminator ']' : " + origLine);
							line += nextLine;
						}
					}
					if (! line.trim().endsWith("]"))
					{
						String msg = "";
						if (file != null) msg += "File:" + file.getName();
						msg += " line missing closing ']' : " + origLine;
						throw new SmTraceLine.SmTraceLineFormatException(msg);
					}
				}
				if (isFormatLine(line))
				{
					setFmt(line);
					foundStartTraceHeaderLine = true;
					continue;
				}
				if (isUnderLine(line)) continue;
				
				if (!isLineOfInterest(line)) continue;
				
				break;
			}
			
			line  = substKnownBadMessages(line);

			SmTraceLine traceLine  = parseLine(line);
			traceLine.setFoundStartTraceHeaderLine(foundStartTraceHeaderLine);
			traceLine.setTraceLineFile(file);
			traceLine.setTraceLineSeqNum(incNumMessages());
			return traceLine;
		}
		catch (SmTraceLine.SmTraceLineFormatException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Utils.logException(e);
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * The raw text is kept on the record, and its fields are split by the format set just before
	 * readLine.
	 */
	@Override
	public SmTraceLine parseLine(String line)
	{
		SmTraceLine traceLine  = new SmTraceLine();
		traceLine.setRawDataLine(line);
		traceLine.setFmt(getFmt());
		traceLine.readLine(line);
		return traceLine;
	}
	
	
	
/*
[DataDirect][ODBC MySQL Wire Protocol driver][MySQL]
[DataDirect][ODBC 6.00 driver][7]
[DataDirect][ODBC 6.0 driver][5]
[DataDirect][ODBC 6.00][MySQL]
[DataDirect] [ODBC 6.0 Driver][5]
[DataDirect] [ODBC 7.0 Driver][7]
[DataDirect][ODBC driver][5]
[DataDirect][ODBC Driver Manager][10]
[CA][ODBC Driver Manager]
[CA]][ODBC 5.0 driver][5]
[DataDirect]-[ODBC 4.1 driver][4]
[Microsoft][SQL Server Native Client 10.0][SQL Server4]
[Microsoft][ODBC SQL Server Driver][Shared Memory]
[Microsoft][SQL Server Native Client 11.0][SQL Server4]
[DataDirect][ODBC Informix wire protocol driver][Informix]
[Microsoft][ODBC SQL Server Driver][DBNETLIB]0]
[DataDirect Technologies][ODBC Oracle driver][Oracle]
[DataDirect Branded][ODBC Informix wire protocol driver][Informix]
[Informix][Informix ODBC Driver][IBM Informix Dynamic Server]
*/


	ArrayList<Pattern> substList = new ArrayList<Pattern>();
	
	/**
	 * Each entry is compiled as a regular expression; an invalid entry from Config makes
	 * Pattern.compile throw during construction.
	 */
	public void addSubst(String patternStr)
	{
		Pattern pattern = Pattern.compile(patternStr);
		substList.add(pattern);
	}
	
	// matches of these patterns get a blank inserted between "][" so the fields split correctly
	void fillKnownBadMessagesList()
	{
		addSubst("\\[DataDirect\\]\\[ODBC \\d+ driver\\]\\[\\d+\\]");
		addSubst(Pattern.quote("[DataDirect][ODBC MySQL Wire Protocol driver][MySQL]"));
		addSubst(Pattern.quote("DataDirect][ODBC"));
		addSubst(Pattern.quote("Branded][ODBC"));
		addSubst(Pattern.quote("driver][Oracle"));
		addSubst(Pattern.quote("][ODBC Driver Manager"));
		addSubst(Pattern.quote("Server Driver][SQL Server"));
		addSubst(Pattern.quote("Server Driver][DBNETLIB"));
		
		// The non-greedy match stops at the first "]]", so it covers one connection message; every
		// "][" inside it then gets a blank.
		addSubst("Ping Connection.*?\\]\\]");
		addSubst("Add Connections.*?\\]\\]");

		addSubst(Pattern.quote("@][@"));
		// Literal entries from Config are quoted so regex characters match themselves; pattern
		// entries are used as regular expressions.
		for (String value : Config.getBadMessageLiteralSubstList())
		{
			addSubst(Pattern.quote(value));
		}
		for (String value : Config.getBadMessagePatternSubstList())
		{
			addSubst(value);
		}
		
		
	}
	
	/**
	 * For each pattern, each match has "][" replaced by "] [" and every copy of the matched text
	 * in the line is replaced at once. Example: a match "[A][B]" becomes "[A] [B]". The matcher
	 * keeps scanning the string it was created on while the replacements go into line.
	 */
	protected String substKnownBadMessages(String line)
	{
		
		for (Pattern pattern : substList)
		{
			Matcher matcher = pattern.matcher(line);
			while (matcher.find())
			{
				String from = matcher.group();
				
				String to = from.replaceAll("\\]\\[", "] [");
				line = line.replace(from, to);
			}
		}
		return line;
	}
	
	/**
	 * Delegates to SmTraceLineFmtCreator, handing it this reader so the creator can parse with it.
	 */
	@Override
	public void genFmtFromRefFile(File mapFile, File refFile)
	{
		SmTraceLineFmtCreator fmtCreator = new SmTraceLineFmtCreator(this,SmTraceLineFmt.LogSrcType.SmTraceLog);
		fmtCreator.generateFromFile(mapFile,refFile);
	}



	/**
	 * Only the first physical line is examined; any exception is logged and treated as false, and
	 * the stream is closed in finally.
	 */
	@Override
	public boolean checkFileForFmtLine(File file)
	{
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line;
			line = in.readLine();
			if (line == null) return false;
			if (!isFormatLine(line)) return false;
			return true;
		}
		catch (Exception e)
		{
			Utils.logException(e);
		}
		finally {
			close(in);
		}
		return false;
	}

	/**
	 * Returns a format tagged with its source file, or null when the first line is not a header or
	 * reading fails.
	 */
	@Override
	public SmTraceLineFmt getFileFmtLine(File file)
	{
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line;
			line = in.readLine();
			if (line == null) return null;
			if (!isFormatLine(line)) return null;
			SmTraceLineFmt fmt = new SmTraceLineFmt(line);
			fmt.setFmtLineFile(file);
			return fmt;
		}
	  catch (Exception e)
	  {
	  	Utils.logException(e);
	  	return null;
	  }
	  finally {
	  	close(in);
	  }
	}

	/**
	 * Uses the earliest timestamp among the first 1000 lines rather than the first line's, since
	 * records near the start may be out of order.
	 */
	@Override
	public Date getFirstTimeStampFromFile(File file)
	{
	  BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			return findEarliestTimeStampInBuffer(in);
		}  catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} 
		finally {
			close(in);
		}

	}
	/**
	 * Reads through ReverseLineInputStream, as getLastLine does, and returns the first timestamp
	 * found within 1000 lines.
	 */
	@Override
	public Date getLastTimeStampFromFile(File file)
	{
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new ReverseLineInputStream(file)));
			return findTimeStampInBuffer(in);
		}  catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} 
		finally {
			close(in);
		}

	}

	
  /**
   * Field shapes tried by findTimeStampInLine; each captures the text inside the brackets.
   */
  static Pattern dateFieldPattern = Pattern.compile("\\[(\\d{2}/\\d{2}/\\d{4})\\]");
  static Pattern timeFieldPattern = Pattern.compile("\\[(\\d{2}:\\d{2}:\\d{2})\\]");
  static Pattern preciseTimeFieldPattern = Pattern.compile("\\[(\\d{2}:\\d{2}:\\d{2}\\.\\d{3})\\]");
  /**
   * Accepts any number of fraction digits; the captured text is normalised by fixPreciseTime
   * before parsing.
   */
  static Pattern bugPreciseTimeFieldPattern = Pattern.compile("\\[(\\d{2}:\\d{2}:\\d{2}\\.\\d+)\\]");
  static Pattern dateTimeFieldPattern = Pattern.compile("\\[(\\w{3} \\w{3} \\d{1,2} \\d{4} \\d{2}:\\d{2}:\\d{2})\\]");
  /**
   * This combined date-time is closed by '-' rather than ']'.
   */
  static Pattern wwsiDateTimeFieldPattern = Pattern.compile("\\[(\\d{2}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2})-");
  /**
   * Combined date-time fields are tried first. Otherwise a separate date field is paired with a
   * millisecond time, a longer-fraction time or a seconds-only time, in that order. With no date
   * field the method returns null, unless isIgnoreMissingDate is set, in which case a fixed date
   * string is used so time-of-day values can still be compared.
   */
  public  Date findTimeStampInLine(String line)
  {
  	if (line == null) return null;
  	Matcher match;
  	match = dateTimeFieldPattern.matcher(line);
  	if (match.find())
  	{
  		String dateTimeStr = match.group(1);
  		return SmTraceLine.parseSmPsLogDateTimeFormat(dateTimeStr);
  	}
  	match = wwsiDateTimeFieldPattern.matcher(line);
  	if (match.find())
  	{
  		String timeStr = match.group(1);
  		return SmTraceLine.parseWWSILogDateTimeStamp(timeStr);
  	}
  	match = dateFieldPattern.matcher(line);
  	String dateStr = null;
  	if (match.find())
  	{
  		dateStr = match.group(1);
  	}
  	else {
  		
  		if (SmTraceLineFmt.isIgnoreMissingDate())
  		{
  			dateStr = "01/01/2012";
  		}
  		else {
  			return null;
  		}
  	}
  	// The exact three-digit form is tried before the looser pattern, which would also match it and
  	// send it through fixPreciseTime needlessly.
  	match = preciseTimeFieldPattern.matcher(line);
  	if (match.find())
  	{
  		String timeStr = match.group(1);
  		String dateTimeStr = dateStr + " " + timeStr;
  		return SmTraceLine.parseTraceLogPreciseTimeFormat(dateTimeStr);
  	}
  	match = bugPreciseTimeFieldPattern.matcher(line);
  	if (match.find())
  	{
  		String timeStr = match.group(1);
  		timeStr = SmTraceLine.fixPreciseTime(timeStr);
  		String dateTimeStr = dateStr + " " + timeStr;
  		return SmTraceLine.parseTraceLogPreciseTimeFormat(dateTimeStr);
  	}
  	// Matches only when ']' directly follows the seconds, so fractional time fields are never
  	// caught here.
  	match = timeFieldPattern.matcher(line);
  	if (match.find()) {
  		String timeStr = match.group(1);
  		String dateTimeStr = dateStr + " " + timeStr;
  		return SmTraceLine.parseTraceLogDateTimeFormat(dateTimeStr);
  	}
  	else {
  		return null;
  	}
  	
  }
  
  /**
   * Returns the first timestamp found within 1000 lines, or null if none is found or input ends
   * first.
   */
  public Date findTimeStampInBuffer(BufferedReader in)
  {
  	try {
  		int i = 0;
  		while ((i++) < 1000)
  		{
  			String line = in.readLine();
  			if (line == null) return null;
  			Date date = findTimeStampInLine(line);
  			if (date != null)
  			{
  				return date;
  			}
  		}
  	  return null;
  		
  	} catch (IOException e) {
  		throw new RuntimeException(e);
  	}
  }
  
  /**
   * Keeps the minimum over up to 1000 lines; the strict before() test keeps the earlier-read date
   * on ties.
   */
  public Date findEarliestTimeStampInBuffer(BufferedReader in)
  {
  	try {
  		int i = 0;
  		Date earliestDate = null;
  		while ((i++) < 1000)
  		{
  			String line = in.readLine();
  			if (line == null) return earliestDate;
  			Date date = findTimeStampInLine(line);
  			if (date != null)
  			{
  				if (earliestDate == null || date.before(earliestDate))
  				{
  					earliestDate = date;
  				}
  			}
  		}
  	  return earliestDate;
  		
  	} catch (IOException e) {
  		throw new RuntimeException(e);
  	}
  }
  
	
	/**
	 * Buffering is turned off so the first kept record in file order is returned; the temporary
	 * reader is closed in finally.
	 */
	@Override
	public SmTraceLine getFirstLine(File file)
	{
		TraceLogReader reader = buildReader(file);
		try {
			reader.setUsingBuffer(false);
			return reader.readNext();
		}
		finally {
			reader.close();
		}
	}
	
	/**
	 * Joining is disabled because continuation lines would arrive before the line they continue.
	 * No file is attached, so error messages carry no file name.
	 */
	@Override
	public SmTraceLine getLastLine(File file)
	{
		TraceLogReader reader = buildReader();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new ReverseLineInputStream(file)));
			reader.setAllowReadMultipleLines(false);
			reader.init(in);
			reader.setUsingBuffer(false);
			return reader.readNext();
		}
		catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		finally {
			reader.close();
		}
	}

	

	/**
	 * Parses only the first record and builds HTML-tagged messages per missing field; a missing
	 * PreciseTime is just a warning when Time is present. Returns null when nothing is found.
	 */
	@Override
	public String checkForReqdAttributes(File file)
	{
		TraceLogReader reader = buildReader(file);
		reader.setUsingBuffer(false);
		
		String errorMsg = "";
		String warningPrefix = "<i><font color=yellow>Warning</font></i>";
		String errorPrefix   = "<i><font color=red>Error</font></i>";
		
		try {
			SmTraceLine traceLine = reader.readNext();
			if (traceLine == null)
			{
				return errorPrefix + " : no trace record found in file<br>";
			}
			String attr;
			
			attr = "Date";
			if (traceLine.getValue(attr) == null)
			{
				errorMsg += warningPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "Pid";
			if (traceLine.getValue(attr) == null)
			{
				errorMsg += warningPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "PreciseTime";
			if (traceLine.getValue(attr) == null)
			{
				String timeAttr = "Time";
				if (traceLine.getValue(timeAttr) != null)
				{
					errorMsg += warningPrefix + " : [" + attr + "] field is missing from trace - [Time] will be used but is not as accurate<br>";
				}
				else {
					errorMsg += errorPrefix + " : [" + attr + "] field is missing from trace<br>";
				}
			}
			
			attr = "SrcFile";
			if (traceLine.getValue(attr) == null)
			{
				errorMsg += warningPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "Function";
			if (traceLine.getValue(attr) == null)
			{
				errorMsg += warningPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "Tid";
			if (traceLine.getValue(attr) == null)
			{
				errorMsg += errorPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			attr = "Message";
			if (traceLine.getValue(attr) == null)
			{
				errorMsg += errorPrefix + " : [" + attr + "] field is missing from trace<br>";
			}
			
			if (traceLine.getTimestampNoError() == null)
			{
				errorMsg += errorPrefix + " : Unable to get timestamp from record, unable to parse one of : [Date][Timestamp] or [Time] - missmatched field mapping?<br>";
			}
			
			
		}
	  catch (SmTraceLine.SmTraceLineFormatException e)
	  {
	  	errorMsg += "Error : " + e.getMessage();
	  }
	  finally {
	  	reader.close();
	  }
		if (errorMsg.length() == 0) errorMsg = null;
	  return errorMsg;
	}
	
	/**
	 * Same checks as the HTML variant, reported as separate warnings and errors through the
	 * listener.
	 */
	@Override
	public void checkForReqdAttributes(File file,CheckTraceFileEventListener listener)
	{
		TraceLogReader reader = buildReader(file);
		reader.setUsingBuffer(false);
		
		try {
			SmTraceLine traceLine = reader.readNext();
			if (traceLine == null)
			{
				listener.addError("No trace record found in file");
				return;
			}
			String attr;
			String msg;
			
			attr = "Date";
			if (traceLine.getValue(attr) == null)
			{
				msg = "[" + attr + "] field is missing from trace";
				
				listener.addWarning(msg);
			}
			
			attr = "Pid";
			if (traceLine.getValue(attr) == null)
			{
				msg = "[" + attr + "] field is missing from trace";
				listener.addWarning(msg);
			}
			
			attr = "PreciseTime";
			if (traceLine.getValue(attr) == null)
			{
				String timeAttr = "Time";
				if (traceLine.getValue(timeAttr) != null)
				{
					msg = "[" + attr + "] field is missing from trace - [Time] will be used but is not as accurate";
					listener.addWarning(msg);
				}
				else {
					msg = "[" + attr + "] field is missing from trace";
					
					listener.addError(msg);
				}
			}
			
			attr = "SrcFile";
			if (traceLine.getValue(attr) == null)
			{
				msg = "[" + attr + "] field is missing from trace";
				listener.addWarning(msg);
			}
			
			attr = "Function";
			if (traceLine.getValue(attr) == null)
			{
				msg = "[" + attr + "] field is missing from trace";
				listener.addWarning(msg);
			}
			
			attr = "Tid";
			if (traceLine.getValue(attr) == null)
			{
				msg = "[" + attr + "] field is missing from trace";
				listener.addError(msg);
			}
			
			attr = "Message";
			if (traceLine.getValue(attr) == null)
			{
				msg = "[" + attr + "] field is missing from trace";
				listener.addError(msg);
			}
			
			if (traceLine.getTimestampNoError() == null)
			{
				msg = "Unable to get timestamp from record, unable to parse one of : [Date][Timestamp] or [Time] - missmatched field mapping?";
				listener.addError(msg);
			}
			
			
		}
	  catch (SmTraceLine.SmTraceLineFormatException e)
	  {
	  	String msg = "Parse Error : " + e.getMessage();
	  	listener.addError(msg);
	  }
	  finally {
	  	reader.close();
	  }
	}

	
  
	
	
	/**
	 * Expects filelist in time order and stops at the first file whose timestamps cannot be read,
	 * without reporting a range. Example: previous end 10:00:00 and next start 09:59:57 give a gap
	 * of -3000 ms, which is an error; a start of 10:00:30 gives 30000 ms, which is a warning.
	 */
	@Override
	public void checkDateRange(ArrayList<File> filelist,CheckTraceFileRangeEventListener listener)
	{
		Date traceStartTime = null;
		Date traceEndTime = null;
		
		
		Date prevEndTime = null;
		Date prevStartTime = null;
		File prevFile = null;
		for (File file: filelist)
		{
			Date startTime = getFirstTimeStampFromFile(file);
			Date endTime   = getLastTimeStampFromFile(file);
			
			if (startTime == null)
			{
				listener.addError("Unable to parse [Date] [Time] or [PreciseTime] from first line in : " + file.getName());
				return;
			}
			if (endTime == null)
			{
				listener.addError("Unable to parse [Date] [Time] or [PreciseTime] from last line in : " + file.getName());
				return;
			}
			
			if (traceStartTime == null || traceStartTime.after(startTime))
			{
				traceStartTime = startTime;
			}
			if (traceEndTime == null || traceEndTime.before(endTime))
			{
				traceEndTime = endTime;
			}
			
			if (prevEndTime != null)
			{
				long gapTime = startTime.getTime() - prevEndTime.getTime();
				
				
				// allow for a certain tolerance in time between files
				long backwardTolerance = 2 * 1000;  // 2 seconds
				// Gaps of up to 20 seconds between consecutive files pass without a warning.
				long forwardTolerance = 20 * 1000;
				if (gapTime < 0 && Math.abs(gapTime) > backwardTolerance)
				{
					String msg = "The input files are not in time sorted order:";
					listener.addError(msg);
					msg = "Time " + SmTraceLine.formatPreciseTimeFormat(prevEndTime) +  " at end of file " + prevFile.getName();
					listener.addError(msg);
					msg = " is followed by " + SmTraceLine.formatPreciseTimeFormat(startTime) + " at start of next file: " + file.getName();
					listener.addError(msg);
				}
				
				if (gapTime > forwardTolerance)
				{
					String msg = "There is a " + Utils.convertMilliToHuman(gapTime) + " time gap from " + prevFile.getName() + " to " + file.getName();
					listener.addWarning(msg);
				}
			}
			prevStartTime = startTime;
			prevEndTime = endTime;
			prevFile = file;
		}
		// The reported range runs from the smallest start to the largest end over all files.
		listener.addTraceTimeRange(traceStartTime, traceEndTime);
	}
  
  

	/**
	 * This implementation reports no problem for any file.
	 */
	@Override
	public boolean checkForPreciseTimeFmtBug(File file)
	{
		return false;
	}
	
	
	
	/**
	 * The direct close is guarded against null and any IOException from it is ignored.
	 */
	public void close(BufferedReader in)
  {
  	Utils.close(in);
	  if (in != null) {
	  	try {
				in.close();
			} catch (IOException e) {
			}
	  }
  }
	/**
	 * Drops the stream reference, so init must be called again before further reads.
	 */
	@Override
	public void close()
	{
		close(in);
		in = null;
	}

  
	/**
	 * Closes the stream if a reader is collected without close having been called.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}

	
	
	/**
	 * Orders files by the earliest timestamp in their first 1000 lines. Results are cached per
	 * file, so a sort that compares one file many times scans it only once.
	 */
	public class LogTimeStampComparator implements Comparator<File>
	{
		HashMap<File,Date> startDateLookup = new HashMap<File,Date>();
		HashMap<File,Date> endDateLookup   = new HashMap<File,Date>();
		
		Date getStartDate(File file)
		{
			Date date = startDateLookup.get(file);
			if (date == null)
			{
				date = getFirstTimeStampFromFile(file);
				startDateLookup.put(file, date);
			}
			return date;
		}
		/**
		 * Takes the timestamp of the last record read backwards by getLastLine and caches it per
		 * file.
		 */
		Date getEndDate(File file)
		{
			Date date = endDateLookup.get(file);
			if (date == null)
			{
				SmTraceLine endLine = getLastLine(file);
				date = endLine.getTimestamp(); 
				endDateLookup.put(file, date);
			}
			return date;
		}
		
		@Override
		public int compare(File o1, File o2)
		{
			Date startDate1 = getStartDate(o1);
			Date startDate2 = getStartDate(o2);
			return Utils.compareWithNull(startDate1,startDate2);
		}
		
	}
	
	@Override
	public Comparator<File> getTraceLogTimeStampComparator()
	{
		return new LogTimeStampComparator();
	}
	
	/**
	 * Sorts in place; each call makes a new comparator, so its cache lasts for that one sort.
	 */
	@Override
	public void sortFiles(ArrayList<File> filelist)
	{
		Collections.sort(filelist,getTraceLogTimeStampComparator());
	}

	
	
}
