/*
 * Holds the shared executor in a public field; the constructor ignores its context, so executor is
 * null until assigned.
 */
package common;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * The library's shared thread pool; ZDetectionInternal creates the executor.
 */
public class ThreadPoolHolder {
    public ExecutorService executor;

    public ThreadPoolHolder(Context context) {
    }
}
