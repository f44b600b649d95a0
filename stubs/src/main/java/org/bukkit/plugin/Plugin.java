// Stand-in for the Bukkit API, not the real one: only the members the plug-ins call.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    Logger getLogger();
}
