// Stand-in for the Bukkit server, not the real one: loads the plug-ins in plugins/, enables them,
// runs their tasks at each tick and reads console commands from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** The server's own console logger, held so that a filter set on it stays. */
    private final Logger logger = Logger.getLogger("Minecraft");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, JavaPlugin> commandOwners = new LinkedHashMap<>();
    private final Map<String, String> commandUsages = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CommandSender console = new CommandSender() {
    };
    private boolean running = true;

    /** Starts in the working directory, the server folder, with every plugins/*.jar in file-name order. */
    public static void main(String[] args) throws InterruptedException {
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                server.loadPlugin(jar);
            }
        }
        for (Plugin plugin : server.pluginManager.getPlugins()) {
            server.enablePlugin((JavaPlugin) plugin);
        }
        server.runConsole(System.in);
    }

    /** Prints one console line a record: its level, its logger's name and its message. */
    public Server() {
        Bukkit.setServer(this);
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Bukkit's console adds a time and lays records out differently; the tests match
                // this [LEVEL] logger: message form.
                System.out.println("[" + record.getLevel() + "] " + record.getLoggerName() + ": " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Loads a plug-in from a jar or a classes folder holding its plugin.yml. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) {
        try {
            // Bukkit loads plug-ins only from jar files; this stub also accepts a folder of
            // compiled classes.
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> yml;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                yml = new Yaml().load(in);
            }
            String name = String.valueOf(yml.get("name"));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main")))
                    .getDeclaredConstructor().newInstance();
            plugin.init(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))),
                    new File("plugins", name));
            Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yml.get("commands");
            if (commands != null) {
                commands.forEach((command, settings) -> {
                    commandOwners.put(command.toLowerCase(), plugin);
                    commandUsages.put(command.toLowerCase(), Objects.toString(settings == null ? null : settings.get("usage"), "/<command>"));
                });
            }
            pluginManager.addPlugin(plugin);
            return plugin;
        } catch (Exception e) {
            // Failure gives null and a SEVERE record here, while Bukkit's PluginManager.loadPlugin
            // throws an InvalidPluginException.
            logger.log(Level.SEVERE, "Could not load " + file, e);
            return null;
        }
    }

    /** Calls onEnable(), then sends a PluginEnableEvent to the registered listeners. */
    public void enablePlugin(JavaPlugin plugin) {
        PluginDescriptionFile description = plugin.getDescription();
        logger.info("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.onEnable();
            // The event is skipped when onEnable throws; Bukkit logs that error and still sends
            // PluginEnableEvent.
            pluginManager.callEvent(new PluginEnableEvent(plugin));
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error enabling " + description.getName(), e);
        }
    }

    /** Queues a task for the next tick. */
    public void runTask(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued before this tick. */
    public void tick() {
        for (int count = tasks.size(); count > 0; count--) {
            tasks.poll().run();
        }
    }

    /**
     * Runs one console line: a command that a plugin.yml declares, "log <logger> <LEVEL> <message...>"
     * or "stop".
     */
    public void dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        String name = words[0].toLowerCase();
        try {
            JavaPlugin owner = commandOwners.get(name);
            if (owner != null) {
                if (!owner.onCommand(console, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length))) {
                    // Bukkit sends the usage text to the command's sender; here it is logged on
                    // the Minecraft logger with a Usage: prefix.
                    logger.info("Usage: " + commandUsages.get(name).replace("<command>", words[0]));
                }
            } else if (name.equals("log") && words.length > 3) {
                Logger.getLogger(words[1]).log(Level.parse(words[2]), line.trim().split("\\s+", 4)[3]);
            } else if (name.equals("stop")) {
                running = false;
            } else if (!name.isEmpty()) {
                logger.info("Unknown command. Commands: stop, log <logger> <LEVEL> <message...>, "
                        + String.join(", ", commandOwners.keySet()));
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error in command: " + line, e);
        }
    }

    /** Ticks about 20 times a second, running each console line at the next tick, until stop or end of input. */
    private void runConsole(InputStream input) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(input))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Console input failed", e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (running) {
            Thread.sleep(50);
            tick();
            String line;
            while (running && (line = lines.poll()) != null) {
                dispatch(line);
            }
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            logger.info("Disabling " + ((JavaPlugin) plugin).getDescription().getName());
            ((JavaPlugin) plugin).onDisable();
        }
    }
}
