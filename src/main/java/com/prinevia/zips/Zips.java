/*
 * Exposes native detection and scanning entry points plus two callbacks. validateProcess and
 * validateUser report, as 1 for safe and 0 otherwise, whether a process name or a uid maps to a
 * package that AppSafetyChecker considers safe. validateUser caches each uid's verdict in the
 * checker's uidSafetyCache so later lookups skip the package manager.
 */
package com.prinevia.zips;

import android.content.Context;
import android.util.Log;

import com.prinevia.zdetection.internal.ZDetectionInternal;

import common.AppSafetyChecker;
import common.Logger2;

public class Zips {
    static {
        // Touching Zcloud runs its static initializer, which loads the native library the native
        // methods below are bound in.
        Zcloud.no_op_load();
    }

    /**
     * Uses the process name to figure out if the
     * process is considered malicious or not, returning 0 if its
     * malicious or 1 if safe
     */
    public static int validateProcess(String processName) {
        boolean isSafe = AppSafetyChecker.instance.isPackageSafe(processName);

        Logger2.debugFields("validatingProcess",
                "process", processName,
                "isSafe", isSafe);

        return isSafe ? 1 : 0;
    }

    /**
     * Uses the uid to figure out if the
     * user is considered malicious or not, returning 0 if its
     * malicious or 1 if safe
     */
    public static int validateUser(int uid) {
        boolean isSafe = false;

        try {

            AppSafetyChecker ias = AppSafetyChecker.instance;
            Context context = ZDetectionInternal.getAppContext();
            // With no context or a disabled checker, isSafe stays false, so the uid reports 0 and
            // nothing is cached.
            if (context != null && ias.isEnabled(context)) {
                // needsCheck holds the cached verdict, and a hit skips the package lookup
                // entirely.
                Boolean needsCheck = ias.uidSafetyCache.get(uid);
                if (needsCheck != null) {
                    isSafe = needsCheck;
                } else {
                    String[] packages = context.getPackageManager().getPackagesForUid(uid);

                    if (packages != null) {
                        for (String pack : packages) {
                            // A uid is safe if any of its packages is safe. For example, an unsafe
                            // package A and a safe package B give true.
                            isSafe |= ias.isPackageSafe(pack);
                        }

                        ias.uidSafetyCache.put(uid, isSafe);
                    } else {
                        // A uid with no packages is cached as unsafe, so later calls return 0
                        // without asking the package manager.
                        ias.uidSafetyCache.put(uid, false);
                    }
                }
            }
        } catch (Throwable t) {
            Logger2.log(Log.INFO, "validatingUser", "uid", uid, "exception", t);
            // Any throwable, including one from the cache or the package manager, makes the uid
            // report 0.
            return 0;
        }

        // Logging is guarded separately, so a logging failure cannot change the result already
        // decided.
        try {
            Logger2.log(Log.INFO, "validatingUser", "uid", uid, "isSafe", isSafe);
        } catch (Throwable t) {
            Logger2.log(Log.INFO, "validatingUser", "uid", uid, "exception", t);
        }
        return isSafe ? 1 : 0;
    }

    public native static void reportAppTampering(String path, String msg);

    public native static boolean isNetworkWhitelisted(String ip, String domain, int port);

    public native static int isSignatureOnWhitelist(byte[] hash, boolean b);

    public native static int isFileOnBlacklist(String path);

    public native static int isFileOnWhitelist(String path);

    public native static long getAppsCounter(int type);

    public native static long getNetworkCounter(int type);

    public native static long getDeviceCounter(int type);

    public native static void addScannedAppCount(int type);

    public native static void startDetection();

    public native static void stopDetection();

    public native static int isDetectionRunning();

    public native static int isRootedOrJailbroken();

    public native static int isAppTampered();

    public native static void setProvisioning(boolean result);

    public native static void setEntitlements(String entitlements);

    public native static boolean runPhishingScan(String url);

    public native static void checkDeviceIntegrity(boolean result);

    public native static void zantiScanStarted();

    public native static void zantiScanStopped();

    public native static String[] runQuickScan(String[] filePackages, String[] filePaths);

    public native static byte[] scanApk(String path);

    public native static int getPrivacyScoreApk(String path);

}
