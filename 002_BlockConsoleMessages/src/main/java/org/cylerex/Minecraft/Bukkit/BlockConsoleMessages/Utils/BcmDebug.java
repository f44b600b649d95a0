package org.cylerex.Minecraft.Bukkit.BlockConsoleMessages.Utils;

/**
 * This is a small, internal class to quickly turn debugging on and off.
 * 
 */
public class BcmDebug {
	/**
	 * Use this flag to switch all (optional) debugging output on and off.
	 * 
	 * When set to {@code false} the compiler will not generate code for
	 * debugging routines.
	 * 
	 */
	public final static boolean DEBUG = false;
}
