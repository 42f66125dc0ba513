/*
 * Lets a caller follow an asynchronous scan through start, error and completion.
 */
package common;

/**
 * Progress of an asynchronous app scan.
 */
public interface AsyncScanCallback {
    void onScanStarted();

    void onScanError(Exception ex);

    void onScanComplete();
}
