package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One regular expression of a trace item pattern list, searched for anywhere in a raw trace line.
 */
public class SmLineMatcher implements Serializable {

	private static final long serialVersionUID = 1L;

	Pattern pattern;

	public SmLineMatcher(String regex) {
		pattern = Pattern.compile(regex);
	}

	/**
	 * Reads the patterns of key, key_1, key_2, ... up to the first missing one.
	 *
	 * @return	One matcher per pattern; empty, never null, when the key is absent.
	 */
	public static ArrayList<SmLineMatcher> readPatternList(RuntimeProperties props, String key) {
		ArrayList<SmLineMatcher> list = new ArrayList<SmLineMatcher>();
		for (String regex : props.getPropertiesList(key)) {
			list.add(new SmLineMatcher(regex));
		}
		return list;
	}

	/**
	 * @return	true if the pattern is found anywhere in the raw text of a line.
	 */
	public boolean find(String rawText) {
		return pattern.matcher(rawText).find();
	}

	/**
	 * Searches the raw line, so fields other than the message can be matched too.
	 */
	public boolean find(SmTraceLine line) {
		return find(line.getRawDataLine());
	}
}
