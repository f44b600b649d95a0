/*
 * Drives the ConsoleFilter plug-in through the stub Server and checks which logged messages reach
 * standard output and what lands in its log files. Each test clears config.yml, old log files and
 * the filter on the ConsoleFilter logger. It then writes the given Filters list, if any, and
 * enables the compiled plug-in from ../classes. shows() logs one message on a named logger through
 * the "log" command and returns whether it was printed. Besides the filter types, the tests expect
 * every loaded plug-in's logger to be filtered, only the first matching filter to log a record,
 * and a later plug-in to be covered from the next tick.
 */
package org.cylerex.Minecraft.Bukkit.ConsoleFilter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConsoleFilterPluginTest
{
	private static final String CANT_KEEP_UP = "Can't keep up! Did the system time change, or is the server overloaded?";
	
	private final File configFile = new File("plugins/ConsoleFilter/config.yml");
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private Server server;
	
	/** A plug-in loaded after ConsoleFilter is enabled. */
	public static class LatePlugin extends JavaPlugin {}
	
	@BeforeEach
	void startServer()
	{
		configFile.delete();
		new File("server_ConsoleFilter.log").delete();
		new File("server_ConsoleFilter_first.log").delete();
		// Loggers are JVM-wide, so a filter left by an earlier test would otherwise persist on
		// this one.
		Logger.getLogger("ConsoleFilter").setFilter(null);
		System.setOut(new PrintStream(console, true));
		server = new Server();
	}
	
	/** Writes the filters into config.yml, unless null, then loads and enables the plug-in. */
	private void enable(String filters) throws IOException
	{
		if(filters != null)
		{
			configFile.getParentFile().mkdirs();
			// Here the file holds just the Filters list, with no ConfigVersion line.
			Files.writeString(configFile.toPath(), "Filters:\n" + filters);
		}
		server.enablePlugin(server.loadPlugin(new File("../classes")));
	}
	
	private boolean shows(String logger, String level, String message)
	{
		console.reset();
		server.dispatch("log " + logger + " " + level + " " + message);
		return console.toString().contains(message);
	}
	
	@Test
	void enableSavesTheDefaultConfigAndFiltersEveryLoadedLogger() throws IOException
	{
		enable(null);
		assertTrue(configFile.exists());
		// The default config hides the warning on the server's Minecraft logger and also on the
		// plug-in's own ConsoleFilter logger.
		assertFalse(shows("Minecraft", "WARNING", CANT_KEEP_UP));
		assertFalse(shows("ConsoleFilter", "WARNING", CANT_KEEP_UP));
		
		enable("- {FilterName: own, FilterType: EXACT, ConsoleMessage: Own}\n");
		assertFalse(shows("Minecraft", "INFO", "Own"));
		assertTrue(shows("Minecraft", "WARNING", CANT_KEEP_UP));
	}
	
	@Test
	void filtersByTypeAndOnlyAtTheConfiguredLevel() throws IOException
	{
		// Same cases as the BlockConsoleMessages test: whole-message EXACT, a lower-case partial
		// type matching a.b literally, REGEX found inside a message, LEVEL for SEVERE and EXACT
		// limited to WARNING.
		enable("- {FilterName: exact, FilterType: EXACT, ConsoleMessage: Done}\n"
				+ "- {FilterName: partial, FilterType: partial, ConsoleMessage: a.b}\n"
				+ "- {FilterName: regex, FilterType: REGEX, ConsoleMessage: 'IP \\d+'}\n"
				+ "- {FilterName: level, FilterType: LEVEL, ConsoleLevel: severe}\n"
				+ "- {FilterName: at warning, FilterType: EXACT, ConsoleMessage: Quiet, ConsoleLevel: WARNING}\n");
		assertFalse(shows("Minecraft", "INFO", "Done"));
		assertTrue(shows("Minecraft", "INFO", "Done!"));
		assertFalse(shows("Minecraft", "INFO", "x a.b y"));
		assertTrue(shows("Minecraft", "INFO", "x axb y"));
		assertFalse(shows("Minecraft", "INFO", "fake IP 42"));
		assertTrue(shows("Minecraft", "INFO", "fake IP x"));
		assertFalse(shows("Minecraft", "SEVERE", "anything"));
		assertFalse(shows("Minecraft", "WARNING", "Quiet"));
		assertTrue(shows("Minecraft", "INFO", "Quiet"));
	}
	
	@Test
	void theFirstMatchingFilterLogsToItsFile() throws IOException
	{
		// "Alex joined" matches both filters but must be written only by the first, to
		// server_ConsoleFilter_first.log; "Sam joined" matches only the second, whose empty suffix
		// gives server_ConsoleFilter.log.
		enable("- {FilterName: first, FilterType: PARTIAL, ConsoleMessage: Alex, LogfileSuffix: first, LogToFile: true}\n"
				+ "- {FilterName: second, FilterType: PARTIAL, ConsoleMessage: joined, LogfileSuffix: , LogToFile: true}\n");
		shows("Minecraft", "INFO", "Alex joined");
		shows("Minecraft", "INFO", "Sam joined");
		assertTrue(Files.readString(Path.of("server_ConsoleFilter_first.log")).contains("Filter \"first\" filtered: [INFO] Alex joined"));
		assertFalse(Files.readString(Path.of("server_ConsoleFilter.log")).contains("Alex"));
		assertTrue(Files.readString(Path.of("server_ConsoleFilter.log")).contains("[INFO] Sam joined"));
	}
	
	@Test
	void filtersAPluginEnabledLaterFromTheNextTick() throws IOException
	{
		enable(null);
		File late = new File("late/plugin.yml");
		late.getParentFile().mkdirs();
		// The stub reads name, version and main from this file and finds LatePlugin through its
		// loader's parent, which already sees the test classes.
		Files.writeString(late.toPath(), "name: Late\nversion: 1\nmain: " + LatePlugin.class.getName() + "\n");
		server.enablePlugin(server.loadPlugin(late.getParentFile()));
		// Late was enabled after ConsoleFilter, so within the same tick its logger is still
		// unfiltered.
		assertTrue(shows("Late", "WARNING", CANT_KEEP_UP));
		// Runs the tasks queued while Late was enabled; afterwards its logger must hide the
		// warning.
		server.tick();
		assertFalse(shows("Late", "WARNING", CANT_KEEP_UP));
	}
	
	@Test
	void logsInvalidEntriesAsSevereAndKeepsTheValidOnes() throws IOException
	{
		// "- just text" is a list entry that is not a mapping; the other bad entries mirror the
		// BlockConsoleMessages cases.
		enable("- just text\n"
				+ "- {FilterType: EXACT, ConsoleMessage: Nameless}\n"
				+ "- {FilterName: no type, ConsoleMessage: Typeless}\n"
				+ "- {FilterName: bad type, FilterType: WORD, ConsoleMessage: Misspelt}\n"
				+ "- {FilterName: bad level, FilterType: EXACT, ConsoleMessage: Levelless, ConsoleLevel: LOUD}\n"
				+ "- {FilterName: bad regex, FilterType: REGEX, ConsoleMessage: 'IP [0-9'}\n"
				+ "- {FilterName: valid, FilterType: EXACT, ConsoleMessage: Valid}\n");
		String log = console.toString();
		assertTrue(log.contains("of the filter: just text"));
		// Problems are reported as SEVERE records on the ConsoleFilter logger, and later messages
		// name the filter in error.
		assertTrue(log.contains("[SEVERE] ConsoleFilter: A filter is missing its name."));
		assertTrue(log.contains("FilterType is required but empty."));
		assertTrue(log.contains("FilterType is unrecognized."));
		assertTrue(log.contains("Error in filter bad level: ConsoleLevel LOUD is not a valid log level."));
		assertTrue(log.contains("Error in filter bad regex: ConsoleMessage IP [0-9 is not a valid regular expression."));
		// Rejected entries add no filter, so their messages still print while the valid one is
		// hidden.
		assertTrue(shows("Minecraft", "INFO", "Nameless"));
		assertTrue(shows("Minecraft", "INFO", "Typeless"));
		assertTrue(shows("Minecraft", "INFO", "Misspelt"));
		assertTrue(shows("Minecraft", "INFO", "Levelless"));
		assertFalse(shows("Minecraft", "INFO", "Valid"));
	}
}
