package org.cylerex.Minecraft.Bukkit.ConsoleFilter.Filter;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cylerex.Minecraft.Bukkit.ConsoleFilter.Enums.FilterType;
import org.cylerex.Minecraft.Bukkit.ConsoleFilter.Models.FilterModel;

/**
 * A record is blocked by the first filter, in list order, that matches it. Only that filter
 * decides whether the record is also written to a file.
 */
public class ConsoleFilter
implements Filter
{
	/*
	 * Member Variables
	 */
	private Format _dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss: ");
	private ArrayList<FilterModel> _filterModels;
	/**
	 * The path is relative to the working directory: server_ConsoleFilter.log, or
	 * server_ConsoleFilter_<suffix>.log.
	 */
	private String _basicLogfileName = "server_ConsoleFilter";
	
	/*
	 * Constructor
	 */
	public ConsoleFilter(ArrayList<FilterModel> filterModels)
	{
		// store the filter data.
		_filterModels = filterModels;
	}
	
	/*
	 * isLoggable()
	 * called by logging system upon issuing a log.
	 * Called for every log.
	 */
	@Override
	public boolean isLoggable(LogRecord logRecord)
	{
		// true, if not specified otherwise to block this record.
		boolean isLoggable = true;
		
		/////
		// Filter as configured in the config.
		/////
		for(FilterModel currentFilter : _filterModels)
		{
			//// Look for the loglevel of this [LogRecord] to match the filter.
			// if [ConsoleLevel] is defined in the filter AND it does not match the one of the incoming log
			if(currentFilter.getConsoleLevel() != null && !currentFilter.getConsoleLevel().equals(logRecord.getLevel()))
				continue;// skip this filter.
			////
			
			//// Check if this log is filtered.
			// if we have [LogLevel] we check this.
			if(currentFilter.getFilterType().equalsIgnoreCase(FilterType.LEVEL.toString()))
			{
				// check if its the same level
				if(logRecord.getLevel().equals(currentFilter.getConsoleLevel()))
				{
					// A LEVEL filter without a ConsoleLevel compares against null here, so it
					// never blocks anything.
					isLoggable = false;
					
					if(currentFilter.LogToFile())
						logToFile(logRecord, currentFilter);
					
					break;// stop filtering, this will be blocked
				}
				
			}else// we have [ConsoleMessage]
			{
				// does it match?
				Pattern pattern = Pattern.compile(currentFilter.getConsoleMessage());
				// find() lets an unanchored REGEX match anywhere in the message. getMessage() is
				// the raw message, with no parameters substituted.
				Matcher matcher = pattern.matcher(logRecord.getMessage());
				
				// if so don´t log it.
				if(matcher.find())
				{
					isLoggable = false;
					
					if(currentFilter.LogToFile())
						logToFile(logRecord, currentFilter);
					
					break;// stop filtering, this will be blocked
				}
			}
		}// done iterating over filters.
		
		return isLoggable;
	}
	
	private synchronized void logToFile(LogRecord logRecord, FilterModel filterModel)
	{
		// basic name and logPrefix
		String filePath = _basicLogfileName;
		// The prefix is day, abbreviated month, year and time, ending in ": ".
		String logPrefix = _dateFormat.format(logRecord.getMillis());
		
		// if there is a logfileSuffix defined in filter.
		if(!filterModel.getLogfileSuffix().isEmpty())
			filePath += "_" + filterModel.getLogfileSuffix();
		
		try
		{
			// true appends. The file is reopened for every filtered record.
			FileWriter fileStream = new FileWriter(filePath + ".log", true);
			BufferedWriter out = new BufferedWriter(fileStream);
			
			// write this log into the logFile
			out.write(logPrefix + " Filter \"" + filterModel.getFilterName() + "\" filtered: [" + logRecord.getLevel().toString() + "] " + logRecord.getMessage());
			out.newLine();
			
			out.flush();
			out.close();
		}catch (IOException e){}
	}// end logToFile
}
