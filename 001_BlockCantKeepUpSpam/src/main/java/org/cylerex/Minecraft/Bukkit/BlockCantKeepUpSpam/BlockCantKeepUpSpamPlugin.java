package org.cylerex.Minecraft.Bukkit.BlockCantKeepUpSpam;

import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class BlockCantKeepUpSpamPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        // "Minecraft" is the server's logger, where the "Can't keep up!" message is written.
        Logger.getLogger("Minecraft").setFilter(new CantKeepUpFilter());
    }

}
