package com.ca.siteminder.policytraceanalysis.cmd;

import java.util.regex.Pattern;

/**
 * Guesses which known field one bracketed value of a trace line holds, for the map file creator.
 * Each test matches the whole value, because the creator gives a title to the first column that
 * passes it on any line.
 */
class SmTraceLineField {

	/**
	 * Reads hours, minutes, seconds and the fraction digits of an execution time such as
	 * "00:00:00.006268".
	 */
	static Pattern executionTimeReadPattern = Pattern.compile("(\\d+):(\\d+):(\\d+)\\.(\\d+)");

	static final Pattern datePattern = Pattern.compile("\\d{2}/\\d{2}/\\d{4}");
	static final Pattern timePattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}");
	static final Pattern preciseTimePattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}\\.\\d+");
	/**
	 * A duration under a minute, so an ordinary precise time of day is not taken for one.
	 */
	static final Pattern executionTimePattern = Pattern.compile("00:00:\\d{2}\\.\\d+");
	static final Pattern transactionIdPattern = Pattern.compile("[0-9a-fA-F]{8}(-[0-9a-fA-F]+){2,}");
	static final Pattern numPattern = Pattern.compile("\\d+");
	static final Pattern srcFilePattern = Pattern.compile("[\\w./\\\\-]+\\.\\w+:\\d+");
	static final Pattern functionPattern = Pattern.compile("[A-Za-z_~][\\w~]*(::[A-Za-z_~][\\w~]*)+(\\(\\))?|[A-Za-z_]\\w*\\(\\)");
	static final Pattern queryPattern = Pattern.compile("(?is)(select|insert|update|delete)\\s.*");
	static final Pattern dataPattern = Pattern.compile("\\S+=\\S*");

	String value;

	SmTraceLineField(String value) {
		this.value = value.trim();
	}

	String getValue() {
		return value;
	}

	boolean isDateField() {
		return datePattern.matcher(value).matches();
	}

	boolean isTimeField() {
		return timePattern.matcher(value).matches();
	}

	boolean isPreciseTimeField() {
		return preciseTimePattern.matcher(value).matches();
	}

	boolean isExecutionTimeField() {
		return executionTimePattern.matcher(value).matches();
	}

	/**
	 * Free text with a space in it that is not an SQL statement.
	 */
	boolean isMessageField() {
		return value.indexOf(' ') != -1 && !isQueryField();
	}

	/**
	 * Hex groups joined by hyphens, the first of eight digits.
	 */
	boolean isTransactionIdField() {
		return transactionIdPattern.matcher(value).matches();
	}

	boolean isNumField() {
		return numPattern.matcher(value).matches();
	}

	/**
	 * A file name with an extension and a line number, such as "SmAuth.cpp:123".
	 */
	boolean isSrcFileField() {
		return srcFilePattern.matcher(value).matches();
	}

	/**
	 * A scoped name such as "Class::Method" or a name followed by "()".
	 */
	boolean isFunctionField() {
		return functionPattern.matcher(value).matches();
	}

	boolean isQueryField() {
		return queryPattern.matcher(value).matches();
	}

	/**
	 * A single name=value item.
	 */
	boolean isDataField() {
		return dataPattern.matcher(value).matches();
	}
}
