// Stand-in for the Bukkit API, not the real one: sent after a plug-in's onEnable.
package org.bukkit.event.server;

import org.bukkit.plugin.Plugin;

public class PluginEnableEvent {

    private final Plugin plugin;

    public PluginEnableEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
