/*
 * Acts as a java.util.logging Filter that suppresses log records matched by the configured filters
 * and can append each suppressed record to a log file. isLoggable checks the filters in list
 * order, and the first match suppresses the record and stops the search. LEVEL filters match on
 * the record level alone. All other types search the message with the stored pattern.
 */
package org.cylerex.Minecraft.Bukkit.BlockConsoleMessages.Filter;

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

import org.cylerex.Minecraft.Bukkit.BlockConsoleMessages.BcmFilterData;
import org.cylerex.Minecraft.Bukkit.BlockConsoleMessages.BcmMain;
import org.cylerex.Minecraft.Bukkit.BlockConsoleMessages.Enums.FilterType;

public class BcmConsoleFilter implements Filter {

	/**
	 * The pattern turns the record time into a prefix such as "05 Mar 2021 14:02:09: ".
	 */
	private Format _dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss: ");

	private ArrayList<BcmFilterData> _bcmFilterDataList;

	@SuppressWarnings("unused")
	private BcmMain _plugin;

	/**
	 * Entries are written to server_BCM.log, or to server_BCM_<suffix>.log when a suffix is set,
	 * relative to the working directory.
	 */
	private String _basicLogfileName = "server_BCM";

	public BcmConsoleFilter(ArrayList<BcmFilterData> bcmFilterDataList, BcmMain plugin) {

		this._bcmFilterDataList = bcmFilterDataList;
		this._plugin = plugin;

	}

	@Override
	public boolean isLoggable(LogRecord logRecord) {

		for (BcmFilterData bcmFilterData : this._bcmFilterDataList) {

			// A filter with no ConsoleLevel is tried at every level. Otherwise the record level
			// must be equal.
			if (bcmFilterData.getConsoleLevel() == null || bcmFilterData.getConsoleLevel().equals(logRecord.getLevel())) {

				if (bcmFilterData.getFilterType().equalsIgnoreCase(FilterType.LEVEL.toString())) {

					// A LEVEL filter with no ConsoleLevel never gets past this check, because a
					// record level is never null.
					if (logRecord.getLevel().equals(bcmFilterData.getConsoleLevel())) {

						if (bcmFilterData.LogToFile()) {
							logToFile(logRecord, bcmFilterData);
						}

						return false;

					}
				} else {

					// The pattern is compiled for every record and every filter that reaches this
					// point.
					Pattern pattern = Pattern.compile(bcmFilterData.getConsoleMessage());
					Matcher matcher = pattern.matcher(logRecord.getMessage());

					// find searches anywhere in the message, so only the anchors added in
					// parseConfig make EXACT exact. A REGEX of "Hello" also matches "Say Hello
					// there".
					if (matcher.find()) {

						if (bcmFilterData.LogToFile()) {
							logToFile(logRecord, bcmFilterData);
						}

						return false;
					}

				}

			}

		}

		// No filter matched, so the record is passed on.
		return true;

	}

	/**
	 * Being synchronized on this filter serializes both the file appends and the use of the shared
	 * SimpleDateFormat.
	 */
	private synchronized void logToFile(LogRecord logRecord, BcmFilterData bcmFilterData) {

		String logfileName = this._basicLogfileName;
		String logPrefix = _dateFormat.format(logRecord.getMillis());

		if (!bcmFilterData.getLogfileSuffix().isEmpty()) {
			logfileName += "_" + bcmFilterData.getLogfileSuffix();
		}

		try {
			// The true argument opens the file in append mode. On an IOException the entry is
			// lost, but the record is still suppressed.
			FileWriter fstream = new FileWriter(logfileName + ".log", true);

			BufferedWriter out = new BufferedWriter(fstream);

			out.write(logPrefix + " Filter \"" + bcmFilterData.getFilterName() + "\" filtered:");
			out.newLine();
			out.write(logPrefix + " [" + logRecord.getLevel().toString() + "] " + logRecord.getMessage());
			out.newLine();
			out.newLine();

			out.flush();
			out.close();

		} catch (IOException ex) {}

	}

}
