/*
 * Keeps the console filter on plugins enabled later: each enable event hands the new plugin to a
 * task that installs the filter on that plugin's logger.
 */
package org.cylerex.Minecraft.Bukkit.ConsoleFilter.Listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.cylerex.Minecraft.Bukkit.ConsoleFilter.ConsoleFilterPlugin;
import org.cylerex.Minecraft.Bukkit.ConsoleFilter.Tasks.SetFilterTask;

public class PluginEnableListener
implements Listener
{
	private final ConsoleFilterPlugin _plugin;
	
	public PluginEnableListener(ConsoleFilterPlugin plugin)
	{
		_plugin = plugin;
		// The listener registers itself here, so creating the object is enough and the caller
		// keeps no reference.
		_plugin.getServer().getPluginManager().registerEvents(this, _plugin);
	}
	
	@SuppressWarnings("unused")
	@EventHandler
	public void onPluginEnable(PluginEnableEvent event)
	{
		// Set the global filter on this event task.

		new SetFilterTask(_plugin, event.getPlugin()).runTask(_plugin);
	}
}
