/*
 * Loads filter definitions from a YAML configuration, checks each one, and installs a
 * BcmConsoleFilter on the "Minecraft" logger to drop the messages they match. onEnable builds the
 * configuration path and calls parseConfig, and the ReloadConfig command calls parseConfig again.
 * parseConfig clears and refills one shared filter list. If no filter survives, it writes the
 * bundled default file and parses again. The print methods prefix every message with the plugin
 * name.
 */
package org.cylerex.Minecraft.Bukkit.BlockConsoleMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;
import org.cylerex.Minecraft.Bukkit.BlockConsoleMessages.Enums.FilterType;
import org.cylerex.Minecraft.Bukkit.BlockConsoleMessages.Filter.BcmConsoleFilter;

public class BcmMain extends JavaPlugin {

	private Configuration _config;

	private PluginDescriptionFile _pdf;

	/**
	 * The plugin writes to this logger and also installs its filter on it, so its own messages
	 * pass through the filter too.
	 */
	private Logger _logger = Logger.getLogger("Minecraft");

	/**
	 * The installed BcmConsoleFilter holds this same list instance, so the clear and add calls in
	 * parseConfig change what it sees right away.
	 */
	private ArrayList<BcmFilterData> _bcmFilterDataList = new ArrayList<BcmFilterData>();

	private String _configPath = "";

	private String _configConfigVersion = "";

	private String _consolePluginPrefix = "";

	private String _consoleDebugPrefix = "Debug: ";

	@Override
	public void onEnable() {

		// get plugin details
		_pdf = this.getDescription();
		_consolePluginPrefix = _pdf.getName() + ": ";

		// load config file
		_configPath = "./plugins/" + _pdf.getName() + "/configuration.yml";
		_config = new Configuration(new File(_configPath));
		parseConfig();

		printToConsole(_pdf.getName() + " version " + _pdf.getVersion() + " is enabled!");

	}

	@Override
	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		// Only "/bcm ReloadConfig" with exactly one argument is handled. Returning false in every
		// other case makes Bukkit show the command usage.
		if (command.getName().equalsIgnoreCase("Bcm")) {
			if (args.length == 1)
			{
				if (args[0].equalsIgnoreCase("ReloadConfig")) {
					parseConfig();
					return true;

				}

			}

		}

