/*
 * Two jobs share this class. The static methods get and set stats in shared preferences, resolving
 * ZDetectionInternal's app context afresh on every call, so they begin working as soon as that
 * context is set and return defaults whenever it is null. Writes use apply, which makes the value
 * visible to later reads in this process at once and writes it to disk in the background. The
 * instance method answers whether a threat type is collected from the threat policy, and
 * formatDate builds log text from the device's date and time format settings.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The library's stat store: named values kept in the "zdetection_stats" preferences of the app
 * context that ZDetectionInternal holds. Without that context reads give their defaults and writes
 * are dropped. Also formats dates for the logs.
 */
public final class DateFormatter {
    private static final String PREFS = "zdetection_stats";

    private final Context context;

    private DateFormatter(Context context) {
        this.context = context;
    }

    /**
     * Not a singleton: every call builds a new instance around the given context, which only
     * getCollectStat uses.
     */
    public static DateFormatter getInstance(Context context) {
        return new DateFormatter(context);
    }

    /**
     * A threat type is collected unless the threat policy disables it.
     */
    public boolean getCollectStat(ThreatType threatType) {
        // Without a shared policy a fresh ThreatPolicy is built on this instance's context for
        // this one check.
        ThreatPolicy policy = ZDetectionInternal.getThreatPolicy();
        if (policy == null) {
            policy = new ThreatPolicy(context);
        }
        // The threat type's value is looked up in the disabled ids; an empty disabled list
        // collects every type.
        return !policy.getDisabledThreatIds().contains(threatType.getValue());
    }

    public static String formatDate(Context context, long time) {
        Date date = new Date(time);
        // Date part and time part follow the device's own format settings and are joined by a
        // single space.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    public static boolean getBooleanStat(String name, boolean defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(name, defaultValue);
    }

    public static float getFloatStat(String name, float defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getFloat(name, defaultValue);
    }

    public static long getLStat(String name) {
        SharedPreferences prefs = prefs();
        // Zero stands both for a stored 0 and for a stat never stored; callers cannot tell them
        // apart.
        return prefs == null ? 0L : prefs.getLong(name, 0L);
    }

    /**
     * Null when the stat was never stored.
     */
    public static String getStat(String name) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(name, null);
    }

    /**
     * A copy the caller may change, or null when the stat was never stored.
     */
    public static Set<String> getSetStat(String name) {
        SharedPreferences prefs = prefs();
        Set<String> set = prefs == null ? null : prefs.getStringSet(name, null);
        // SharedPreferences does not allow the returned set to be modified, so the caller gets its
        // own HashSet.
        return set == null ? null : new HashSet<String>(set);
    }

    public static void setStat(String name, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(name, value).apply();
        }
    }

    public static void setStat(String name, Set<String> value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // Stored as a copy, so changing the caller's set afterwards does not alter what was
            // written.
            prefs.edit().putStringSet(name, new HashSet<String>(value)).apply();
        }
    }

    public static void setBooleanStat(String name, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(name, value).apply();
        }
    }

    /**
     * Adds to the stored count; a stat never stored counts from 0.
     */
    public static synchronized void incStat(String name, long delta) {
        // The lock is the class monitor and is taken only by incStat, so concurrent increments add
        // up: a stored 3 with a delta of 2 becomes 5, and a missing stat with delta 2 becomes 2.
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(name, prefs.getLong(name, 0L) + delta).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = ZDetectionInternal.getAppContext();
        // Resolved on each call rather than cached, so a context set or cleared later takes effect
        // at once.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
