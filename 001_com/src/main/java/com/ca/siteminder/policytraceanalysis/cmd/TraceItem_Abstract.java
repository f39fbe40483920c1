package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

public abstract class TraceItem_Abstract extends SmTraceMainChild_Abstract {

	/**
	 * Until this is set, built keys have an empty middle part, such as "Type__Desc".
	 */
	String itemTemplateName = "";
	public String getItemTemplateName() {return itemTemplateName;}

	String itemDisplayName = null;
	public String getItemDisplayName() {
		// Falls back to the template name while no display name has been set.
		if (itemDisplayName == null) {return getItemTemplateName();}
		else {return itemDisplayName;}
	}

	String desc = null;

	public String getDesc() {
		return desc;
	}

	String longDesc = null;

	public String getLongDesc() {
		return longDesc;
	}

	/**
	 * @return The report type, used in getting names for properties out of the
	 *         runtime properties
	 */
	abstract String getItemType();

	String buildKey(String attr) {
		String prefix = getItemType();
		String itemKey = getItemTemplateName();

		return buildKey(prefix, itemKey, attr);
	}

	String buildGlobalKey(String attr) {
		// The attr goes in the middle and "ReportEnabled" is always last: attr "X" gives
		// "Global_X_ReportEnabled".
		return buildKey("Global", attr, "ReportEnabled");
	}

	/**
	 * Given a report type, name and item, build a key of the form
	 * "reportType_reportName_attr".
	 */
	public static String buildKey(String reportType, String reportName,
			String attr) {
		// Parts are joined as given, so "A", "B", "Desc" gives "A_B_Desc".
		return String.format("%s_%s_%s", reportType, reportName, attr);
	}

	String buildDefaultKey(String attr) {
		// For example, attr "Desc" gives "Default_Desc".
		return String.format("%s_%s", "Default", attr);
	}

	/**
	 * @return The amount of trace time between each "tick", taken from the
	 *         trace data's time step.
	 */
	public long getTimeTickLength() {
		return getSmTraceMain().getTraceData().getTimeStepTime();
	}

	public void read(RuntimeProperties runtimeProperties) {
		// desc stays null when the property is missing, while longDesc defaults to "".
		desc = runtimeProperties.getProperty(buildKey("Desc"));
		longDesc = runtimeProperties.getProperty(buildKey("LongDesc"), "");
	}
}
