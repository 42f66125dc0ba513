/*
 * A handle for stopping an app scan that is already running.
 */
package common;

/**
 * A running app scan.
 */
public interface ScanTask {
    void cancel();
}
