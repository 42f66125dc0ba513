/*
 * Two logging paths: instances write events to android.util.Log, tagged with the package name read
 * at construction, while the static log forwards to Logger2.log unchanged.
 */
package core;

import android.content.Context;
import android.util.Log;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;

import common.Logger2;

/**
 * The detection event log, written to android.util.Log under the app's package name, and the
 * static log of the threat classifiers.
 */
public class Logger {
    private final String tag;

    public Logger(Context context) {
        this.tag = context.getPackageName();
    }

    public void logEvent(ZLogLevel level, String event) {
        // Only WARNING maps to Log.WARN; every other level is written at DEBUG.
        Log.println(level == ZLogLevel.WARNING ? Log.WARN : Log.DEBUG, tag, event);
    }

    public static void log(int priority, String msg, Object... fields) {
        Logger2.log(priority, msg, fields);
    }
}
