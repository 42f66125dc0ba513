/*
 * Reads and writes app settings, notification data and session values in one private
 * SharedPreferences file, through a lazily created singleton. Every setter opens the file with
 * getPrefs, puts one key and hands the editor to commitOrApply. Every getter reads the same key
 * with a fixed default, so an unset value reads as null, false or 0, or as true for isFirstUsage.
 * The instance holds no data of its own, so callers must pass a Context on each call.
 */
package com.gt.common.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AppPref {

    private final static String PREFS_NAME = "GFYPrefFile";
    private static final String SELECTED_LANGUAGE = "SELECTED_LANGUAGE";
    private static final String CMS_VERSION = "CMS_VERSION";
    private static final String SESSION_REFRESH_TIME = "SESSION_REFRESH_TIME";

    private static final String NONCE_KEY = "NONCE_KEY";
    private static final String SERVICE_KEY = "SERVICE_KEY";
    private static final String PERMISSION_REQUEST_CALL_ASKED_BEFORE = "PERMISSION_CALL_ASKED_BEFORE";
    private static final String IS_FIRST_USAGE = "IS_FIRST_USAGE";
    private static final String KEY_NOTIF_TOKEN = "KEY_NOTIF_TOKEN";
    private static final String KEY_NOTIF_ENCRYPTION_KEY = "KEY_NOTIF_ENCRYPTION_KEY";
    private static final String KEY_NOTIF_AUTH_LEVEL = "KEY_NOTIF_AUTH_LEVEL";
    private static final String KEY_NOTIF_CUSTOMER_ID = "KEY_NOTIF_CUSTOMER_ID";
    private static AppPref instance;

    /**
     * The second null check, in setInstance, runs while holding the class lock, so two threads
     * that both saw null here do not each create an instance; once it is set, callers skip the
     * lock.
     */
    public static AppPref getInstance() {
        if (instance == null) {
            synchronized (AppPref.class) {
                setInstance();
            }
        }
        return instance;
    }

    /**
     * Creates the instance only when none exists, so repeated calls keep the first one.
     */
    public static void setInstance() {
        if (instance == null) {
            instance = new AppPref();
        }
    }

    /**
     * All keys, including the caller-chosen CMS keys, live in this one file opened in
     * MODE_PRIVATE; the platform caches the SharedPreferences object per name, so opening it on
     * every call is cheap.
     */
    private static SharedPreferences getPrefs(Context context) {

        return context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * apply updates memory at once and writes to disk in the background with no result; commit,
     * used only below API 9, writes synchronously and returns a success flag, which is ignored
     * here.
     */
    @TargetApi(9)
    private static void commitOrApply(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public void setCallPermissionAskedBefore(Context context, boolean value) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putBoolean(PERMISSION_REQUEST_CALL_ASKED_BEFORE, value));
    }

    public boolean getCallPermissionAskedBefore(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getBoolean(PERMISSION_REQUEST_CALL_ASKED_BEFORE, false);
    }

    public void setSelectedLanguage(Context context, String language) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putString(SELECTED_LANGUAGE, language));
    }

    public String getSelectedLanguage(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(SELECTED_LANGUAGE, null);
    }

    /**
     * The key is chosen by the caller and shares the file with the fixed keys above, so a CMS key
     * equal to the text of CMS_VERSION would overwrite that entry.
     */
    public void setCMSText(Context context, String key, String value) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putString(key, value));
    }

    public String getCMSText(Context context, String key) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(key, null);
    }

    public void setCMSVersion(Context context, String value) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putString(CMS_VERSION, value));
    }

    public String getCMSVersion(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(CMS_VERSION, null);
    }

    /**
     * Takes no value and always stores false; isFirstUsage reads true until this has run once.
     */
    public void setIsFirstUsage(Context context) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putBoolean(IS_FIRST_USAGE, false));
    }

    public boolean isFirstUsage(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getBoolean(IS_FIRST_USAGE, true);
    }

    /**
     * putLong unboxes time, so it must not be null.
     */
    public void setSessionRefreshTime(Context context, Long time) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putLong(SESSION_REFRESH_TIME, time));
    }

    /**
     * Returns 0 when no refresh time has been stored.
     */
    public Long getSessionRefreshTime(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getLong(SESSION_REFRESH_TIME, 0);
    }

    public void setNonceKey(Context context, String nonce) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putString(NONCE_KEY, nonce));
    }

    public String getNonceKey(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(NONCE_KEY, null);
    }

    public void setServiceKey(Context context, String key) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putString(SERVICE_KEY, key));
    }

    public String getServiceKey(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(SERVICE_KEY, null);
    }

    public void setNotifToken(Context context, String value) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putString(KEY_NOTIF_TOKEN, value));
    }

    public String getNotifToken(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(KEY_NOTIF_TOKEN, null);
    }

    public void setNotifEncryptionKey(Context context, String value) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putString(KEY_NOTIF_ENCRYPTION_KEY, value));
    }

    public String getNotifEncryptionKey(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(KEY_NOTIF_ENCRYPTION_KEY, null);
    }

    public void setNotifAuthLevel(Context context, int value) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putInt(KEY_NOTIF_AUTH_LEVEL, value));
    }

    /**
     * Returns 0 when no level has been stored.
     */
    public int getNotifAuthLevel(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getInt(KEY_NOTIF_AUTH_LEVEL, 0);
    }

    public void setNotifCustomerId(Context context, String value) {
        SharedPreferences pref = getPrefs(context);
        commitOrApply(pref.edit().putString(KEY_NOTIF_CUSTOMER_ID, value));
    }

    public String getNotifCustomerId(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(KEY_NOTIF_CUSTOMER_ID, null);
    }
}