		return false;
	}

	/*
	 * Debug methods
	 */

	private void generateDebugMessages() {
		// Emits one record at each of INFO, WARNING and SEVERE through the logger the filter is
		// installed on.
		_logger.info("INFO: fake IP 203.0.113.234");
		_logger.warning("WARNING: fake IP 203.0.113.234");
		_logger.severe("SEVERE: fake IP 203.0.113.234");
	}

	/*
	 * Config file methods
	 */

	private void parseConfig() {

		_config.load();

		// drop filters from a previous load so a reload replaces them
		this._bcmFilterDataList.clear();

		// A missing key yields 0, which becomes "0.0". A value of 0.3 becomes "0.3", which is
		// compared as text against the plugin version.
		_configConfigVersion = Double.toString(_config.getDouble("ConfigVersion", 0));

		if (!_pdf.getVersion().equalsIgnoreCase(_configConfigVersion)) {

			convertConfigFile(_configConfigVersion, _pdf.getVersion());

		}

		List<Object> configFilters = _config.getList("Filters");

		if (configFilters != null) {

			for (Object object : configFilters) {

				LinkedHashMap<String, Object> linkedHashMap = null;

				String filterName = "";
				String filterType = "";
				String consoleMessage = "";
				String consoleLevel = "";
				String logfileSuffix = "";
				Boolean logToFile = false;

				BcmFilterData bcmFilterData = new BcmFilterData();

				Boolean addFilter = true;

				// If the entry is not a LinkedHashMap, the exception is swallowed and the map
				// stays null. All fields then stay empty, and the missing name rejects the entry.
				try {
					@SuppressWarnings("unchecked")
					LinkedHashMap<String, Object> castMap = (LinkedHashMap<String, Object>) object;
					linkedHashMap = castMap;
				} catch (Exception ex) {
				}

				if (linkedHashMap != null) {

					if (linkedHashMap.get("FilterName") != null) {
						filterName = (String) linkedHashMap.get("FilterName");
					}
					if (linkedHashMap.get("FilterType") != null) {
						filterType = (String) linkedHashMap.get("FilterType");
					}
					if (linkedHashMap.get("ConsoleMessage") != null) {
						consoleMessage = (String) linkedHashMap.get("ConsoleMessage");
					}
					if (linkedHashMap.get("ConsoleLevel") != null) {
						consoleLevel = (String) linkedHashMap.get("ConsoleLevel");
					}
					if (linkedHashMap.get("LogfileSuffix") != null) {
						logfileSuffix = (String) linkedHashMap.get("LogfileSuffix");
					}
					if (linkedHashMap.get("LogToFile") != null) {
						logToFile = (Boolean) linkedHashMap.get("LogToFile");
					}

				}

				// Every check runs even after an earlier failure, so each problem in an entry gets
				// its own warning.
				if (!filterName.isEmpty()) {
					bcmFilterData.setFilterName(filterName);
				} else {
					printToConsole(Level.WARNING, "A filter lacks its name which is required.");
					addFilter = false;
				}

				if (!filterType.isEmpty()) {

					if (filterType.equalsIgnoreCase(FilterType.PARTIAL.toString())) {
						// PARTIAL with "Hello" becomes ^.*\QHello\E.*$, so regex characters in the
						// text are matched literally.
						consoleMessage = ("^.*" + Pattern.quote(consoleMessage) + ".*$");
					} else if (filterType.equalsIgnoreCase(FilterType.EXACT.toString())) {
						// EXACT anchors at both ends, so "Hello" matches only a message that is
						// exactly Hello.
						consoleMessage = ("^" + Pattern.quote(consoleMessage) + "$");
					} else if (filterType.equalsIgnoreCase(FilterType.REGEX.toString())) {
						try {
							// The pattern is compiled only to validate it. The raw text is stored,
							// and BcmConsoleFilter compiles it again per record.
							Pattern.compile(consoleMessage);
						} catch (PatternSyntaxException ex) {
							printToConsole(Level.WARNING, "ConsoleMessage " + consoleMessage + " is not a valid regular expression.");
							addFilter = false;
						}
					} else if (!filterType.equalsIgnoreCase(FilterType.LEVEL.toString())) {
						printToConsole(Level.WARNING, "FilterType is unrecognized. Please check it's spelling.");
						addFilter = false;
					}

					// These are set even on a rejected entry, but a rejected entry is never added
					// to the list.
					bcmFilterData.setFilterType(filterType);
					bcmFilterData.setConsoleMessage(consoleMessage);

				} else {
					printToConsole(Level.WARNING, "FilterType is required but empty.");
					addFilter = false;
				}

				if (!consoleLevel.isEmpty()) {
					try {
						// Upper-casing lets "warning" parse as WARNING. Level.parse also accepts
						// integer values.
						bcmFilterData.setConsoleLevel(Level.parse(consoleLevel.toUpperCase()));
					} catch (IllegalArgumentException ex) {
						// The name may still be empty here if the entry lacked one.
						printToConsole(Level.WARNING, bcmFilterData.getFilterName() + ":");
						printToConsole(Level.WARNING, "ConsoleLevel " + consoleLevel + " is not a valid log level.");
						addFilter = false;
					}
				}

				bcmFilterData.setLogfileSuffix(logfileSuffix);

				bcmFilterData.setLogToFile(logToFile);

				// A rejected entry is skipped alone. Later entries are still processed.
				if (addFilter) {
					this._bcmFilterDataList.add(bcmFilterData);
				} else {
					printToConsole(Level.WARNING, "One or more errors happened while processing a filter.");
					printToConsole(Level.WARNING, "This filter will be ignored.");
				}

			}

		}

		// An empty list means there was no file or only invalid entries. In both cases the bundled
		// default is written and parsed again, unless writing it fails.
		if (this._bcmFilterDataList.size() == 0) {
			printToConsole("No configuration file found. Creating standard filters.");
			// The loaded configuration is saved to the path first, and createConfigurationFile
			// then overwrites it with the bundled defaults.
			_config.save();
			if (createConfigurationFile()) {
				// The re-parse reads the freshly written defaults and, if they yield filters,
				// installs the filter.
				parseConfig();
			}
		} else {
			// setFilter replaces any filter already on the logger, so each reload installs one new
			// BcmConsoleFilter.
			this._logger.setFilter(new BcmConsoleFilter(this._bcmFilterDataList, this));
		}

	}

	/**
	 * Copies the bundled default file to _configPath in 1024-byte chunks. It returns false on an
	 * IOException, so no re-parse follows.
	 */
	private Boolean createConfigurationFile() {

		try {
			InputStream inputStream = this.getClass()
			        .getResourceAsStream("/org/cylerex/Minecraft/Bukkit/BlockConsoleMessages/Resources/ConfigurationFile.yml");
			byte[] buf = new byte[1024];
			OutputStream outputStream = new FileOutputStream(_configPath);

			int len = 0;

			// read returns -1 at end of stream, which ends the loop.
			while ((len = inputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, len);
			}

			inputStream.close();
			outputStream.close();

			return true;

		} catch (IOException ex) {
			return false;
		}

	}

	private void convertConfigFile(String oldConfigVersion, String currentConfigVersion) {

		String oldConfigVersionSaved = "";

		// Each step moves an older version forward by one format, and the loop ends when the
		// version equals the current one. With "0.0", the first pass records it and the second
		// pass breaks, since no step changes it.
		while (!oldConfigVersion.equalsIgnoreCase(currentConfigVersion)) {

			if (oldConfigVersion.isEmpty()) {
				printToConsole("Converted the config file to v0.3 format.");
				oldConfigVersion = "0.3";

			}

			// stop once no step changed the version
			if (oldConfigVersionSaved.equalsIgnoreCase(oldConfigVersion)) {
				break;
			} else {
				oldConfigVersionSaved = oldConfigVersion;
			}

		}

	}

	/*
	 * Console methods
	 */

	public void printDebugToConsole(String message) {
		// Debug messages go out at INFO with both the plugin and debug prefixes.
		printToConsole(_consoleDebugPrefix + message);
	}

	public void printToConsole(Level level, String message) {
		_logger.log(level, _consolePluginPrefix + message);
	}

	public void printToConsole(String message) {
		printToConsole(Level.INFO, message);
	}

}
