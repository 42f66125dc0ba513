/*
 * Forwards to Logger2: debug adds name/value pairs at debug level, and log passes a raw
 * android.util.Log priority.
 */
package common;

/**
 * Debug logging of the permission checker and the VPN settings; goes through {@link Logger2}.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void debug(String msg, Object... fields) {
        Logger2.debugFields(msg, fields);
    }

    public static void log(int priority, String msg) {
        Logger2.log(priority, msg);
    }
}
