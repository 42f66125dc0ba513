/*
 * Process-wide switches read by other code; they are plain mutable statics, not volatile.
 */
package common;

/**
 * Switches for the library's diagnostic output.
 */
public final class DebugFlags {
    /**
     * Leaves out the per-app lines of the quick malware scan.
     */
    public static boolean quiet = false;

    public static boolean debugEnabled = false;

    private DebugFlags() {
    }
}
