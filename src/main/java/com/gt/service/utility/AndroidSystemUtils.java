/*
 * Reads two device settings through the content resolver, choosing the settings table and key by
 * SDK level. Each check logs and swallows any exception and returns a fallback value instead of
 * throwing.
 */
package com.gt.service.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.gt.common.utility.GFYLogger;

public interface AndroidSystemUtils {

    /**
     * Three states let a caller tell an unreadable or unknown setting apart from one that is
     * switched off.
     */
    enum SettingCheckStatus {
        CHECKED,
        UNCHECKED,
        UNDEFINED
    }

    /**
     * True only when the stored value is exactly 1; a missing setting or a failed read leaves the
     * default 0, so the result is false.
     */
    static boolean isAlwaysFinishActivitiesEnabled(Context context) {
        int alwaysFinishActivitiesInt = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                alwaysFinishActivitiesInt = Settings.System.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
            } else {
                alwaysFinishActivitiesInt = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
            }
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }
        return alwaysFinishActivitiesInt == 1;
    }


    /**
     * Below ICE_CREAM_SANDWICH nothing is read, so the value stays -1 and UNDEFINED is returned. A
     * value other than 0 or 1, or an exception during the read, also yields UNDEFINED.
     */
    static SettingCheckStatus isVerifyAppsChecked(Context context) {
        int verifyAppsInt = -1;
        SettingCheckStatus verifyAppsChecked = SettingCheckStatus.UNDEFINED;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                verifyAppsInt = Settings.Global.getInt(context.getContentResolver(), "package_verifier_enable", -1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                verifyAppsInt = Settings.Secure.getInt(context.getContentResolver(), "verifier_enable", -1);
            }
            switch (verifyAppsInt) {
                case 0:
                    verifyAppsChecked = SettingCheckStatus.UNCHECKED;
                    break;
                case 1:
                    verifyAppsChecked = SettingCheckStatus.CHECKED;
                    break;
            }
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }
        return verifyAppsChecked;
    }
}
