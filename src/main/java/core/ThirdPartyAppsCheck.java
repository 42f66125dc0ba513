package core;

import android.content.Context;
import android.provider.Settings;

/**
 * Installs from unknown sources, from the device settings.
 */
public class ThirdPartyAppsCheck {
    @SuppressWarnings("deprecation")
    public static boolean isEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }
}
