/*
 * Sends each message passed to log to the SLF4J logger named vsswfix at info level.
 */
package net.pelveno.vsswfix;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry class of the mod.
 */
public class VsswPerfFix {
    private static final Logger LOGGER = LoggerFactory.getLogger("vsswfix");

    public static void log(String message) {
        LOGGER.info(message);
    }
}
