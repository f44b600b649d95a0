package org.cylerex.Minecraft.Bukkit.ConsoleFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.cylerex.Minecraft.Bukkit.ConsoleFilter.Enums.FilterType;
import org.cylerex.Minecraft.Bukkit.ConsoleFilter.Filter.ConsoleFilter;
import org.cylerex.Minecraft.Bukkit.ConsoleFilter.Listeners.PluginEnableListener;
import org.cylerex.Minecraft.Bukkit.ConsoleFilter.Models.FilterModel;

/**
 * Plugin entry point. Reads the "Filters" config list and attaches a ConsoleFilter to every plugin
 * logger and to the "Minecraft" logger.
 */
public final class ConsoleFilterPlugin
extends JavaPlugin
{
	/**
	 * Every ConsoleFilter gets this same list instance, so they all share one set of filters.
	 */
	private ArrayList<FilterModel> _filterDataList = new ArrayList<FilterModel>();
	
	@Override
	public void onEnable()
	{
		// Config
		saveDefaultConfig();
		
		// Listener
		new PluginEnableListener(this);
		
		// This covers plugins already loaded at this point. Plugins enabled later get their filter
		// from PluginEnableListener.
		parseFilters();
	}
	
	@Override
	public void onDisable(){}
	
	@SuppressWarnings("unused")
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args)
	{
		return false;
	}
	
	@SuppressWarnings("unused")
	private void generateTestMessages()
	{
		Logger.getLogger("Minecraft").warning("Can't keep up! Did the system time change, or is the server overloaded?");
		getLogger().info("DEBUG: INFO: fake IP 203.0.113.10");
		getLogger().warning("DEBUG: WARNING: fake IP 203.0.113.20");
		getLogger().severe("DEBUG: SEVERE: fake IP 203.0.113.10");
	}
	
	/**
	 * Each entry should be a map with the keys FilterName, FilterType, ConsoleMessage,
	 * ConsoleLevel, LogfileSuffix and LogToFile. Missing or empty keys keep the empty or false
	 * defaults. An entry is dropped if its name or type is empty, its type is unknown, or its
	 * level does not parse.
	 */
	@SuppressWarnings("rawtypes")
	private void parseFilters()
	{
		// Get configured ArrayList of Filters.
		List<?> configFilters = getConfig().getList("Filters");
		
		if(configFilters != null)
		{
			// iterate over the list of filters.
			for(Object configEntry : configFilters)
			{
				/////
				// Get the individual values of raw configEntry
				/////
				String filterName = "", filterType = "", consoleMessage = "", consoleLevel = "", logfileSuffix = "";
				Boolean logToFile = false;
				FilterModel filterModel = new FilterModel();
				// A failed check clears this flag, but the remaining checks still run, so every
				// problem with an entry is logged.
				Boolean addFilter = true;
				
				// linked hash map required for the values.
				LinkedHashMap filter = null;
				
				// cast as linked hash map
				try
				{
					filter = (LinkedHashMap) configEntry;
				}catch(Exception e)
				{
					this.getLogger().severe(String.format("Can´t create a linked HashMap of the filter: %s", configEntry.toString()));
				}
				
				// check for possibly existing values of the filter.
				if(filter != null)
				{
					if(filter.get("FilterName") != null)
						filterName = (String)filter.get("FilterName");
					
					if(filter.get("FilterType") != null)
						filterType = (String)filter.get("FilterType");
					
					if(filter.get("ConsoleMessage") != null)
						consoleMessage = (String)filter.get("ConsoleMessage");
					
					if(filter.get("ConsoleLevel") != null)
						consoleLevel = (String)filter.get("ConsoleLevel");
					
					if(filter.get("LogfileSuffix") != null)
						logfileSuffix = (String)filter.get("LogfileSuffix");
					
					if(filter.get("LogToFile") != null)
						logToFile = (Boolean)filter.get("LogToFile");
					
				}// end if(filter != null)
				
				// Process the filters pattern.
				// Check for [name] if empty severe and don´t add a filter
				if(!filterName.isEmpty())
				{
					filterModel.setFilterName(filterName);
				}else
				{
					this.getLogger().severe("A filter is missing its name. FilterName must not be empty and is required for every filter.");
					addFilter = false;
				}
				
				// check for [filterType]
				if(!filterType.isEmpty())
				{
					/*
					 * Build regex according to [FilterType] and [ConsoleMessage]
					 */
					if(filterType.equalsIgnoreCase(FilterType.PARTIAL.toString()))
					{
						// find in pattern
						consoleMessage = "^.*" + Pattern.quote(consoleMessage) + ".*$";
						
					}else if((filterType.equalsIgnoreCase(FilterType.EXACT.toString())))
					{
						// pattern exactly
						consoleMessage = "^" + Pattern.quote(consoleMessage) + "$";
						
					}else if((filterType.equalsIgnoreCase(FilterType.REGEX.toString())))
					{
						// use as regex, if it compiles
						try
						{
							Pattern.compile(consoleMessage);
						}catch(PatternSyntaxException e)
						{
							this.getLogger().severe(String.format("Error in filter %s: ConsoleMessage %s is not a valid regular expression.", filterModel.getFilterName(), consoleMessage));
							addFilter = false;
						}
					}else if((filterType.equalsIgnoreCase(FilterType.LEVEL.toString())))
					{
						// Level only makes no sense, nothing in Regex here.
					}else
					{
						// flag that there is something of with the configured filter.
						this.getLogger().severe("FilterType is unrecognized. Please check it's spelling.");
						addFilter = false;
					}
					
					filterModel.setFilterType(filterType);
					// The message is now a regex. PARTIAL and EXACT quote the text, so "a.b" only
					// matches literally; EXACT "Done" becomes ^\QDone\E$. REGEX is stored
					// unchanged, and LEVEL ignores it.
					filterModel.setConsoleMessage(consoleMessage);
				}else
				{
					// filterType is empty
					this.getLogger().severe("FilterType is required but empty.");
					addFilter = false;
				}
				
				// check for [consoleLevel]
				if(!consoleLevel.isEmpty())
				{
					try
					{
						// Upper-casing lets "warning" match WARNING. Level.parse also accepts
						// numeric values.
						filterModel.setConsoleLevel(Level.parse(consoleLevel.toUpperCase()));
					}catch (IllegalArgumentException e)
					{
						// Logger Level Name was incorrect.
						this.getLogger().severe(String.format("Error in filter %s: ConsoleLevel %s is not a valid log level.", filterModel.getFilterName(), consoleLevel));
						addFilter = false;
					}
				}
				
				// add the basic information to the filter model
				filterModel.setLogfileSuffix(logfileSuffix);
				filterModel.setLogToFile(logToFile);
				
				////////
				// Finish this filter, add it to the list of filters.
				////////
				if(addFilter)
					_filterDataList.add(filterModel);
				else
					this.getLogger().severe("Filter was not added. One or more errors occured while processing a filter.");
			}// End Iterate over the list of filters in config
		}// end if config filter

		// set this filter in the servers loggerObject
		for(Plugin bukkitPlugin : Bukkit.getPluginManager().getPlugins())
			bukkitPlugin.getLogger().setFilter(new ConsoleFilter(_filterDataList));
		
		// setFilter replaces any filter already set on that logger.
		Logger.getLogger("Minecraft").setFilter(new ConsoleFilter(_filterDataList));
	}// end parseFilters()
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<FilterModel> getFilterModels()
	{
		return _filterDataList;
	}
}
