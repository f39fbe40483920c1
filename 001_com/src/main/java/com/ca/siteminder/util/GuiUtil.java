package com.ca.siteminder.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Finds the bundled resources on the classpath and the user's own settings files in the local
 * application data directory.
 */
public final class GuiUtil
{
	/**
	 * System property that points the local application data directory elsewhere, as tests do.
	 */
	public static final String APPDATA_PROPERTY = "smanalysis.appdata";

	private GuiUtil() { }

	/**
	 * @return The directory given by the smanalysis.appdata system property, else .smanalysis in
	 *         the user's home directory
	 */
	public static File getLocalAppDataDir()
	{
		String dir = System.getProperty(APPDATA_PROPERTY);
		if (dir != null) return new File(dir);
		return new File(System.getProperty("user.home"), ".smanalysis");
	}

	static InputStream openSystemResource(String name) throws IOException
	{
		InputStream in = GuiUtil.class.getClassLoader().getResourceAsStream(name);
		if (in == null) throw new IOException("Missing resource " + name);
		return in;
	}

	/**
	 * @return The bundled properties; an unchecked exception when missing
	 */
	public static Properties needSystemPropertiesResource(String name)
	{
		try
		{
			InputStream in = openSystemResource(name);
			Properties props = new Properties();
			props.load(in);
			in.close();
			return props;
		}
		catch (IOException e)
		{
			throw new RuntimeException("Unable to read resource " + name, e);
		}
	}

	public static BufferedReader needSystemResource(String name) throws IOException
	{
		return new BufferedReader(new InputStreamReader(openSystemResource(name)));
	}

	/**
	 * @return A reader of the bundled resource
	 */
	public static BufferedReader needResource(String name) throws IOException
	{
		return needSystemResource(name);
	}

	/**
	 * @return The properties of the local file, or null when it does not exist
	 */
	public static Properties findLocalPropertiesResource(String name)
	{
		File file = new File(getLocalAppDataDir(), name);
		if (!file.exists()) return null;
		Properties props = new Properties();
		try
		{
			InputStream in = new FileInputStream(file);
			props.load(in);
			in.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Unable to read " + file, e);
		}
		return props;
	}

	/**
	 * Opens the local file for overwriting, creating its directory.
	 */
	public static BufferedWriter getWriterToLocalResource(String name)
	{
		File file = new File(getLocalAppDataDir(), name);
		file.getParentFile().mkdirs();
		try
		{
			return new BufferedWriter(new FileWriter(file));
		}
		catch (IOException e)
		{
			throw new RuntimeException("Unable to write " + file, e);
		}
	}

	/**
	 * @return The version in the jar's manifest, or "dev" when run from classes
	 */
	public static String getBuildTag()
	{
		String version = GuiUtil.class.getPackage().getImplementationVersion();
		return version == null ? "dev" : version;
	}
}
