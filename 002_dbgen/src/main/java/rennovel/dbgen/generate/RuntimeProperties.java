/*
 * Reads a Java properties file and serves typed lookups from it. The file name defaults to
 * jdbcgen.properties and must be changed with setFileName before load. Lookups that take no
 * default throw a checked Exception naming the key and the file. Lookups that take a default fall
 * back to it instead.
 */
package rennovel.dbgen.generate;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

class RuntimeProperties
{
    Properties runParameters = new Properties();
	/**
	 * A relative name, so it is resolved against the working directory.
	 */
	String    propertyFileName = "jdbcgen.properties";

	void setFileName(String newName)
	{
		propertyFileName = newName;
	}
	
	void load() throws Exception
	{
		File loadFile = new File(propertyFileName);
		// Checked first so the error names the file rather than surfacing as a
		// FileNotFoundException.
		if (!loadFile.exists())
		{
			throw new Exception("Missing required property file : "+propertyFileName);
		}
		// try-with-resources closes the stream even when Properties.load fails.
		try (FileInputStream input = new FileInputStream(loadFile))
		{
			runParameters.load(input);
		}
	}
	
	String getProperty(String key) throws Exception
	{
		String value = getProperty(key,null);
		if (value == null)
		{
			throw new Exception("Missing required property "+key+" from "+propertyFileName);
		}
		return value;
	}
	
	String getProperty(String key,String defaultValue)
	{
		String value = runParameters.getProperty(key);
		if (value == null)
			value = defaultValue;
		return value;
	}

	double getPropertyAsDouble(String key) throws Exception
	{
		String valueString = getProperty(key);
		// Never returned as -1, because a failed parse throws instead.
		double value = -1;
		try
		{
			value = Double.parseDouble(valueString);
		} catch (NumberFormatException e)
		{
			throw new Exception("Unable to parse number from "+valueString+"for key "+key+" in "+propertyFileName);
		}
		return value;
	}
	
	double getPropertyAsDouble(String key,double defaultValue)
	{
		double value = defaultValue;
		String valueString = getProperty(key, null);
		if (valueString != null)
		{
			// Unparsable text yields the default, e.g. "abc" with default 2.5 returns 2.5.
			try
			{
				value = Double.parseDouble(valueString); 
			} catch (NumberFormatException e)
			{
				// Ignore
			}
		}
		return value;
	}

	
	boolean getPropertyAsBoolean(String key,boolean defaultValue)
	{
		boolean value = defaultValue;
		String valueString = getProperty(key, null);
		if (valueString != null)
		{
			// Only the first letter counts, case-insensitively: "TRUE" or "t" gives true, while
			// "yes" or "1" keeps the default.
			if (valueString.toLowerCase().startsWith("t"))
			{
				value = true;
			} else if (valueString.toLowerCase().startsWith("f"))
			{
				value = false;
			}
		}
		return value;
	}

}
