/*
 * Drives the BlockConsoleMessages plug-in through the stub Server and checks what reaches the
 * console and its log files. Each test starts from a clean state and writes a configuration.yml
 * holding the given Filters list, or no file so the plug-in writes its default. It then loads and
 * enables the compiled plug-in. shows() logs one message with the "log" console command and
 * reports whether its text reached standard output, so false means a filter hid it. The tests
 * cover the default file, each FilterType, per-filter levels, log files, rejected entries and the
 * bcm command.
 */
package org.cylerex.Minecraft.Bukkit.BlockConsoleMessages;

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
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BcmMainTest {

	private static final String CANT_KEEP_UP = "Can't keep up! Did the system time change, or is the server overloaded?";

	private final File configurationFile = new File("plugins/BlockConsoleMessages/configuration.yml");

	private final ByteArrayOutputStream console = new ByteArrayOutputStream();

	private Server server;

	@BeforeEach
	void startServer() {
		// The file goes before its folder, as File.delete removes only an empty directory; with
		// both gone, enable(null) meets the missing-file case.
		configurationFile.delete();
		configurationFile.getParentFile().delete();
		new File("server_BCM.log").delete();
		new File("server_BCM_chat.log").delete();
		// Loggers are JVM-wide, so a filter an earlier test left on Minecraft would otherwise
		// still hide messages here.
		Logger.getLogger("Minecraft").setFilter(null);
		System.setOut(new PrintStream(console, true));
		server = new Server();
	}

	/** Writes the filters into the configuration file, unless null, then loads and enables the plug-in. */
	private void enable(String filters) throws IOException {
		if (filters != null) {
			configurationFile.getParentFile().mkdirs();
			// Each filters line is one YAML flow mapping in the Filters list, so callers pass
			// lines that start with "- ".
			Files.writeString(configurationFile.toPath(), "ConfigVersion: 0.3\nFilters:\n" + filters);
		}
		// ../classes is resolved against the working directory and must hold the compiled plug-in
		// with its plugin.yml; each call loads a new instance.
		server.enablePlugin(server.loadPlugin(new File("../classes")));
	}

	private boolean shows(String level, String message) {
		console.reset();
		server.dispatch("log Minecraft " + level + " " + message);
		return console.toString().contains(message);
	}

	@Test
	void enableWritesTheDefaultFileWhenMissingAndReadsAnExistingOne() throws IOException {
		enable(null);
		assertTrue(console.toString().contains("[INFO] Minecraft: BlockConsoleMessages: BlockConsoleMessages version 0.3 is enabled!"));
		assertTrue(configurationFile.exists());
		// The default configuration hides the server's full "Can't keep up!" warning.
		assertFalse(shows("WARNING", CANT_KEEP_UP));

		// Enabling again with an existing file replaces the default filters with this one, so the
		// warning shows once more.
		enable("- {FilterName: own, FilterType: EXACT, ConsoleMessage: Own}\n");
		assertFalse(shows("INFO", "Own"));
		assertTrue(shows("WARNING", CANT_KEEP_UP));
	}

	@Test
	void enableEndsWhenTheDefaultFileCannotBeWritten() throws IOException {
		// A plain file where the plugins/BlockConsoleMessages folder belongs makes writing the
		// default fail, and enabling must still finish.
		configurationFile.getParentFile().createNewFile();
		enable(null);
		assertTrue(console.toString().contains("BlockConsoleMessages version 0.3 is enabled!"));
	}

	@Test
	void filtersByTypeAndOnlyAtTheConfiguredLevel() throws IOException {
		// EXACT needs the whole message (Done hidden, Done! shown); the lower-case partial type is
		// accepted and takes a.b literally, so axb shows; REGEX hides fake IP 42 because IP \d+
		// occurs inside it; LEVEL severe hides any SEVERE record; ConsoleLevel WARNING limits
		// Quiet to WARNING records.
		enable("- {FilterName: exact, FilterType: EXACT, ConsoleMessage: Done}\n"
				+ "- {FilterName: partial, FilterType: partial, ConsoleMessage: a.b}\n"
				+ "- {FilterName: regex, FilterType: REGEX, ConsoleMessage: 'IP \\d+'}\n"
				+ "- {FilterName: level, FilterType: LEVEL, ConsoleLevel: severe}\n"
				+ "- {FilterName: at warning, FilterType: EXACT, ConsoleMessage: Quiet, ConsoleLevel: WARNING}\n");
		assertFalse(shows("INFO", "Done"));
		assertTrue(shows("INFO", "Done!"));
		assertFalse(shows("INFO", "x a.b y"));
		assertTrue(shows("INFO", "x axb y"));
		assertFalse(shows("INFO", "fake IP 42"));
		assertTrue(shows("INFO", "fake IP x"));
		assertFalse(shows("SEVERE", "anything"));
		assertFalse(shows("WARNING", "Quiet"));
		assertTrue(shows("INFO", "Quiet"));
	}

	@Test
	void appendsFilteredRecordsToTheirLogFile() throws IOException {
		// The empty LogfileSuffix writes to server_BCM.log and the suffix chat to
		// server_BCM_chat.log.
		enable("- {FilterName: joins, FilterType: PARTIAL, ConsoleMessage: joined, LogfileSuffix: , LogToFile: true}\n"
				+ "- {FilterName: chat, FilterType: PARTIAL, ConsoleMessage: said, LogfileSuffix: chat, LogToFile: true}\n");
		shows("INFO", "Alex joined");
		shows("INFO", "Alex said hi");
		assertTrue(Files.readString(Path.of("server_BCM.log")).contains("Filter \"joins\" filtered:"));
		assertTrue(Files.readString(Path.of("server_BCM_chat.log")).contains("[INFO] Alex said hi"));
	}

	@Test
	void warnsAboutInvalidEntriesAndKeepsTheValidOnes() throws IOException {
		enable("- {FilterType: EXACT, ConsoleMessage: Nameless}\n"
				+ "- {FilterName: no type, ConsoleMessage: Typeless}\n"
				+ "- {FilterName: bad type, FilterType: WORD, ConsoleMessage: Misspelt}\n"
				+ "- {FilterName: bad level, FilterType: EXACT, ConsoleMessage: Levelless, ConsoleLevel: LOUD}\n"
				+ "- {FilterName: bad regex, FilterType: REGEX, ConsoleMessage: 'IP [0-9'}\n"
				+ "- {FilterName: valid, FilterType: EXACT, ConsoleMessage: Valid}\n");
		// Read before any shows() call, since each call resets the console buffer.
		String warnings = console.toString();
		assertTrue(warnings.contains("[WARNING] Minecraft: BlockConsoleMessages: A filter lacks its name which is required."));
		assertTrue(warnings.contains("FilterType is required but empty."));
		assertTrue(warnings.contains("FilterType is unrecognized."));
		assertTrue(warnings.contains("ConsoleLevel LOUD is not a valid log level."));
		assertTrue(warnings.contains("ConsoleMessage IP [0-9 is not a valid regular expression."));
		// Rejected entries add no filter, so their messages still print while the valid one is
		// hidden.
		assertTrue(shows("INFO", "Nameless"));
		assertTrue(shows("INFO", "Typeless"));
		assertTrue(shows("INFO", "Misspelt"));
		assertTrue(shows("INFO", "Levelless"));
		assertFalse(shows("INFO", "Valid"));
	}

	@Test
	void reloadconfigReadsTheEditedFileAndOtherArgumentsPrintTheUsage() throws IOException {
		enable("- {FilterName: old, FilterType: EXACT, ConsoleMessage: Old}\n");
		Files.writeString(configurationFile.toPath(), "ConfigVersion: 0.3\nFilters:\n- {FilterName: new, FilterType: EXACT, ConsoleMessage: New}\n");
		// Mixed-case ReloadConfig is accepted; afterwards Old shows and New is hidden, so the
		// edited file was read.
		server.dispatch("bcm ReloadConfig");
		assertTrue(shows("INFO", "Old"));
		assertFalse(shows("INFO", "New"));

		console.reset();
		// Any other argument makes onCommand return false, and the stub then prints the plugin.yml
		// usage with <command> replaced by the typed name.
		server.dispatch("bcm reload");
		assertTrue(console.toString().contains("Usage: /bcm reloadconfig"));
	}

}
