/*
 * Installs a new console filter on one plugin's logger, built from the main plugin's list of
 * filter models.
 */
package org.cylerex.Minecraft.Bukkit.ConsoleFilter.Tasks;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.cylerex.Minecraft.Bukkit.ConsoleFilter.ConsoleFilterPlugin;
import org.cylerex.Minecraft.Bukkit.ConsoleFilter.Filter.ConsoleFilter;

public class SetFilterTask
extends BukkitRunnable
{
	private final ConsoleFilterPlugin _plugin;
	private final Plugin _loadedPlugin;
	
	public SetFilterTask(ConsoleFilterPlugin plugin, Plugin loadedPlugin)
	{
		_plugin = plugin;
		_loadedPlugin = loadedPlugin;
	}
	
	@Override
	public void run()
	{
		// getFilterModels returns the plugin's own list, not a copy, and setFilter replaces any
		// filter the logger had before.
		_loadedPlugin.getLogger().setFilter(new ConsoleFilter(_plugin.getFilterModels()));
	}
}
