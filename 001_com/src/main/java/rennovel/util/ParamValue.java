package rennovel.util;

/**
 * One recognised command line option: which option, the key it matched ("-c", "-step:",
 * "-split") and the text after the key, or "true" for a bare flag.
 */
public class ParamValue {
	ParamsNames paramName;
	String key;
	String value;

	public ParamValue(ParamsNames paramName, String key, String value) {
		this.paramName = paramName;
		this.key = key;
		this.value = value;
	}

	public ParamsNames getParamName() {
		return paramName;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
