/*
 * Builds one log line from the Build constants plus the app's own package name and version name.
 */
package o;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * A one-line description of the device and app for the logs.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String describe(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is caught so the log line is still built, with "unknown" as
            // the version.
            version = "unknown";
        }
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), " + context.getPackageName() + " " + version;
    }
}
