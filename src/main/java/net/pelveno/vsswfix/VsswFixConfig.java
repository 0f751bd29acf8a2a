package net.pelveno.vsswfix;

/**
 * Settings of the mod.
 */
public class VsswFixConfig {
    // Turned on with the JVM option -Dvsswfix.debug=true
    public static boolean DEBUG_LOGGING = Boolean.getBoolean("vsswfix.debug");
}
