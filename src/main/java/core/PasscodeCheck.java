package core;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * A screen lock with a PIN, pattern or password.
 */
public class PasscodeCheck {
    public static boolean isEnabled(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }
}
