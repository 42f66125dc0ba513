/*
 * Fallback DetectionConfig whose device id comes from Settings.Secure; a null context yields a
 * null id rather than an exception.
 */
package common;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies the device by its Android ID, with the cloud on.
 */
public class DefaultDetectionConfig implements DetectionConfig {
    @Override
    public String getDeviceId(Context context) {
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean isCloudEnabled() {
        return true;
    }
}
