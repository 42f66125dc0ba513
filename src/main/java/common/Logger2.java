/*
 * Offers several names per log level, all with the same effect at that level. d, debug and
 * taggedDebug write at debug; e, error and taggedError at error; w and warn at warn; info, the
 * log(String) form, logSimple and logTagged at info. Only the forms that take a tag choose it; the
 * priority-based log methods and debugFields always use the default tag. withFields is the only
 * method that builds message text, and only the field-taking methods use it.
 */
package common;

import android.util.Log;

/**
 * Static logging front end of the detection library. Every call goes to android.util.Log; calls
 * without a tag use {@link #TAG}.
 */
public final class Logger2 {
    private static final String TAG = "ZDetection";

    private Logger2() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(int priority, String msg) {
        // priority is an android.util.Log level such as Log.DEBUG or Log.ERROR.
        Log.println(priority, TAG, msg);
    }

    /**
     * The fields are name/value pairs appended to the message as " name=value"; an odd last field
     * is appended on its own.
     */
    public static void log(int priority, String msg, Object... fields) {
        Log.println(priority, TAG, withFields(msg, fields));
    }

    public static void debugFields(String msg, Object... fields) {
        Log.d(TAG, withFields(msg, fields));
    }

    public static void logSimple(String msg) {
        Log.i(TAG, msg);
    }

    public static void logTagged(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void taggedDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void taggedError(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static String withFields(String msg, Object... fields) {
        // With no fields the message is returned as it is, without a copy.
        if (fields == null || fields.length == 0) {
            return msg;
        }
        StringBuilder sb = new StringBuilder(msg);
        int i = 0;
        // Appends one pair while at least two fields remain: the message "msg" with fields ("a",
        // 1, "b") gives "msg a=1 b", and a null field prints as "null".
        for (; i + 1 < fields.length; i += 2) {
            sb.append(' ').append(fields[i]).append('=').append(fields[i + 1]);
        }
        if (i < fields.length) {
            sb.append(' ').append(fields[i]);
        }
        return sb.toString();
    }
}
