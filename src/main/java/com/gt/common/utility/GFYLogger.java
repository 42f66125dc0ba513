/*
 * Static wrappers over android.util.Log that use header as the log tag; the string constants are
 * shared tags. The abstract class with a private constructor cannot be instantiated.
 */
package com.gt.common.utility;

import android.util.Log;

public abstract class GFYLogger {
    public static final String CALL_RESULT = "CallResult";
    public static final String EXCEPTION = "Exception";
    public static final String CMS = "CMS";
    public static final String LOGIN = "Login";

    private GFYLogger() {
        super();
    }

    public static void debug(String header, String msg) {
        Log.d(header, msg);
    }

    public static void warn(String header, String msg) {
        Log.w(header, msg);
    }

    /**
     * A null message, such as getMessage() from an exception that has none, is logged as the text
     * exception.
     */
    public static void error(String header, String msg) {
        Log.e(header, msg == null ? "exception" : msg);
    }

    public static void error(String header, String msg, Throwable e) {
        Log.e(header, msg, e);
    }

    public static void info(String header, String msg) {
        Log.i(header, msg);
    }

    public static void verbose(String header, String msg) {
        Log.v(header, msg);
    }

}
