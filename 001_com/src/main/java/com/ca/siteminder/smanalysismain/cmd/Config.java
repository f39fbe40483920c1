/*
 * Holds the application's settings as one lazily built instance that merges three property layers
 * into a single RuntimeProperties. The layers are loaded in order: defaults from a bundled
 * resource, then the user settings file, then the user runtime settings file, and each later layer
 * overwrites the keys of the earlier ones. Static getters read typed values from the merged set by
 * enum key name and fall back to a default written in code when a key is absent. The last
 * file-select directory is written only to the runtime layer and saved to its own local file,
 * which leaves the user settings file unchanged.
 */
package com.ca.siteminder.smanalysismain.cmd;

import com.ca.siteminder.policytraceanalysis.cmd.SmTraceMainInterface;
import com.ca.siteminder.util.GuiUtil;
import com.ca.siteminder.util.RuntimeProperties;
import com.ca.siteminder.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class Config 
{
    /**
     * Constant names are used verbatim as property keys through toString, so renaming a constant
     * changes the key looked up in every settings file.
     */
    public static enum ConfigParameters
    {
    	StoreType,
    	ReportDefault, 
    	PrintTraceTiming, 
    	DefaultUserNote, 
    	BadMessage_LiteralSubst,
    	BadMessage_PatternSubst,
    	DefaultFileSelectDir,
    	RunInSilentMode,
    	UseTimeZoneFromLogFile,
    	RunTraceMemory,
    	RunOldCheckTimeTick;
    }
	
    /**
     * Built on the first call to get and reused afterwards; every static accessor reaches the
     * settings through it.
     */
    static Config instance = null;

	public static Config get() 
	{
		if ( instance == null )
		{
			instance = new Config();
		}
		return instance;
	}

	/**
	 * When the key is absent, the default depends on the platform: "Memory" on a 64-bit runtime,
	 * "Disk" otherwise. Matching is a lowercase prefix test, so "MemoryStore" or "RDB" both match,
	 * and an unrecognised value such as "file" falls back to Disk.
	 */
	public static SmTraceMainInterface.StoreType getStoreType()
	{
        String name = ConfigParameters.StoreType.toString();
        String value = getRuntimeProperties().getProperty(name, null);
        if ( value == null ) value = Utils.is64Bit() ? "Memory" : "Disk";
        
        value = value.toLowerCase();
        
        if ( value.startsWith("memory")) return SmTraceMainInterface.StoreType.STORETYPE_Memory;
        if ( value.startsWith("disk")) return SmTraceMainInterface.StoreType.STORETYPE_Disk;
        if ( value.startsWith("rdb")) return SmTraceMainInterface.StoreType.STORETYPE_Rdb;
        
		return SmTraceMainInterface.StoreType.STORETYPE_Disk;
	}

	public static boolean isRunOldCheckTimeTick()
	{
        String name = ConfigParameters.RunOldCheckTimeTick.toString();
        return getRuntimeProperties().getPropertyAsBoolean(name, false);
	}

	/**
	 * Stores "true" or "false" directly in the merged properties; nothing here writes the change
	 * to a settings file.
	 */
	public static void setRunOldCheckTimeTick(boolean newValue)
	{
        String name = ConfigParameters.RunOldCheckTimeTick.toString();
		getRuntimeProperties().getProperties().setProperty(name, Boolean.toString(newValue));
	}

	public static boolean isRunInSilentMode()
	{
        String name = ConfigParameters.RunInSilentMode.toString();
        return getRuntimeProperties().getPropertyAsBoolean(name, false);
	}

	public static void setRunInSilentMode(boolean value)
	{
        String name = ConfigParameters.RunInSilentMode.toString();
		getRuntimeProperties().setProperty(name, value);
	}

	/**
	 * Unlike most flags here, this one defaults to true when the key is absent.
	 */
	public static boolean isRunTraceMemory()
	{
        String name = ConfigParameters.RunTraceMemory.toString();
        return getRuntimeProperties().getPropertyAsBoolean(name, true);
	}

	public static void setRunTraceMemory(boolean value)
	{
        String name = ConfigParameters.RunTraceMemory.toString();
		getRuntimeProperties().setProperty(name, value);
	}

	public static boolean isPrintTraceTiming()
	{
        String name = ConfigParameters.PrintTraceTiming.toString();

        return getRuntimeProperties().getPropertyAsBoolean(name, false);
	}

	public static boolean isUseTimeZoneFromLogFile()
	{
        String name = ConfigParameters.UseTimeZoneFromLogFile.toString();

        return getRuntimeProperties().getPropertyAsBoolean(name, true);
	}
	
	/**
	 * The key is the ReportDefault name plus "_" and the option, so option "Summary" reads key
	 * "ReportDefault_Summary"; an absent key means the option is disabled.
	 */
	public static boolean isReportOptionEnabled(String option)
	{
        String name = ConfigParameters.ReportDefault.toString() + "_" + option;
        return getRuntimeProperties().getPropertyAsBoolean(name, false);
	}
	
	public static String getDefaultUserNote()
	{
        String name = ConfigParameters.DefaultUserNote.toString();
        
        return getRuntimeProperties().getProperty(name, null);
	}
	
	public static String getDefaultFileSelectDir()
	{
        String name = ConfigParameters.DefaultFileSelectDir.toString();
        
        return getRuntimeProperties().getProperty(name, null);
	}

	public static void saveLastFileSelectDir(File dir) 
	{ 
		get().saveLastDirValue(dir); 
	}

	/**
	 * Updates only localRuntimeProps and rewrites the whole runtime settings file from that layer.
	 * The merged runtimeProperties is not touched, so getDefaultFileSelectDir returns the new
	 * directory only after reloadConfig or a restart. An IOException while storing is ignored.
	 */
	void saveLastDirValue(File dir) 
	{ 
		String name = ConfigParameters.DefaultFileSelectDir.toString();
	
		String value = dir.getPath();
	
		localRuntimeProps.setProperty(name, value);
		BufferedWriter bw = GuiUtil.getWriterToLocalResource(userRuntimeSettingsName);
		try
		{
			localRuntimeProps.store(bw, "Runtime Properties");
			bw.flush();
			bw.close();
		}
		catch (IOException e) { }
	}

	public static ArrayList<String> getBadMessageLiteralSubstList()
	{
		String baseKey = ConfigParameters.BadMessage_LiteralSubst.toString();

		return getRuntimeProperties().getPropertiesList(baseKey);
	}
	
	public static ArrayList<String> getBadMessagePatternSubstList()
	{
		String baseKey = ConfigParameters.BadMessage_PatternSubst.toString();

		return getRuntimeProperties().getPropertiesList(baseKey);
	}
	
	public static RuntimeProperties getRuntimeProperties() { return get().runtimeProperties; }
	
	public static Properties getProperties() { return get().runtimeProperties.getProperties(); }
	
	public static Properties getDefaultProperties() { return get().defaultProps; }
	public static Properties getLocalProperties() { return get().localProps; }

	/**
	 * runtimeProperties is the merged view that the getters read; the three Properties fields keep
	 * each layer separately, so the runtime layer can be saved on its own.
	 */
	RuntimeProperties runtimeProperties = null;
	Properties defaultProps = null;
	Properties localProps = null;
	Properties localRuntimeProps = null;
    
	/**
	 * Default and sample files are read as bundled resources, while the user files are found in
	 * and written to the local app data area through GuiUtil.
	 */
	String defaultSettingsName    = "conf/defaultSettings.properties";
	String userSettingsName       = "conf/userSettings.properties.txt";
	String userRuntimeSettingsName = "conf/userRuntimeSettings.properties";
	String userSettingsSampleName = "conf/userSettings.properties.sample";
	

	
    private Config() 
    {
    	initConfig();
    }

    /**
     * Clearing runtimeProperties is what lets initConfig rebuild; without it initConfig does
     * nothing. All layers are then re-read.
     */
    public void reloadConfig()
    {
    	runtimeProperties = null;
    	
    	initConfig();
    }
    
    void initConfig()
    {
    	// The guard lets initConfig be called repeatedly without reloading anything.
    	if ( runtimeProperties == null )
    	{
    		runtimeProperties = new RuntimeProperties();
    		defaultProps = GuiUtil.needSystemPropertiesResource(defaultSettingsName);
    		runtimeProperties.getProperties().putAll(defaultProps);

    		// If the default layer has no userid or an empty one, the login name from user.name is
    		// used. This runs before the user layers are merged, so a userid in either user file
    		// still overrides it.
    		String userid = runtimeProperties.getProperty("userid", "");
    		if ( userid == null ) userid = "";
    		
    		if ( userid.length() == 0 )
    		{
        		// Get the user ID && set the user id property from it
        		
    			runtimeProperties.getProperties().put("userid", System.getProperty("user.name"));
    		}

    		localProps = GuiUtil.findLocalPropertiesResource(userSettingsName);
    		// On a first run the user settings file is created by copying the sample, but
    		// localProps stays empty for this load; the copied values apply only after
    		// reloadConfig or a restart.
    		if ( localProps == null )
    		{
    			localProps = new Properties();
    			createLocalConfigFile();
    		}

    		runtimeProperties.getProperties().putAll(localProps);
    		
    		// Merged last, so a directory saved by saveLastDirValue takes precedence over the user
    		// and default settings.
    		localRuntimeProps = GuiUtil.findLocalPropertiesResource(userRuntimeSettingsName);
    		if ( localRuntimeProps == null ) 
    			localRuntimeProps = new Properties();
    		
    		runtimeProperties.getProperties().putAll(localRuntimeProps);
    	}
    }

    public File getLocalConfigFile()
	{
    	return new File(GuiUtil.getLocalAppDataDir(), userSettingsName);
	}

	public boolean doesLocalConfigFileExist()
	{
		return getLocalConfigFile().exists();
	}

	/**
	 * Copies the sample line by line, keeping its comments and layout. Any IOException becomes a
	 * RuntimeException, which propagates out of initConfig and the constructor.
	 */
	public void createLocalConfigFile()
	{
		try 
		{
			BufferedReader br = GuiUtil.needSystemResource(userSettingsSampleName);
			BufferedWriter bw = GuiUtil.getWriterToLocalResource(userSettingsName);
			
			String line = br.readLine();
			while ( line != null )
			{
				bw.append(line);
				bw.newLine();
				line = br.readLine();
			}
			bw.flush();
			bw.close();
			br.close();
		}
		catch (IOException e) 
		{
			throw new RuntimeException("Unable to create local config file", e);
		}
	}
}
