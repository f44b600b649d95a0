// Stand-in for the Bukkit API, not the real one: who sent a command.
package org.bukkit.command;

public interface CommandSender {
}
