// Stand-in for the Bukkit API, not the real one: a task for the server's main thread.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    /** Runs this task on the server's main thread at the next tick. */
    public void runTask(Plugin plugin) {
        Bukkit.getServer().runTask(this);
    }
}
