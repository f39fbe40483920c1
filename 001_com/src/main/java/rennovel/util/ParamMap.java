package rennovel.util;

import com.ca.siteminder.util.NormalTaskFailedException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The command line options given to a run, by option name.
 */
public class ParamMap {
	HashMap<ParamsNames, ParamValue> params = new HashMap<ParamsNames, ParamValue>();

	/**
	 * Takes every recognised option out of args, so the entries left are the trace file names.
	 * An option given twice keeps its last value; an unknown "-x" stays in args.
	 */
	public void extractParams(ArrayList<String> args) {
		for (String arg : new ArrayList<String>(args)) {
			if (!arg.startsWith("-")) {
				continue;
			}
			ParamValue paramValue = ParamsNames.Lookup(arg);
			if (paramValue != null) {
				params.put(paramValue.getParamName(), paramValue);
				args.remove(arg);
			}
		}
	}

	public String getParam(ParamsNames name, String defaultValue) {
		ParamValue paramValue = params.get(name);
		if (paramValue == null) {
			return defaultValue;
		}
		return paramValue.getValue();
	}

	/**
	 * A value starting with t, y or 1 is true, with f, n or 0 false; anything else, or no value,
	 * gives the default.
	 */
	public boolean getParamAsBoolean(ParamsNames name, boolean defaultValue) {
		String value = getParam(name, null);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		char ch = Character.toLowerCase(value.trim().charAt(0));
		if (ch == 't' || ch == 'y' || ch == '1') {
			return true;
		}
		if (ch == 'f' || ch == 'n' || ch == '0') {
			return false;
		}
		return defaultValue;
	}

	/**
	 * @throws NormalTaskFailedException when the value is not a number
	 */
	public int getParamAsInt(ParamsNames name, int defaultValue) {
		ParamValue paramValue = params.get(name);
		if (paramValue == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(paramValue.getValue().trim());
		} catch (NumberFormatException e) {
			throw new NormalTaskFailedException("Option " + paramValue.getKey()
					+ " needs a number, not :" + paramValue.getValue());
		}
	}
}
