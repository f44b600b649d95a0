/*
 * Holds one parsed filter entry, built by the plugin's config parsing and read by the console
 * filter for each log record.
 */
package org.cylerex.Minecraft.Bukkit.ConsoleFilter.Models;

import java.util.logging.Level;

public class FilterModel
{
	private String _filterName = "";
	private String _filterType = "";
	/**
	 * Null when no level was configured; the console filter then applies this entry to records of
	 * any level.
	 */
	private Level _consoleLevel;
	/**
	 * For PARTIAL and EXACT entries the parser stores a built regex here, not the raw configured
	 * text.
	 */
	private String _consoleMessage = "";
	private Boolean _logToFile = false;
	/**
	 * When empty, matched records are written to the base log file with no suffix appended.
	 */
	private String _logfileSuffix = "";
	
	public String getFilterName() {return _filterName;}
	public void setFilterName(String filterName) {_filterName = filterName;}
	
	public String getFilterType() {return _filterType;}
	public void setFilterType(String filterType) {_filterType = filterType;}
	
	public Level getConsoleLevel() {return _consoleLevel;}
	public void setConsoleLevel(Level consoleLevel) {_consoleLevel = consoleLevel;}
	
	public String getLogfileSuffix() {return _logfileSuffix;}
	public void setLogfileSuffix(String logfileSuffix) {_logfileSuffix = logfileSuffix;}
	
	public String getConsoleMessage() {return _consoleMessage;}
	public void setConsoleMessage(String consoleMessage) {_consoleMessage = consoleMessage;}
	
	public Boolean LogToFile() {return _logToFile;}
	public void setLogToFile(Boolean logToFile) {_logToFile = logToFile;}
}
