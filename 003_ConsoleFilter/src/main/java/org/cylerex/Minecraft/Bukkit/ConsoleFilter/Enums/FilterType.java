/*
 * Lists the filter kinds; config values are matched against these names ignoring case.
 */
package org.cylerex.Minecraft.Bukkit.ConsoleFilter.Enums;

public enum FilterType
{
	EXACT,
	PARTIAL,
	REGEX,
	LEVEL
}
