/*
 * Process-wide singleton with no fields of its own: every call reads the "zcloud" preferences of
 * the context it is given, the same file EntitlementSettings reads its LICENSE from. The setters
 * write only when the value differs and report whether it did, so callers can act on a new id.
 * Writes use apply, so a get right after a set in the same process sees the new value.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The device and MDM ids the cloud knows this device by, kept with the auth token in the "zcloud"
 * preferences.
 */
public final class IdentityStore {
    private static final IdentityStore instance = new IdentityStore();

    private IdentityStore() {
    }

    public static IdentityStore getInstance() {
        return instance;
    }

    public String getMdmId(Context context) {
        return prefs(context).getString("MDM_ID", null);
    }

    /**
     * @return true if the stored id changed
     */
    public boolean setMdmId(Context context, String mdmId) {
        return set(context, "MDM_ID", mdmId);
    }

    public String getDeviceId(Context context) {
        return prefs(context).getString("DEVICE_ID", null);
    }

    /**
     * @return true if the stored id changed
     */
    public boolean setDeviceId(Context context, String deviceId) {
        return set(context, "DEVICE_ID", deviceId);
    }

    public void resetAuthToken(Context context) {
        // Removing the key makes the next read of AUTH_TOKEN return its default; the stored ids
        // stay.
        prefs(context).edit().remove("AUTH_TOKEN").apply();
    }

    private static boolean set(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        // TextUtils.equals treats two nulls as equal, so setting null over a missing key reports
        // no change.
        if (TextUtils.equals(prefs.getString(key, null), value)) {
            return false;
        }
        // Putting null removes the key, so a null id clears the stored one.
        prefs.edit().putString(key, value).apply();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);
    }
}
