/*
 * Contract supplying the device id and whether cloud use is switched on.
 */
package common;

import android.content.Context;

/**
 * The host app's detection settings.
 */
public interface DetectionConfig {
    String getDeviceId(Context context);

    boolean isCloudEnabled();
}
