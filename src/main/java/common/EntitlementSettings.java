/*
 * Process-wide statics written by the host app or by loadSavedLicense and read anywhere without
 * locking. Feature checks work on the license text alone: a feature counts as enabled when its
 * enum constant's name appears anywhere in that text.
 */
package common;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.config.EntitlementFeature;

/**
 * Ids, credentials and license set by the host app, and the license saved in the "zcloud"
 * preferences.
 */
public final class EntitlementSettings {
    public static String mdmId;
    public static String deviceId;
    public static String tenantId;
    public static String license;
    public static boolean licenseSet;
    public static String username;
    public static String password;
    public static String credentials;
    public static String acceptor;

    private EntitlementSettings() {
    }

    /**
     * A feature is on only when the current license names it.
     */
    public static boolean isFeatureEnabled(EntitlementFeature feature) {
        // Read once into a local, so a concurrent change of license between the null check and
        // contains cannot throw.
        String current = license;
        // A plain substring test: a feature whose name is contained in another feature's name also
        // matches when only the longer name is in the license.
        return current != null && current.contains(feature.name());
    }

    /**
     * Loads the saved license into {@link #license}.
     *
     * @return true if a license was saved
     */
    public static boolean loadSavedLicense(Context context) {
        String saved = context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).getString("LICENSE", null);
        // A null or empty saved value leaves the current license and licenseSet untouched.
        if (TextUtils.isEmpty(saved)) {
            return false;
        }
        // Only license is updated; licenseSet keeps whatever value it had.
        license = saved;
        return true;
    }
}
