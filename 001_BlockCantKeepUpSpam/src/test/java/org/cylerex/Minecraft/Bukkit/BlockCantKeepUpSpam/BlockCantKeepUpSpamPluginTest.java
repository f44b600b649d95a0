/*
 * Checks through the stub server's console that the plug-in hides the full "Can't keep up!"
 * warning on the Minecraft logger but lets a shorter warning with the same start through.
 */
package org.cylerex.Minecraft.Bukkit.BlockCantKeepUpSpam;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class BlockCantKeepUpSpamPluginTest {

    @Test
    void hidesOnlyTheExactCantKeepUpMessage() {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        Server server = new Server();
        server.enablePlugin(server.loadPlugin(new File("../classes")));

        server.dispatch("log Minecraft WARNING Can't keep up! Did the system time change, or is the server overloaded?");
        server.dispatch("log Minecraft WARNING Can't keep up!");

        assertFalse(console.toString().contains("overloaded"));
        // The shorter warning still prints, in the stub's [LEVEL] logger: message form, so the
        // filter must compare the whole message rather than its start.
        assertTrue(console.toString().contains("[WARNING] Minecraft: Can't keep up!"));
    }

}
