package com.ca.siteminder.smanalysismain.gui;

/**
 * Warns when the Java heap allowed to this process is smaller than the analysis is known to need.
 */
public class CheckAppMemory {
	/**
	 * Decimal megabytes, as SmPolicyTraceMain_Abstract counts them.
	 */
	static final long FREEMEM_Meg = 1000000;
	/**
	 * The same size as SmPolicyTraceMain_Abstract.FREEMEM_UseDisk.
	 */
	static final long FREEMEM_Recommended = 200 * FREEMEM_Meg;

	/**
	 * Prints a warning with -Xmx advice when the maximum heap is below the recommended size; the
	 * run carries on either way.
	 */
	public static void checkMemoryCmdLine() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		if (maxMemory < FREEMEM_Recommended) {
			System.out.println("Warning: the maximum memory available is only "
					+ maxMemory / FREEMEM_Meg + "M, less than the recommended "
					+ FREEMEM_Recommended / FREEMEM_Meg + "M");
			System.out.println("         large trace files may run out of memory;"
					+ " start java with more, e.g. -Xmx1024m");
		}
	}
}
