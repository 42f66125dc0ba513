/*
 * Reads the package_verifier_enable global setting. A missing setting defaults to 1, so only an
 * explicit value other than 1 counts as off.
 */
package core;

import android.content.Context;
import android.provider.Settings;

/**
 * Google Play Protect's app verification, from the device settings; on unless switched off.
 */
public class VerifyAppsCheck {
    private static final String PACKAGE_VERIFIER_ENABLE = "package_verifier_enable";

    public static boolean isEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), PACKAGE_VERIFIER_ENABLE, 1) == 1;
    }
}
