/*
 * Defines the command-line options, each with a one-letter form, a word form and help text, and
 * turns a raw argument into a ParamValue. Three static maps, filled once on first lookup, index
 * the options by "-letter", "-word:" and "-word". Lookup tries these in the order word-with-value,
 * bare word, letter prefix, and returns null if none match.
 */
package rennovel.util;

import java.util.HashMap;

public enum ParamsNames {
	TimeStep("s", "step", "graph timestep (ms) - default 1000ms"),
	CutoffTime("c", "cutoff", "Extract Transactions over this time (ms) - default 10min"),
	RunDir("d", "dir", "Directory to run extract in - default currentdir"),
	SplitThreads("", "split", "split threads into each input file"),
	RunInSilentMode("S", "silent", "run in silent mode - default false"),
	RunTraceMemory("t", "trace", "print memory usage - default true"),
	AssumeYes("y", "answeryesforall",
			"assume yes for all questions without asking"),
	AddReportPrefix("","addreportprefix","Add the timestamp prefix to the report filename (yes is the default)"),
	;
	String letterName;
	String wordName;
	String desc;

	public String getDesc() {
		return desc;
	}

	public String getFullDesc() {
		return "-" + letterName + "<value> -" + wordName + ":<value> \t\t"
				+ desc;
	}

	ParamsNames(String letterName, String wordName, String desc) {
		this.letterName = letterName;
		this.wordName = wordName;
		this.desc = desc;

	}

	/**
	 * Registers this option under its three keys; it needs the maps to exist already, so it is
	 * only called from buildLookup.
	 */
	public void addToList() {
		letterLookup.put("-" + letterName, this);
		wordLookup.put("-" + wordName + ":", this);
		bareWordLookup.put("-" + wordName, this);
	}

	static HashMap<String, ParamsNames> letterLookup = null;
	static HashMap<String, ParamsNames> wordLookup = null;
	static HashMap<String, ParamsNames> bareWordLookup = null;

	/**
	 * Only letterLookup is tested, because all three maps are created together and later calls
	 * reuse them.
	 */
	public static void buildLookup() {
		if (letterLookup == null) {
			letterLookup = new HashMap<String, ParamsNames>();
			wordLookup = new HashMap<String, ParamsNames>();
			bareWordLookup = new HashMap<String, ParamsNames>();
			for (ParamsNames name : values()) {
				name.addToList();
			}
		}
	}

	public static ParamValue Lookup(String option) {
		buildLookup();
		ParamValue paramValue = null;
		// With a colon the key keeps it, so "-step:500" gives key "-step:" and value "500".
		int idx = option.indexOf(":");
		String key;
		if (idx != -1) {
			key = option.substring(0, idx + 1);
			String value = "true";
			if (option.length() > idx) {
				value = option.substring(idx + 1);
			}
			ParamsNames paramName = wordLookup.get(key);
			if (paramName != null) {
				paramValue = new ParamValue(paramName, key, value);
			}
		}
		if (paramValue == null) {
			// I do this to check if you are passing in a flag without a value
			// ex: ./command -y -flag1:value
			key = option;
			ParamsNames paramName = bareWordLookup.get(key);
			if (paramName != null) {
				paramValue = new ParamValue(paramName, key, "true");
			}
		}
		if (paramValue == null) { // this will capture single letter ones
			key = null;
			// option is the full option, key is first 2 chars or the option
			// value is the rest of it
			String value = "true";
			// Letter options carry their value glued on: "-s500" gives key "-s" and value "500",
			// and "-S" alone gives "true". Input under two characters leaves key null, which
			// matches no entry.
			if (option.length() >= 2) {
				key = option.substring(0, 2);
			}
			if (option.length() > 2) {
				value = option.substring(2);
			}
			ParamsNames paramName = letterLookup.get(key);
			if (paramName != null) {
				paramValue = new ParamValue(paramName, key, value);
			}
		}
		return paramValue;
	}

}
