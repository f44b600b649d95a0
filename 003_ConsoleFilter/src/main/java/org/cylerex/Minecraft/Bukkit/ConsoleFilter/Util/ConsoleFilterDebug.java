/*
 * Holds one constant debug flag, fixed at compile time.
 */
package org.cylerex.Minecraft.Bukkit.ConsoleFilter.Util;

public class ConsoleFilterDebug
{
	/**
	 * As a compile-time constant it is inlined, so callers need recompiling after changes.
	 */
	public final static boolean DEBUG=false;
}
