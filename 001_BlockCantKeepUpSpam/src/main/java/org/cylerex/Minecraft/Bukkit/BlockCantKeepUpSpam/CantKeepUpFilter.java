/*
 * Java logging filter that drops records whose raw message exactly matches one fixed overload
 * warning.
 */
package org.cylerex.Minecraft.Bukkit.BlockCantKeepUpSpam;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class CantKeepUpFilter implements Filter {

    private String _cantKeepUpString = "Can't keep up! Did the system time change, or is the server overloaded?";


    @Override
    public boolean isLoggable(LogRecord logRecord) {
        // The match is exact and case-sensitive on the unformatted message; a null message is
        // kept.
        return !_cantKeepUpString.equals(logRecord.getMessage());
    }

}
