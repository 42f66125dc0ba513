/*
 * Lists feature flags and can switch all of them off in shared preferences.
 */
package com.prinevia.zdetection;

import android.content.SharedPreferences;

public final class SupportedFeatures {

    public enum FEATURE {
        VULNERABLE_OS,
        COMBINED_WHITE_BLACKLIST,
        VULNERABLE_BLUEBORNE,
        FILTER_SCAN,
        CONSOLIDATED_MITIGATIONS,
    }

    /**
     * Writes false under each constant's name; the caller must still commit or apply the editor
     * for the values to persist.
     */
    public static void disableAllFeatures(SharedPreferences.Editor edit) {
        FEATURE[] features = FEATURE.values();
        for (FEATURE f : features) {
            edit.putBoolean(f.toString(), false);
        }
    }
}
