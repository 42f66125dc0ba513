/*
 * Checks a set of runtime permissions, sorts each one into granted, denied or denied forever, and
 * reports the three lists to a PermissionListener. Denied-forever flags and per-permission request
 * counts are kept as JSON objects in the permission_log preferences. The version preferences hold
 * the last seen app version code and a launch count. When a permission is denied and
 * ZDetectionInternal is started, checkPermissions stores the listener, registers resultReceiver
 * and launches ZPermissionCheckActivity. The answer comes back as a broadcast, which unregisters
 * the receiver and then calls that same stored listener.
 */
package com.prinevia.zdetection.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.service.ZPermissionCheckActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import common.LocationRefresher;
import common.PermissionListener;
import common.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ZPermissionChecker {
    public static final int PERMISSIONS_REQUESTED_RESULT = 99;
    public static final int PHONE_STATE_DENIED_FOREVER = 500;
    private boolean alwaysShowJustification = false;
    private Context context;
    private final ArrayList<String> requiredPermissions = new ArrayList<>();
    private PermissionListener permissionListener;
    private SharedPreferences versionPrefs;
    /**
     * Handles the one result broadcast for a request started by checkPermissions. Missing extras
     * become empty lists, so the listener always gets three non-null lists. Each granted
     * permission goes through onNewPermissionGranted before the receiver unregisters itself and
     * the listener is called. Denied entries are only logged here, so this path does not update
     * the stored denied-forever flags.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            log("Received: " + intent.getAction());
            if(intent.getAction() != null && intent.getAction().equals("permission.check.result")) {
                ArrayList<String> granted = intent.getStringArrayListExtra("granted_key");
                ArrayList<String> denied = intent.getStringArrayListExtra("denied_key");
                ArrayList<String> deniedForever = intent.getStringArrayListExtra("denied_dont_ask_key");
                if(granted == null) {
                    granted = new ArrayList<>();
                }
                if(denied == null) {
                    denied = new ArrayList<>();
                }
                if(deniedForever == null) {
                    deniedForever = new ArrayList<>();
                }
                for(String permission : granted) {
                    log("Permission Granted: " + permission);
                    ZDetectionInternal.log(ZLogLevel.DEBUG, "Permission granted: " + permission);
                    ZPermissionChecker.this.onNewPermissionGranted(context, permission);
                }

                for(String permission : denied) {
                    log("Permission Denied: " + permission);
                    ZDetectionInternal.log(ZLogLevel.WARNING, "Permission denied: " + permission);
                }

                for(String permission : deniedForever) {
                    log("Permission Denied Don\'t Ask: " + permission);
                    ZDetectionInternal.log(ZLogLevel.WARNING, "Permission denied forever: " + permission);
                }

                log("Processed all permission responses..");
                // The receiver is removed after each result, so every new interactive request
                // depends on checkPermissions registering it again.
                ZPermissionChecker.this.removePermissionReceiver();
                if(ZPermissionChecker.this.permissionListener != null) {
                    ZPermissionChecker.this.permissionListener.onPermissionResult(granted, denied, deniedForever);
                } else {
                    ZPermissionChecker.this.log("permissionCheckCallback is NULL");
                }
            }

        }
    };

    public ZPermissionChecker(Context context) {
        this.context = context;
        this.versionPrefs = context.getSharedPreferences("version", 0);
    }

    /**
     * With requiredFromManifest set, the required list starts as every permission the manifest
     * requests, plus the two mock entries on Knox devices.
     */
    public ZPermissionChecker(Context context, boolean requiredFromManifest) {
        this.context = context;
        this.versionPrefs = context.getSharedPreferences("version", 0);
        if(requiredFromManifest) {
            this.setRequiredPermissions(this.getPermissionsFromManifest());
        }

    }

    /**
     * Unregistering a receiver that is not registered throws, and the exception is swallowed, so
     * this can be called whether or not a request is pending.
     */
    private void removePermissionReceiver() {
        this.log("removePermissionReceiver()");
        if(this.context != null) {
            try {
                this.context.unregisterReceiver(this.resultReceiver);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Counts are one JSON object under the permissions key, mapping a permission name to an int. A
     * permission never counted, or a stored string that fails to parse, reads as 0.
     */
    public static int getPermissionRequestCount(Context context, String permission) {
        String json = context.getSharedPreferences("permission_log", 0).getString("permissions", "{}");

        try {
            JSONObject jo = new JSONObject(json);
            int count = 0;
            if(jo.has(permission)) {
                count = jo.getInt(permission);
            }

            return count;
        } catch (JSONException ignored) {
            return 0;
        }
    }

    /**
     * Reads the whole map, bumps one entry and writes the map back: a stored CAMERA count of 2
     * becomes 3, and a first call stores 1. A parse failure leaves the stored map as it was.
     */
    public static void incrementPermissionRequestCount(Context context, String permission) {
        String json = context.getSharedPreferences("permission_log", 0).getString("permissions", "{}");

        try {
            JSONObject jo = new JSONObject(json);
            int count = 0;
            if(jo.has(permission)) {
                count = jo.getInt(permission);
            }

            ++count;
            jo.put(permission, count);
            context.getSharedPreferences("permission_log", 0).edit().putString("permissions", jo.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Merges the given names into the required list without duplicates, so the list grows across
     * calls. The check then covers everything required, not only the new names.
     */
    public boolean checkPermissions(PermissionListener processor, List<String> permissions) {
        Iterator<String> ex = permissions.iterator();
        while(ex.hasNext()) {
            String permission = ex.next();
            if(!this.requiredPermissions.contains(permission)) {
                this.requiredPermissions.add(permission);
            }
        }

        return this.checkPermissions(processor);
    }

    /**
     * Flags live in a JSON object under denied_forever. getBoolean throws when the key is missing,
     * so a permission with no stored flag, or an unparsable string, returns false through the
     * catch.
     */
    public boolean getDeniedForever(String permission) {
        String json = this.context.getSharedPreferences("permission_log", 0).getString("denied_forever", "{}");

        try {
            JSONObject jo = new JSONObject(json);
            this.log(jo.toString());
            this.log("getDeniedForever(" + permission + "): " + jo.getBoolean(permission));
            return jo.getBoolean(permission);
        } catch (JSONException ex) {
            this.log("getDeniedForever(" + permission + "): false");
            this.log("\tJSONException: " + ex);
            return false;
        }
    }

    /**
     * Flag 4096 is PackageManager.GET_PERMISSIONS, which fills requestedPermissions. If the lookup
     * fails, or the app requests nothing and the array is null, the exception is logged and no
     * manifest entries are added, but the Knox entries still are.
     */
    public ArrayList<String> getPermissionsFromManifest() {
        ArrayList requiredPermissions = new ArrayList();

        try {
            this.log("Required Permissions from Manifest:");
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 4096);
            requiredPermissions.addAll(Arrays.asList(packageInfo.requestedPermissions));
            Iterator perm = requiredPermissions.iterator();

            while(perm.hasNext()) {
                String perm1 = (String)perm.next();
                this.log("\tAdding: " + perm1);
            }
        } catch (Exception e) {
            this.log("Exception! " + e);
        }

        if(KnoxManager.isKnoxDevice()) {
            this.log("\tAdding: prinevia.mock.permission.deviceadmin");
            requiredPermissions.add("prinevia.mock.permission.deviceadmin");
            this.log("\tAdding: prinevia.mock.permission.knox");
            requiredPermissions.add("prinevia.mock.permission.knox");
        }

        return requiredPermissions;
    }

    /**
     * Compares the code saved under saved_app_version, where -1 means none was saved, with the
     * installed code, and commits the installed one whenever they differ. The call therefore
     * consumes the change: saved 41 and installed 42 returns NEW_VERSION and stores 42, and the
     * next call returns SAME_VERSION. A missing package reports SAME_VERSION.
     */
    public ZPermissionChecker.VersionState getStatus() {
        try {
            PackageInfo pinfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            int lastVersionCode = this.versionPrefs.getInt("saved_app_version", -1);
            int currentVersionCode = pinfo.versionCode;
            this.log("currentVersionCode: " + currentVersionCode);
            this.log("lastVersionCode: " + lastVersionCode);
            ZPermissionChecker.VersionState vs = ZPermissionChecker.VersionState.SAME_VERSION;
            if(lastVersionCode == -1) {
                vs = ZPermissionChecker.VersionState.INITIAL_VERSION;
            } else if(lastVersionCode == currentVersionCode) {
                vs = ZPermissionChecker.VersionState.SAME_VERSION;
            } else {
                vs = ZPermissionChecker.VersionState.NEW_VERSION;
            }

            if(currentVersionCode != lastVersionCode) {
                this.versionPrefs.edit().putInt("saved_app_version", currentVersionCode).commit();
            }

            this.log("Returning: " + vs);
            return vs;
        } catch (PackageManager.NameNotFoundException e) {
            return ZPermissionChecker.VersionState.SAME_VERSION;
        }
    }

    public void incrementLaunchCount() {
        this.versionPrefs.edit().putInt("app_launch_count", this.getLaunchCount() + 1).apply();
    }

    public void setAlwaysShowJustification(boolean alwaysShowJustification) {
        this.alwaysShowJustification = alwaysShowJustification;
    }

    /**
     * True is stored as a JSON boolean, while false removes the key, so a cleared flag reads
     * through getDeniedForever's missing-key path.
     */
    public void setDeniedForever(String permission, boolean deniedForever) {
        this.log("setDeniedForever(" + permission + "): " + deniedForever);
        String json = this.context.getSharedPreferences("permission_log", 0).getString("denied_forever", "{}");

        try {
            JSONObject jo = new JSONObject(json);
            if(deniedForever) {
                jo.put(permission, deniedForever);
            } else if(jo.has(permission)) {
                jo.remove(permission);
            }

            this.log(jo.toString());
            this.context.getSharedPreferences("permission_log", 0).edit().putString("denied_forever", jo.toString()).apply();
        } catch (JSONException e) {
            this.log("\tJSONException: " + e);
        }

    }

    /**
     * Replaces the whole list, unlike the list form of checkPermissions, which merges.
     */
    public void setRequiredPermissions(List<String> permissions) {
        this.requiredPermissions.clear();
        this.requiredPermissions.addAll(permissions);
    }

    private void registerPermissionReceiver() {
        this.log("registerPermissionReciever()");
        if(this.context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("permission.check.result");
            ContextCompat.registerReceiver(this.context, this.resultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

    }

    private void log(String message, Object... args) {
        DebugLog.debug("ZPermissionChecker(" + this.hashCode() + "): " + message, args);
    }

    /**
     * A newly granted coarse or fine location permission triggers a location refresh. A failing
     * refresh is ignored, so the rest of the result still reaches the listener.
     */
    private void onNewPermissionGranted(Context context, String permission) {
        this.log("newPermissionGranted: " + permission);
        if(TextUtils.equals(permission, "android.permission.ACCESS_COARSE_LOCATION") || TextUtils.equals(permission, "android.permission.ACCESS_FINE_LOCATION")) {
            try {
                new LocationRefresher().refresh(context);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Returns true when a plainly denied permission was found while ZDetectionInternal was
     * started, which is also when the request activity is launched. The listener must not be null,
     * because getJustificationIntent is called on it unconditionally.
     */
    public boolean checkPermissions(PermissionListener permissionListener) {
        boolean shouldWarnDenied = false;
        this.log("checkPermissions(): requiredPermission=" + this.requiredPermissions.toString());
        ArrayList granted = new ArrayList();
        ArrayList denied = new ArrayList();
        ArrayList deniedForever = new ArrayList();
        Iterator iterator = this.requiredPermissions.iterator();

        while(iterator.hasNext()) {
            String pInfo = (String)iterator.next();
            this.log("\tChecking: " + pInfo);
            // The values follow PackageManager: 0 is PERMISSION_GRANTED and -1 is
            // PERMISSION_DENIED.
            int avpnService = -1;
            // The local VPN mock permission counts as granted once VPN consent needs no prompt
            if(TextUtils.equals("prinevia.mock.permission.localvpn", pInfo)) {
                // VpnService.prepare returns null once the user has already approved this app as a
                // VPN, and returns an Intent while consent is still needed.
                Intent uiHelper = VpnService.prepare(this.context);
                if(uiHelper != null) {
                    avpnService = -1;
                } else {
                    avpnService = 0;
                }
            } else {
                avpnService = ContextCompat.checkSelfPermission(this.context, pInfo);
            }

            // A granted or plainly denied permission clears its stored flag. A denied permission
            // goes to deniedForever only if a flag is stored. This method never sets that flag, so
            // it can only come from an earlier setDeniedForever call with true.
            if(avpnService == 0) {
                this.log("\tGRANTED");
                this.setDeniedForever(pInfo, false);
                granted.add(pInfo);
            } else if(this.getDeniedForever(pInfo)) {
                deniedForever.add(pInfo);
                this.log("\tDENIED_FOREVER");
            } else {
                this.setDeniedForever(pInfo, false);
                denied.add(pInfo);
                this.log("\tDENIED");
                if(ZDetectionInternal.isStarted()) {
                    shouldWarnDenied = true;
                }
            }
        }

        this.permissionListener = permissionListener;
        this.log("\tListener: " + this.permissionListener);
        // If there is a justification intent, it carries the denied list under the permissions
        // extra.
        Intent uiHelper1 = this.permissionListener.getJustificationIntent();
        if(uiHelper1 != null) {
            uiHelper1.putCharSequenceArrayListExtra("permissions", new ArrayList(denied));
        }

        boolean avpnService1 = false;
        // Example: required CAMERA plus the local VPN entry, with CAMERA granted and VPN consent
        // pending. If detection is started, the receiver is registered, the activity is launched
        // and the listener waits for the broadcast. Otherwise the listener is called at once with
        // CAMERA granted, the VPN entry denied and deniedForever empty.
        if(denied.size() > 0) {
            if(ZDetectionInternal.isStarted()) {
                this.log("\tNeed to launch to request permissions.");
                this.registerPermissionReceiver();
                ZPermissionCheckActivity.launch(this.context, denied, uiHelper1, this.alwaysShowJustification);
                avpnService1 = true;
            } else {
                this.log("\tShowing notification about denied permission: ");
                NotificationManager notificationManager = (NotificationManager)this.context.getSystemService("notification");
                if(notificationManager != null) {
                    ZDetectionInternal.getDetectionConfig();
                    ZPermissionCheckActivity.createLaunchIntent(this.context, this.requiredPermissions, uiHelper1, this.alwaysShowJustification);
                    this.log("\tNotification is null.");
                }
            }
        }

        // On this immediate path, the denied list passed on also holds every denied-forever
        // permission, which is passed again as its own list.
        if(!avpnService1) {
            denied.addAll(deniedForever);
            this.permissionListener.onPermissionResult(granted, denied, deniedForever);
        }

        return shouldWarnDenied;
    }

    private int getLaunchCount() {
        return this.versionPrefs.getInt("app_launch_count", 0);
    }

    public static enum VersionState {
        INITIAL_VERSION,
        NEW_VERSION,
        SAME_VERSION;

        private VersionState() {
        }
    }
}
