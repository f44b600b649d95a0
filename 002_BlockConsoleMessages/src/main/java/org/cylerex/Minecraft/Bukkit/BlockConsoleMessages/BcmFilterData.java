/*
 * Holds one parsed filter entry: its name, its type, the pattern text to match, an optional log
 * level, and whether and under which file suffix matched records are copied to a file. BcmMain
 * fills one instance per valid configuration entry, and BcmConsoleFilter reads them for every log
 * record.
 */
package org.cylerex.Minecraft.Bukkit.BlockConsoleMessages;

import java.util.logging.Level;

public class BcmFilterData {

	private String _filterName = "";
	private String _filterType = "";
	/**
	 * Null means the filter applies at any level.
	 */
	private Level _consoleLevel;
	/**
	 * For EXACT and PARTIAL filters, parseConfig stores an anchored, quoted regex here rather than
	 * the raw configured text.
	 */
	private String _consoleMessage = "";
	private Boolean _logToFile = false;
	private String _logfileSuffix = "";

	public String getFilterName() {
		return _filterName;
	}

	public void setFilterName(String filterName) {
		_filterName = filterName;
	}

	public String getFilterType() {
		return _filterType;
	}

	public void setFilterType(String filterType) {
		_filterType = filterType;
	}

	public Level getConsoleLevel() {
		return _consoleLevel;
	}

	public void setConsoleLevel(Level consoleLevel) {
		_consoleLevel = consoleLevel;
	}

	public String getLogfileSuffix() {
		return _logfileSuffix;
	}

	public void setLogfileSuffix(String logfileSuffix) {
		_logfileSuffix = logfileSuffix;
	}

	public String getConsoleMessage() {
		return _consoleMessage;
	}

	public void setConsoleMessage(String consoleMessage) {
		_consoleMessage = consoleMessage;
	}

	public Boolean LogToFile() {
		return _logToFile;
	}

	public void setLogToFile(Boolean logToFile) {
		_logToFile = logToFile;
	}

}
