package com.ca.siteminder.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Typed reading of a set of properties. Lists are comma separated; a multi-valued key is read
 * as key, key_1, key_2, ... up to the first missing one.
 */
public class RuntimeProperties
{
	Properties properties = new Properties();

	public Properties getProperties()
	{
		return properties;
	}

	/**
	 * @return The trimmed value, or null when the key is missing
	 */
	public String getProperty(String key)
	{
		String value = properties.getProperty(key);
		if (value == null) return null;
		return value.trim();
	}

	public String getProperty(String key, String defaultValue)
	{
		String value = getProperty(key);
		if (value == null) return defaultValue;
		return value;
	}

	/**
	 * A value starting with t or y is true, f or n is false; anything else gives the default.
	 */
	public boolean getPropertyAsBoolean(String key, boolean defaultValue)
	{
		String value = getProperty(key);
		if (value == null || value.length() == 0) return defaultValue;
		char ch = Character.toLowerCase(value.charAt(0));
		if (ch == 't' || ch == 'y') return true;
		if (ch == 'f' || ch == 'n') return false;
		return defaultValue;
	}

	public int getPropertyAsInt(String key, int defaultValue)
	{
		return (int) getPropertyAsLong(key, defaultValue);
	}

	public long getPropertyAsLong(String key, long defaultValue)
	{
		String value = getProperty(key);
		if (value == null) return defaultValue;
		try
		{
			return Long.parseLong(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * @return The comma separated items, empty when the key is missing
	 */
	public List<String> getPropertyAsStringList(String key)
	{
		return getPropertyAsStringList(key, "");
	}

	/**
	 * @return The comma separated items of the value or of the default; null when the key is
	 *         missing and the default is null
	 */
	public List<String> getPropertyAsStringList(String key, String defaultValue)
	{
		String value = getProperty(key, defaultValue);
		if (value == null) return null;
		ArrayList<String> list = new ArrayList<String>();
		for (String item : value.split(","))
		{
			item = item.trim();
			if (item.length() > 0) list.add(item);
		}
		return list;
	}

	/**
	 * @return The non-empty values of baseKey, baseKey_1, baseKey_2, ...; never null
	 */
	public ArrayList<String> getPropertiesList(String baseKey)
	{
		ArrayList<String> list = new ArrayList<String>();
		String value = getProperty(baseKey);
		if (value != null && value.length() > 0) list.add(value);
		for (int i = 1; (value = getProperty(baseKey + "_" + i)) != null; i++)
		{
			if (value.length() > 0) list.add(value);
		}
		return list;
	}

	public void setProperty(String key, boolean value)
	{
		properties.setProperty(key, Boolean.toString(value));
	}

	public void load(File file) throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			properties.load(in);
		}
		finally
		{
			in.close();
		}
	}
}
