/*
 * Reads DEVELOPMENT_SETTINGS_ENABLED from global settings; a missing setting counts as 0, and only
 * 1 means enabled.
 */
package core;

import android.content.Context;
import android.provider.Settings;

/**
 * Developer options, from the device settings.
 */
public class DeveloperModeCheck {
    public static boolean isEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }
}
