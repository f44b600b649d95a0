/*
 * Names the four FilterType values that parseConfig compares case-insensitively.
 */
package org.cylerex.Minecraft.Bukkit.BlockConsoleMessages.Enums;

public enum FilterType {
	EXACT, PARTIAL, REGEX, LEVEL
}
