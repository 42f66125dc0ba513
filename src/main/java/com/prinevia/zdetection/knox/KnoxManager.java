/*
 * Wraps Knox SDK calls so the rest of the app can license Knox, apply or lift device restrictions,
 * and respond to active threats. State lives in a private SharedPreferences file named "knox". It
 * holds the stored API keys, the two enabled flags that gate the policy methods through
 * isActivated or isMtdActivated, and the knox_mtd_restrict_* flags chosen by
 * updateDataLossPreventionActions. The expected order is setApiKey to store a key, then
 * activateLicense to hand it to the license manager, then the KNOX_LICENSE_STATUS broadcast
 * handled by mReceiver, which sets the enabled flags, may start network collection and reports
 * state events. Later, applyDataLossPreventionActions and mitigateDataLossPreventionActions read
 * the restrict flags to block or unblock interfaces.
 */
package com.prinevia.zdetection.knox;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.firewall.FirewallRule;
import com.samsung.android.knox.net.nap.NetworkAnalytics;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.prinevia.PrineviaProto;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import common.DateFormatter;
import common.FileUtils;
import common.Logger2;
import common.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for interaction with KNOX sdk
 */
public class KnoxManager {

    public static final String DEVICEADMIN_ANDROID_PERMISSION = "prinevia.mock.permission.deviceadmin";
    /**
     * Passed as the broadcast permission in registerReceiver, so mReceiver only receives intents
     * from senders holding this permission.
     */
    public static final String KNOX_ANDROID_PERMISSION = "prinevia.mock.permission.knox";

    /**
     * Prefixed to each message logged through info.
     */
    private static final String TAG = "ZKNOX";
    /**
     * Cached answer of isKnoxDevice; it is only meaningful once checkedClasses is true.
     */
    private static boolean isKnoxDevice = false;
    /**
     * Set on the first isKnoxDevice call, so later calls return the cached answer without probing
     * the classes again.
     */
    private static boolean checkedClasses = false;
    /**
     * Set by activateLicense and setApiKey and read by registerReceiver to reach the application
     * context; it stays null until one of them runs.
     */
    private static Context context = null;

    /**
     * Single receiver for the license, audit-log and network-analytics broadcasts registered in
     * registerReceiver. Other registered actions, such as LOG_EXCEPTION or the audit size actions,
     * match no case in the switch and do nothing.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override public final void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            switch (action) {

                case "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS": {

                    Bundle extra = intent.getExtras();

                    // Missing extras default to -1 for both codes, so an intent without them never
                    // counts as success or as type 800, and it falls into the "Unknown Error"
                    // branch below.
                    int KLMErroCode = extra
                        .getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", -1);
                    String KLMResult = extra.getString("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                    int ResultType = extra
                        .getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);

                    // Whether an MTD key is stored decides both which enabled flag is set and
                    // whether any state event is sent further down.
                    final String apikey = getPrefs(context).getString("mtd_apikey", null);

                    // Success needs both error code 0 and the status string "success". Only result
                    // type 800 then changes the enabled flags, while 801 and 802 only produce the
                    // events further down.
                    if (KLMErroCode == 0 && KLMResult
                        .equals("success")) {

                        if (ResultType == 800) {

                            // When MTD is supported, network collection starts even for a standard
                            // key, but the MTD flag is set only when an MTD key is stored.
                            // Example: MTD supported and no mtd_apikey stored sets
                            // knox_standard_enabled instead.
                            if (KnoxWrapper.isKnoxMtdSupported()) {
                                KnoxManager.initNetworkCollection(context);
                                if (null != apikey) {
                                    getPrefs(context).edit().putBoolean("knox_mtd_enabled", true).apply();

                                    DateFormatter.setBooleanStat("STAT_KNOX_ADVANCED_MTD_ENABLED", true);
                                } else {
                                    getPrefs(context).edit()
                                        .putBoolean("knox_standard_enabled", true)
                                        .apply();
                                }

                                // Runs after the flag is written, because
                                // applyDataLossPreventionActions checks isMtdActivated before
                                // doing anything.
                                KnoxManager.applyActionsForActiveThreats(
                                    context); // catch case where new key is activated after a threat has issued
                            } else {
                                // Without MTD support, every successful type-800 activation counts
                                // as standard, even when the stored key was an MTD key.
                                getPrefs(context).edit()
                                    .putBoolean("knox_standard_enabled", true)
                                    .apply();
                            }
                        }
                    }

                    // send events to zcloud only for MTD
                    if (KnoxWrapper.isKnoxMtdSupported()) {
                        // Events need both MTD support and a stored MTD key, so activations with
                        // only a standard key report nothing.
                        if (null != apikey) {

                            if (KLMErroCode == 0) {

                                // Types 800 and 801 both report ACTIVATED and 802 reports
                                // DEACTIVATED, each with an empty message; any other type with
                                // error 0 sends no event.
                                if (ResultType == 800
                                    || ResultType == 801) {

                                    KnoxManager.sendKnoxStateEvent(context,
                                        PrineviaProto.KnoxStateEvent.State.ACTIVATED,
                                        "");

                                } else if (ResultType == 802) {

                                    KnoxManager.sendKnoxStateEvent(context,
                                        PrineviaProto.KnoxStateEvent.State.DEACTIVATED,
                                        "");

                                }
                            } else {

                                // Each listed error code is turned into a readable message with
                                // state ERROR. The exception is 601, which reports EULA_REJECTED.
                                // Unlisted codes, including the default -1, send "Unknown Error"
                                // just like 102.
                                switch (KLMErroCode) {
                                    case 101:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Parameter Error");
                                        break;
                                    case 102:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Unknown Error");
                                        break;
                                    case 301:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Internal Error");
                                        break;
                                    case 201:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Invalid License");
                                        break;
                                    case 401:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Internal Server Error");
                                        break;
                                    case 501:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Network Disconnected");
                                        break;
                                    case 502:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Network Error");
                                        break;
                                    case 205:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Date Error");
                                        break;
                                    case 203:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "License Terminated");
                                        break;
                                    case 601:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.EULA_REJECTED,
                                            "User disagrees with KNOX license EULA");
                                        break;
                                    case 204:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Invalid Package Name");
                                        break;
                                    default:
                                        KnoxManager.sendKnoxStateEvent(context,
                                            PrineviaProto.KnoxStateEvent.State.ERROR,
                                            "Unknown Error");
                                        break;
                                }
                            }
                        }
                    }

                    break;
                }

                case "com.samsung.android.knox.intent.action.DUMP_LOG_RESULT": {

                    Bundle extra = intent.getExtras();

                    // Error related information
                    int errorCode =
                        extra.getInt("com.samsung.android.knox.intent.extra.AUDIT_RESULT", -1);
                    String detailedErrorCodeString =
                        extra.getString("com.samsung.android.knox.intent.extra.AUDIT_RESULT");

                    // Path of dumpfile
                    String sourceFile = context.getFileStreamPath("dump.gz").getAbsolutePath();
                    // The copy goes to the app-specific external files directory; FileOutputStream
                    // truncates, so an earlier dump_audit.gz there is overwritten.
                    String destinationFile = new File(context.getExternalFilesDir(null), "dump_audit.gz").getAbsolutePath();

                    //Copy dump file to the app's own external files directory so it can be retrieved
                    dumpAuditLog(sourceFile, destinationFile);
                    break;
                }

                case "com.samsung.android.knox.intent.action.NPA_STATUS": {

                    Bundle extra = intent.getExtras();

                    // Registration status; 0 means the profile is registered
                    int contextInfoStatus = extra.getInt("com.samsung.android.knox.intent.extra.REGISTRATION_STATUS", 1);

                    // Collection starts only when the profile is registered (status 0); a missing
                    // extra defaults to 1 and the broadcast is ignored.
                    if (contextInfoStatus == 0) {
                        NetworkAnalytics netAnalytics =
                            EnterpriseKnoxManager.getInstance(context).getNetworkAnalytics();
                        try {

                            Bundle startFilterOptions = new Bundle();
                            // The profile name must match the one registered in
                            // initNetworkCollection; record_type 1 is the only start option
                            // passed.
                            startFilterOptions.putInt("record_type", 1);
                            int result = netAnalytics.start("Z_NETWORK_COLLECTION", startFilterOptions);
                            // on a profile error, register the profile again
                            if (result == -19) {
                                // Unregistering first lets initNetworkCollection see the profile
                                // as inactive and register it again. The start call is not retried
                                // here; it runs again only when another NPA_STATUS with status 0
                                // arrives.
                                netAnalytics.unregisterNetworkMonitorProfile("Z_NETWORK_COLLECTION");
                                KnoxManager.initNetworkCollection(context);
                            }
                        } catch (SecurityException se) {
                        }
                    }

                    break;
                }
            }
        }
    };

    /**
     * Activates the Knox license with the stored API key
     *
     * @param _context context used for preferences and receiver registration
     */
    public static void activateLicense(Context _context) {
        // Stored before registerReceiver, which reads this static field to register on the
        // application context.
        context = _context;
        registerReceiver();
        try {
            // An MTD key wins over a standard key when both are stored. With neither stored,
            // nothing is sent and the two package calls below are skipped.
            String apikey = getPrefs(context).getString("mtd_apikey", null);
            if (null == apikey) {
                apikey = getPrefs(context).getString("standard_apikey", null);
                info("activating license with STANDARD apikey");
            } else {
                info("activating license with ADVANCED_MTD apikey");
            }
            if (null != apikey) {
                // The activation result arrives through the KNOX_LICENSE_STATUS broadcast handled
                // by mReceiver, which is why the receiver is registered first.
                KnoxEnterpriseLicenseManager.getInstance(context).activateLicense(apikey);

                // Both calls check isActivated, which reads flags that only the license broadcast
                // sets. On a first activation they therefore log and do nothing; they take effect
                // on later calls once a flag is stored.
                KnoxManager.addPackageToForceStopBlackList(context, context.getPackageName());
                KnoxManager.addPackageToBatteryOptimizationWhiteList(context, context.getPackageName());
            }
        } catch (Throwable throwable) {
            // Catching Throwable also covers linkage errors such as NoClassDefFoundError, which
            // are not Exceptions.
            info("error activating KNOX license with apikey : " + throwable.toString());
        }
    }

    /**
     * Add an application to Android's battery optimization whitelist.
     * The application won't be killed in deep sleep mode.
     *
     * @return true if the package was added
     */
    public static boolean addPackageToBatteryOptimizationWhiteList(Context context,
        String packageName) {

        info("addPackageToBatteryOptimizationWhiteList: " + packageName);

        boolean added = false;

        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                // Only the package name is given; the signature argument is null.
                AppIdentity appIdentity = new AppIdentity(packageName, null);

                ApplicationPolicy appPolicy = edm.getApplicationPolicy();

                int result = appPolicy.addPackageToBatteryOptimizationWhiteList(appIdentity);

                info("\tResult: " + result);
                // Only a result of exactly 0 counts as added. Any other code returns false, for
                // example -1, as does an exception or an inactive license.
                if (result == 0) {
                    added = true;
                }
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
        return added;
    }

    /**
     * This API allows you to add an application to the force stop blacklist.
     */
    private static void addPackageToForceStopBlackList(Context context, String packageName) {

        info("addPackageToForceStopBlackList: " + packageName);
        if (isActivated(context)) {
            final EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                // The package is added only when it is not already present, so repeated
                // activateLicense calls don't add it again.
                if (!edm.getApplicationPolicy().getPackagesFromForceStopBlackList().contains(packageName)) {
                    List<String> blackListItem = new ArrayList<String>();
                    blackListItem.add(packageName);
                    if (edm.getApplicationPolicy().addPackagesToForceStopBlackList(blackListItem)) {
                        info("\tAdded");
                    } else {
                        info("\tNot Added");
                    }
                }
            } catch (Exception e) {
                info(TAG, "Exception: " + e);
            }
        } else {
            info("\tNot activated. Can't add to blacklist.");
        }
    }

    /**
     * To allow an application to be installed or given permissions. Disable a blocklist item remove it from blocklist
     * This will not re-enable the app, use ApplicationPolicy.setEnableApplication( packageName ) for that.
     */
    public static void allowApp(Context context, String PackageName) {
        info("allowApp: " + PackageName);
        // Unlike most methods here, this needs the MTD flag, so a standard-only license leaves the
        // blocklist untouched even though blockApp accepts either flag.
        if (isMtdActivated(context)) {
            try {
                ApplicationPolicy appPolicy =
                    EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
                appPolicy.removeAppPackageNameFromBlackList(PackageName);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Meant to allow unencrypted data; currently only obtains the device manager.
     */
    public static void allowDataUnencrypted(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Allow joining any Wifi, regardless of security.
     */
    public static void allowMinimumWifiSecurity(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                // This is the same setter forceMinimumWifiSecurity calls with 3, so each call
                // replaces the value the other one set.
                edm.getWifiPolicy().setMinimumRequiredSecurity(0);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Removes the rule that denies traffic from an application.
     */
    public static void allowPackageTraffic(Context context, String PackageName) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                Firewall fw = edm.getFirewall();
                // The rule mirrors the one built in denyPackageTraffic (DENY, IPv4, package with
                // no signature) and is passed to removeRules. The firewall itself stays enabled,
                // so other rules remain in force.
                FirewallRule fwExemption = new FirewallRule(FirewallRule.RuleType.DENY,
                    Firewall.AddressType.IPV4);
                fwExemption.setApplication(new AppIdentity(PackageName, null));
                fw.removeRules(new FirewallRule[] { fwExemption });
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Allows VPNs on the device.
     */
    public static void allowVpns(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                RestrictionPolicy rp = edm.getRestrictionPolicy();
                // Undoes blockVpns; both accept either enabled flag.
                rp.allowVpn(true);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * This method applies select actions based on the current set of active threats.
     * See ThreatResponse for more information about the currently supported threat responses
     */
    public static void applyActionsForActiveThreats(Context context) {

        info("applyActionsForActiveThreats()");

        // Threats without the KNOX_DATA_LOSS_PREVENTION response are only logged; with no active
        // threats nothing happens.
        List<Threat> threats = ThreatUtil.getAllActiveThreats();

        for (Threat activeThreat : threats) {
            List<ThreatResponse> responses = activeThreat.getResponseList();
            info("looking up active threat : " + activeThreat.getThreatType());
            for (ThreatResponse resp : responses) {
                info("  - response : " + resp);
            }

            if (responses.contains(ThreatResponse.KNOX_DATA_LOSS_PREVENTION)) {
                KnoxManager.applyDataLossPreventionActions(context);
                // the actions are applied once, for the first matching threat
                break;
            }
        }
    }

    /**
     * Blocks device actions that might allow for a device to send or receive data
     */
    public static void applyDataLossPreventionActions(Context context) {
        // Requires the MTD flag even though each block method below only checks isActivated. Each
        // restrict flag defaults to false, so a flag that was never stored means no action for
        // that interface. Several block methods catch only SecurityException, so any other runtime
        // exception from them ends this sequence early.
        if (isMtdActivated(context)) {
            if (getPrefs(context).getBoolean("knox_mtd_restrict_wifi", false)) {
                blockWifiInterface(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_nfc", false)) {
                blockNfcInterface(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_bluetooth", false)) {
                blockAllBluetooth(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_cellular", false)) {
                blockCellularData(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_beam", false)) {
                blockBeamInterface(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_bluetooth_sharing", false)) {
                blockBluetoothSharing(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_clipboard", false)) {
                blockClipboard(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_sdcard", false)) {
                blockSdCardTransfer(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_screen_capture", false)) {
                blockScreenCapture(context);
            }

            // Checked last, so every enabled restriction has already been attempted before a wipe
            // is requested.
            if (getPrefs(context).getBoolean("knox_mtd_wipe_device", false)) {
                wipeDevice(context);
            }
        }
    }

    /**
     * This API blocks Bluetooth communication. Use API unblockAllBluetooth() to unblock it.
     */
    public static void blockAllBluetooth(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                RestrictionPolicy rp = edm.getRestrictionPolicy();

                rp.allowBluetooth(false);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Blocks all network traffic by enabling the KNOX firewall
     */
    public static void blockAllNetworkWithFirewall(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                Firewall fw = edm.getFirewall();
                // A DENY rule with only the IPv4 address type set, with no app or address
                // attached.
                FirewallRule fwDeny =
                    new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV4);
                fw.addRules(new FirewallRule[] { fwDeny });
                // Enabled after the rule is added, so the deny rule is already in the rule set
                // when filtering starts.
                fw.enableFirewall(true);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Disallows this app from being installed
     */
    public static void blockApp(Context context, String PackageName) {
        info("blockApp: " + PackageName);
        if (isActivated(context)) {
            try {
                ApplicationPolicy appPolicy =
                    EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
                // Adds the package to the blocklist. allowApp removes it again, but allowApp needs
                // the MTD flag while this needs either flag.
                appPolicy.addAppPackageNameToBlackList(PackageName);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Blocks the Samsung S Beam feature.
     */
    public static void blockBeamInterface(Context context) {
        // Only SecurityException is caught here and in the similar block and unblock methods that
        // follow this pattern, so other runtime exceptions from the policy call reach the caller.
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            RestrictionPolicy rp = edm.getRestrictionPolicy();
            try {
                rp.allowSBeam(false);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Blocks Bluetooth data transfer on the device
     */
    public static void blockBluetoothSharing(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                edm.getBluetoothPolicy().setAllowBluetoothDataTransfer(false);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Disables cellular data on the device.
     */
    public static void blockCellularData(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                RestrictionPolicy rp = edm.getRestrictionPolicy();
                rp.setCellularData(false);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Blocks the clipboard on the device
     */
    public static void blockClipboard(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                edm.getRestrictionPolicy().setClipboardEnabled(false);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Disables NFC on the device
     */
    public static void blockNfcInterface(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                // NFC is switched off first and then state changes are locked, so the user cannot
                // turn it back on. unblockNfcInterface only lifts the lock and leaves NFC off.
                edm.getNfcPolicy().startNFC(false);
                edm.getNfcPolicy().allowNFCStateChange(false);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Blocks the user from using their phone for calling (except emergency calling).
     */
    public static void blockPhonecalls(Context context) {
        // Needs the MTD flag, while unblockPhonecalls accepts either flag.
        if (isMtdActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                edm.getPhoneRestrictionPolicy().setEmergencyCallOnly(true);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Blocks the use phone for SMS and MMS operations
     */
    public static void blockSMS(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                // Incoming and outgoing SMS and MMS are set one after another; an exception in any
                // call skips the ones after it.
                edm.getPhoneRestrictionPolicy().allowIncomingSms(false);
                edm.getPhoneRestrictionPolicy().allowIncomingMms(false);
                edm.getPhoneRestrictionPolicy().allowOutgoingSms(false);
                edm.getPhoneRestrictionPolicy().allowOutgoingMms(false);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Block functionality for taking screen captures or screen video recording
     */
    public static void blockScreenCapture(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                edm.getRestrictionPolicy().setScreenCapture(false);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * This API Disables SD card
     */
    public static void blockSdCardTransfer(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                // Both the card state and write access are switched off; unblockSdCardTransfer
                // restores the two in the same order.
                edm.getRestrictionPolicy().setSdCardState(false);
                edm.getRestrictionPolicy().allowSDCardWrite(false);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Blocks all VPN interfaces on device.
     */
    public static void blockVpns(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                RestrictionPolicy rp = edm.getRestrictionPolicy();
                rp.allowVpn(false);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Blocks all Wifi on the device.
     */
    public static void blockWifiInterface(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            RestrictionPolicy rp = edm.getRestrictionPolicy();
            try {
                // Wifi is turned off through the platform WifiManager before Knox disallows it, so
                // a current connection is dropped as well as future ones being refused.
                WifiManager wifi =
                    (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(false);
                rp.allowWiFi(false);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Blocks the device from joining a specific wifi network
     */
    public static void blockWifiSSID(Context context, String SSID) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                // unblockWifiSSID removes the same SSID string from the blocked list.
                edm.getWifiPolicy().addBlockedNetwork(SSID);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Touches the Samsung classes; throws if the device does not provide the KNOX SDK.
     */
    private static void checkClasses() {
        // The static call forces the SDK class to load; on a device without the SDK this throws a
        // linkage error, which isKnoxDevice catches.
        EnterpriseDeviceManager.getAPILevel();
    }

    /**
     * De-activate a single API Key and its Knox license. This should only be used when removing all
     * protection from application
     *
     * @param context context used for preferences
     */
    public static void deActivateLicense(Context context) {
        String apikey = null;
        try {
            // The MTD key is chosen first, and only the chosen key is removed from prefs. With
            // both keys stored, a second call is needed to deactivate and remove the standard key.
            apikey = getPrefs(context).getString("mtd_apikey", null);
            if (null == apikey) {
                info("deactivating license with STANDARD apikey: " + apikey);
                apikey = getPrefs((context)).getString("standard_apikey", null);
                getPrefs(context).edit().remove("standard_apikey").apply();
            } else {
                info("deactivating license with ADVANCED_MTD apikey");
                getPrefs(context).edit().remove("mtd_apikey").apply();
            }
            if (null != apikey) {
                KnoxEnterpriseLicenseManager.getInstance(context).deActivateLicense(apikey);
                // Only knox_mtd_enabled is cleared here; knox_standard_enabled keeps its stored
                // value.
                getPrefs(context).edit().putBoolean("knox_mtd_enabled", false).apply();

                DateFormatter.setBooleanStat("STAT_KNOX_ADVANCED_MTD_ENABLED", false);
            }
        } catch (Throwable throwable) {
            info("error deactivating KNOX license with apikey : " + throwable.toString());
        }
    }

    /**
     * Blocks all IPv4 traffic of an application with a firewall rule.
     */
    public static void denyPackageTraffic(Context context, String PackageName) {
        info("denyPackageTraffic: " + PackageName);
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                Firewall fw = edm.getFirewall();
                // Each call adds a new DENY IPv4 rule bound to the package and enables the
                // firewall again; allowPackageTraffic passes the same rule shape to removeRules.
                FirewallRule fwExemption = new FirewallRule(FirewallRule.RuleType.DENY,
                    Firewall.AddressType.IPV4);
                fwExemption.setApplication(new AppIdentity(PackageName, null));
                fw.addRules(new FirewallRule[] { fwExemption });
                fw.enableFirewall(true);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Disables an application
     */
    public static void disableApplication(Context context, String PackageName) {
        info("disableApplication: " + PackageName);
        if (isActivated(context)) {
            try {
                ApplicationPolicy appPolicy =
                    EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
                appPolicy.setDisableApplication(PackageName);

                // flag the threats associated and/or sideloaded apps for this app as mitigated
                List<ThreatType> threatTypes = new ArrayList<>();
                threatTypes.add(ThreatType.APK_SUSPECTED);
                threatTypes.add(ThreatType.OUT_OF_COMPLIANCE_APP);
                threatTypes.add(ThreatType.SIDELOADED_APP);

                // Only the three app-related threat types are looked up, and a threat is marked
                // only when its package name equals the one just disabled.
                List<Threat> appThreats = ThreatUtil.getActiveThreats(threatTypes);

                for (Threat appThreat : appThreats) {
                    if (appThreat.getPackageName().equals(PackageName)) {
                        // Threats whose file lies in the download directory stay active; the rest
                        // are marked UNINSTALLED.
                        if (!FileUtils.isInDownloadDirectory(appThreat.getMalwarePath())) {
                            appThreat.setAppMitigated(context,
                                Threat.AppMitigationReason.UNINSTALLED);
                        }
                    }
                }
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Re-enables a disabled application so it can run again.
     */
    public static void enableApp(Context context, String PackageName) {
        info("enableApp: " + PackageName);
        if (isActivated(context)) {
            try {
                ApplicationPolicy appPolicy =
                    EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
                // Counterpart of disableApplication; threats already marked mitigated there are
                // not changed back.
                appPolicy.setEnableApplication(PackageName);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Forces all Urls to open in the Site Insight
     */
    public static void enforceSiteInsight(Context context) {
        if (isActivated(context)) {
            try {
                Intent intent = ApplicationPolicy.OPEN_URL_TASK;
                ComponentName SModApp =
                    new ComponentName(context, "com.prinevia.zips.insight.SIDefaultCheckActivity");
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                // Sets the given activity of this app as the default handler for the
                // ApplicationPolicy.OPEN_URL_TASK intent, so intents of that kind resolve to it.
                edm.getApplicationPolicy().setDefaultApplication(intent, SModApp);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Blocks traffic to an IPv4 address with a firewall rule.
     */
    public static void firewallIP(Context context, String IP) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                Firewall fw = edm.getFirewall();
                FirewallRule fwExemption = new FirewallRule(FirewallRule.RuleType.DENY,
                    Firewall.AddressType.IPV4);
                // The IP string is used as given; unfirewallIP builds the same rule from an IP
                // string to remove it.
                fwExemption.setIpAddress(IP);
                fw.addRules(new FirewallRule[] { fwExemption });
                fw.enableFirewall(true);
            } catch (Exception e) {

                info("\tException: " + e);
            }
        }
    }

    /**
     * This API allows you to force internal and external storage encryption.
     */
    public static void forceDataEncrypted(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                // External storage is set before internal, so an exception on the first call skips
                // the second.
                edm.getDeviceSecurityPolicy().setExternalStorageEncryption(true);
                edm.getDeviceSecurityPolicy().setInternalStorageEncryption(true);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Forces a minimum required security level for joined Wifi networks.
     */
    public static void forceMinimumWifiSecurity(Context context) {
        if (isActivated(context)) {
            try {

                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                edm.getWifiPolicy().setMinimumRequiredSecurity(3);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Used to determine if an app is disabled
     *
     * @return false only if Knox reports the app as disabled
     */
    public static boolean getApplicationStateEnabled(Context context, String PackageName) {
        // Starts as true, so an inactive license or a failing query both report the app as
        // enabled.
        boolean enabled = true;

        if (isActivated(context)) {
            try {
                ApplicationPolicy appPolicy =
                    EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
                enabled = appPolicy.getApplicationStateEnabled(PackageName);
            } catch (Exception e) {
                info("\tException: " + e);
                enabled = true;
            }
        }
        return enabled;
    }

    /**
     * Internal storage to track key/value preferences used by API
     *
     * @return preferences
     */
    private static SharedPreferences getPrefs(Context context) {
        // Every call opens the same private "knox" file. Keys used are mtd_apikey,
        // standard_apikey, knox_mtd_enabled, knox_standard_enabled, the knox_mtd_restrict_* flags
        // and knox_mtd_wipe_device.
        return context.getSharedPreferences("knox", Context.MODE_PRIVATE);
    }

    /**
     * Logs a message at level 4, prefixed with the tag.
     */
    private static void info(String msg, Object... vals) {
        // vals are forwarded unchanged to Logger2.log together with the prefixed message.
        Logger2.log(4, TAG + ": " + msg, vals);
    }

    /**
     * Registers the network analytics profile for this app unless it is already activated.
     */
    public static void initNetworkCollection(Context context) {
        try {
            NetworkAnalytics netAnalytics =
                EnterpriseKnoxManager.getInstance(context).getNetworkAnalytics();

            // Any result other than 1 leads to registering the profile, so a call while the
            // profile is already active does nothing.
            if (netAnalytics.isProfileActivated("Z_NETWORK_COLLECTION") != 1) {
                PackageInfo packageinfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                // Only the first signing certificate is used, in the hex character form returned
                // by toCharsString.
                Signature signature = packageinfo.signatures[0];
                String currentAppSignature = signature.toCharsString();

                JSONObject jsonProfileAttribute = new JSONObject();
                jsonProfileAttribute.put("profile_name",
                    "Z_NETWORK_COLLECTION");
                jsonProfileAttribute.put("package_name",
                    context.getPackageName());
                jsonProfileAttribute.put("package_signature",
                    currentAppSignature);
                jsonProfileAttribute.put("flags", 0);

                JSONObject jsonPacProfile = new JSONObject();
                jsonPacProfile.put("profile_attribute", jsonProfileAttribute);

                // The final JSON nests as NETWORK_ANALYTICS_PARAMETERS, then profile_attribute,
                // then the four fields profile_name, package_name, package_signature and flags set
                // to 0.
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("NETWORK_ANALYTICS_PARAMETERS", jsonPacProfile);

                String profile = jsonItem.toString();
                netAnalytics.registerNetworkMonitorProfile(profile);
            }
        } catch (JSONException e) {
        } catch (NoSuchMethodError e) {
            // Only NoSuchMethodError is logged; JSON, security and package-lookup failures end the
            // call without a log entry.
            Logger2.logTagged(TAG, "NoSuchMethodErrors: " + e);
        } catch (SecurityException e) {
        } catch (PackageManager.NameNotFoundException pname) {
        }
    }

    /**
     * Return true if any version of Knox is active.
     *
     * @return true if mtd or standard Knox is active.
     */
    public static boolean isActivated(Context context) {
        // Reads stored flags only and makes no SDK call, so the result reflects the last handled
        // license broadcast rather than the license's live state.
        return isMtdActivated(context) || isStandardActivated(context);
    }

    /**
     * This API allows you to determine whether an application is in the battery optimization white list
     *
     * @return true if the package is in the white list
     */
    public static boolean isBatteryOptimizationWhiteListed(Context context, String packageName) {
        info("isInOptimizationWhiteList: " + packageName);
        boolean inList = false;

        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);

                // False when the license is inactive or when the query throws.
                inList = edm.getApplicationPolicy().getPackagesFromBatteryOptimizationWhiteList()
                    .contains(packageName);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        } else {
            info("\tThis KNOX is not activated.");
        }
        return inList;
    }

    /**
     * Flag on if the device supports Knox.
     * This can be used for performing runtime detection.
     *
     * @return true if the supporting classes exist.
     */
    public static boolean isKnoxDevice() {
        if (checkedClasses) {
            return isKnoxDevice;
        }

        boolean result = true;

        // Set before the probe runs, so even a probe that throws is not repeated; the cached field
        // and the local result always agree.
        checkedClasses = true;

        try {
            checkClasses();
            // success
            isKnoxDevice = true;
        } catch (Throwable e) {
            // Reached when checkClasses throws, for example NoClassDefFoundError when the SDK
            // classes are absent.
            isKnoxDevice = false;
            result = false;
        }

        return result;
    }

    /**
     * Return true if Advanced MTD Knox key is activated.
     *
     * @return true if mtd Knox is active.
     */
    public static boolean isMtdActivated(Context context) {
        // Set only by the license receiver for a successful type-800 activation with an MTD key
        // stored and MTD supported, and cleared by deActivateLicense.
        return getPrefs(context).getBoolean("knox_mtd_enabled", false);
    }

    /**
     * Return true if Standard Knox key is activated.
     *
     * @return true if standard Knox is active.
     */
    public static boolean isStandardActivated(Context context) {
        // Set by the license receiver for standard activations; deActivateLicense does not clear
        // it.
        return getPrefs(context).getBoolean("knox_standard_enabled", false);
    }

    /**
     * Removes previously-set device actions
     */
    public static void mitigateDataLossPreventionActions(Context context) {
        // Undoes the nine restrictions that applyDataLossPreventionActions may apply, each only if
        // its restrict flag is set; the wipe flag has no counterpart. The flags themselves are
        // kept, so a later apply call blocks the same interfaces again.
        if (isMtdActivated(context)) {
            if (getPrefs(context).getBoolean("knox_mtd_restrict_wifi", false)) {
                unblockWifiInterface(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_nfc", false)) {
                unblockNfcInterface(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_bluetooth", false)) {
                unblockAllBluetooth(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_cellular", false)) {
                unblockCellularData(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_beam", false)) {
                unblockBeamInterface(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_bluetooth_sharing", false)) {
                unblockBluetoothSharing(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_clipboard", false)) {
                unblockClipboard(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_sdcard", false)) {
                unblockSdCardTransfer(context);
            }

            if (getPrefs(context).getBoolean("knox_mtd_restrict_screen_capture", false)) {
                unblockScreenCapture(context);
            }
        }
    }

    /**
     * Used to register the Knox broadcast receiver on the application context
     */
    private static void registerReceiver() {
        info("registerKnoxReceiver: registering receivers");
        // Seven actions are registered, but mReceiver acts only on the license status, audit dump
        // result and NPA status actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        intentFilter.addAction("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT");
        intentFilter.addAction("com.samsung.android.knox.intent.action.LOG_EXCEPTION");
        intentFilter.addAction("com.samsung.android.knox.intent.action.AUDIT_CRITICAL_SIZE");
        intentFilter.addAction("com.samsung.android.knox.intent.action.AUDIT_MAXIMUM_SIZE");
        intentFilter.addAction("com.samsung.android.knox.intent.action.AUDIT_FULL_SIZE");
        intentFilter.addAction("com.samsung.android.knox.intent.action.NPA_STATUS");

        if (null != KnoxManager.context) {
            // The application context is used, so the registration is not tied to the lifetime of
            // a passed-in activity or service. Each activateLicense and setApiKey call registers
            // mReceiver with the same filter again.
            KnoxManager.context.getApplicationContext()
                .registerReceiver(mReceiver, intentFilter, KNOX_ANDROID_PERMISSION, null);
        } else {
            info("registerKnoxReceiver: can't register knox receiver. Context is null.");
        }
    }

    /**
     * Builds the app identity for the package; does not remove it from the whitelist.
     *
     * @return always false
     */
    public static boolean removePackageFromBatteryOptimizationWhiteList(Context context,
        String packageName) {
        info("removePackageFromBatteryOptimizationWhiteList: " + packageName);

        boolean removed = false;

        if (isActivated(context)) {
            AppIdentity appIdentity;
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                appIdentity = new AppIdentity(packageName, FileUtils.getApkSignature(context, packageName));
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
        return removed;
    }

    /**
     * This API allows you to remove application runtime permissions.
     */
    public static void removeRuntimePermissions(Context context, String PackageName) {
        if (isActivated(context)) {
            try {
                PackageManager pm = context.getPackageManager();
                // Every permission the package requests is passed, with state 1, to
                // applyRuntimePermissions. An unknown package throws NameNotFoundException, which
                // the catch below logs.
                PackageInfo packageInfo = pm.getPackageInfo(PackageName, PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = packageInfo.requestedPermissions;

                AppIdentity appIdentity = new AppIdentity(PackageName, null);

                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);

                ApplicationPolicy appPolicy = edm.getApplicationPolicy();
                List<String> permissionList = Arrays.asList(requestedPermissions);
                appPolicy.applyRuntimePermissions(appIdentity, permissionList, 1);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Used to pass on the knox key and store in internal prefs for later activation
     *
     * @param apikey knox API key to store
     */
    public static void setApiKey(Context _context, String apikey, KnoxKeyType keyType) {
        context = _context;
        // Registration happens before the key is checked, so even a rejected blank key leaves the
        // receiver registered and the static context set.
        registerReceiver();

        if (null == apikey || apikey.isEmpty()) {
            info("Error, attempting to set blank apikey from TRM");
            return;
        }

        // Only stores the key, replacing any earlier key of the same type; activateLicense must
        // run afterwards to send it to the license manager.
        if (keyType.equals(KnoxKeyType.STANDARD)) {
            info("Received new STANDARD apikey");

            getPrefs(context).edit().putString("standard_apikey", apikey).apply();
        } else if (keyType.equals(KnoxKeyType.ADVANCED_MTD)) {
            info("Received new ADVANCED_MTD apikey");

            getPrefs(context).edit().putString("mtd_apikey", apikey).apply();
        }
    }

    /**
     * This API allows you to allow Bluetooth communication. Use API blockAllBluetooth() to block it.
     */
    public static void unblockAllBluetooth(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                RestrictionPolicy rp = edm.getRestrictionPolicy();
                // Undoes blockAllBluetooth; both accept either enabled flag.
                rp.allowBluetooth(true);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Removes the firewall rule that blocks all network traffic
     */
    public static void unblockAllNetworkWithFirewall(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                Firewall fw = edm.getFirewall();
                FirewallRule fwDeny =
                    new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV4);
                // Removes the rule but leaves the firewall enabled, so rules added by
                // denyPackageTraffic or firewallIP stay in force.
                fw.removeRules(new FirewallRule[] { fwDeny });
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Re-Enables the Samsung S Beam feature.
     */
    public static void unblockBeamInterface(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            RestrictionPolicy rp = edm.getRestrictionPolicy();
            try {
                rp.allowSBeam(true);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * This API allows you to unblock Bluetooth sharing
     */
    public static void unblockBluetoothSharing(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                edm.getBluetoothPolicy().setAllowBluetoothDataTransfer(true);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Re-allows cellular usage
     */
    public static void unblockCellularData(Context context) {
        // Needs the MTD flag, unlike blockCellularData, which accepts either flag.
        if (isMtdActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                RestrictionPolicy rp = edm.getRestrictionPolicy();
                rp.setCellularData(true);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Enables the clipboard on the device
     */
    public static void unblockClipboard(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                edm.getRestrictionPolicy().setClipboardEnabled(true);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Allows NFC state changes on the device again
     */
    public static void unblockNfcInterface(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                // NFC stays off after this call; only the state-change lock set by
                // blockNfcInterface is lifted.
                edm.getNfcPolicy().allowNFCStateChange(true);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Re-Allows the user to use their phone for calling.
     */
    public static void unblockPhonecalls(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                edm.getPhoneRestrictionPolicy().setEmergencyCallOnly(false);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Re-Allows the use phone for SMS and MMS operations
     */
    public static void unblockSMS(Context context) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                edm.getPhoneRestrictionPolicy().allowIncomingSms(true);
                edm.getPhoneRestrictionPolicy().allowIncomingMms(true);
                edm.getPhoneRestrictionPolicy().allowOutgoingSms(true);
                edm.getPhoneRestrictionPolicy().allowOutgoingMms(true);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Remove block on functionality for taking screen captures or screen video recording
     */
    public static void unblockScreenCapture(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                edm.getRestrictionPolicy().setScreenCapture(true);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Re-Enables the SD card
     */
    public static void unblockSdCardTransfer(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            try {
                edm.getRestrictionPolicy().setSdCardState(true);
                edm.getRestrictionPolicy().allowSDCardWrite(true);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Allows Wifi on the device again
     */
    public static void unblockWifiInterface(Context context) {
        if (isActivated(context)) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
            RestrictionPolicy rp = edm.getRestrictionPolicy();
            try {
                // don't change current value of phone's wifi. Simply allow it once again.
                rp.allowWiFi(true);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Allow a device to join a specific wifi network. Assumes it was previously blocked.
     */
    public static void unblockWifiSSID(Context context, String SSID) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                edm.getWifiPolicy().removeBlockedNetwork(SSID);
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Removes the firewall rule that blocks an IPv4 address.
     */
    public static void unfirewallIP(Context context, String IP) {
        if (isActivated(context)) {
            try {
                EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
                Firewall fw = edm.getFirewall();
                FirewallRule fwExemption = new FirewallRule(FirewallRule.RuleType.DENY,
                    Firewall.AddressType.IPV4);
                // Builds the same DENY IPv4 rule shape as firewallIP from the IP string and
                // removes it; the firewall stays enabled.
                fwExemption.setIpAddress(IP);
                fw.removeRules(new FirewallRule[] { fwExemption });
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * Uninstalls an application and flags its app threats as mitigated on success.
     */
    public static void uninstallApplication(Context context, String PackageName, boolean enumerate) {
        info("uninstallApplication: " + PackageName);
        if (isActivated(context)) {
            try {
                ApplicationPolicy appPolicy =
                    EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
                // enumerate is passed straight to the SDK. Threats are marked mitigated only when
                // the call returns true, while a false result logs a failure and leaves the
                // threats active.
                if (appPolicy.uninstallApplication(PackageName, enumerate)) {
                    Logger2.log(4, "Knox uninstallApplication success");

                    // flag the threats associated and/or sideloaded apps for this app as mitigated
                    List<ThreatType> threatTypes = new ArrayList<>();
                    threatTypes.add(ThreatType.APK_SUSPECTED);
                    threatTypes.add(ThreatType.OUT_OF_COMPLIANCE_APP);
                    threatTypes.add(ThreatType.SIDELOADED_APP);

                    List<Threat> appThreats = ThreatUtil.getActiveThreats(threatTypes);

                    for (Threat appThreat : appThreats) {
                        if (appThreat.getPackageName().equals(PackageName)) {
                            if (!FileUtils.isInDownloadDirectory(appThreat.getMalwarePath())) {
                                appThreat.setAppMitigated(context,
                                    Threat.AppMitigationReason.UNINSTALLED);
                            }
                        }
                    }
                } else {
                    Logger2.logSimple("Knox uninstallApplication fail");
                }
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }
    }

    /**
     * This method updates underlying MTD flag controlling how that code handles MTD active state
     * and potential wipe actions.
     */
    public static void updateDataLossPreventionActions(Context context,
        ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention config) {

        // Written first on every call, whatever the config holds.
        DateFormatter.setStat("STAT_KNOX_ADVANCED_MTD_ENABLED_DATE", System.currentTimeMillis());
        Set<String> enabledActions = new HashSet<>();

        // A restrict=true entry only records the flag, and blocking waits for
        // applyDataLossPreventionActions. A restrict=false entry lifts a previously flagged
        // restriction at once and clears the flag. Example: wifi is flagged true and the new
        // config says false, so unblockWifiInterface runs and the flag becomes false.
        for (ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention.ToggleInterface toggleInterface : config.getToggleInterfacesList()) {
            // Interfaces absent from the list keep their stored flag; if one appears twice, the
            // later entry decides what stays stored.
            switch (toggleInterface.getIface()) {

                case WIFI: {
                    if (toggleInterface.getRestrict()) {
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_wifi", true).apply();
                        enabledActions
                            .add(context.getString(ResourceIds.string.knox_mtd_disable_wifi_interface));
                    } else {
                        if (getPrefs(context).getBoolean("knox_mtd_restrict_wifi", false)) {
                            unblockWifiInterface(context);
                        }
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_wifi", false).apply();
                    }
                    break;
                }

                case NFC: {
                    if (toggleInterface.getRestrict()) {
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_nfc", true).apply();
                        enabledActions
                            .add(context.getString(ResourceIds.string.knox_mtd_disable_nfc_interface));
                    } else {
                        if (getPrefs(context).getBoolean("knox_mtd_restrict_nfc", false)) {
                            unblockNfcInterface(context);
                        }
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_nfc", false).apply();
                    }
                    break;
                }

                case BLUETOOTH: {
                    if (toggleInterface.getRestrict()) {
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_bluetooth", true).apply();
                        enabledActions
                            .add(context.getString(ResourceIds.string.knox_mtd_disable_bluetooth_interface));
                    } else {
                        if (getPrefs(context).getBoolean("knox_mtd_restrict_bluetooth", false)) {
                            unblockAllBluetooth(context);
                        }
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_bluetooth", false).apply();
                    }
                    break;
                }

                case CELLULAR: {
                    if (toggleInterface.getRestrict()) {
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_cellular", true).apply();
                        enabledActions
                            .add(context.getString(ResourceIds.string.knox_mtd_disable_cellular_interface));
                    } else {
                        if (getPrefs(context).getBoolean("knox_mtd_restrict_cellular", false)) {
                            unblockCellularData(context);
                        }
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_cellular", false).apply();
                    }
                    break;
                }

                case BEAM: {
                    if (toggleInterface.getRestrict()) {
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_beam", true).apply();
                        enabledActions
                            .add(context.getString(ResourceIds.string.knox_mtd_disable_beam_interface));
                    } else {
                        if (getPrefs(context).getBoolean("knox_mtd_restrict_beam", false)) {
                            unblockBeamInterface(context);
                        }
                        getPrefs(context).edit().putBoolean("knox_mtd_restrict_beam", false).apply();
                    }
                    break;
                }

                // Any other interface value leaves all flags unchanged.
                default: {
                    // do nothing
                }
            }
        }

        // These four toggles come from plain booleans rather than the interface list, but follow
        // the same record-or-undo rule.
        if (config.getRestrictBluetooth()) {
            getPrefs(context).edit().putBoolean("knox_mtd_restrict_bluetooth_sharing", true).apply();
            enabledActions.add(context.getString(ResourceIds.string.knox_mtd_restrict_bluetooth_sharing));
        } else {
            if (getPrefs(context).getBoolean("knox_mtd_restrict_bluetooth_sharing", false)) {
                unblockBluetoothSharing(context);
            }
            getPrefs(context).edit().putBoolean("knox_mtd_restrict_bluetooth_sharing", false).apply();
        }

        if (config.getRestrictClipboard()) {
            getPrefs(context).edit().putBoolean("knox_mtd_restrict_clipboard", true).apply();
            enabledActions.add(context.getString(ResourceIds.string.knox_mtd_restrict_clipboard));
        } else {
            if (getPrefs(context).getBoolean("knox_mtd_restrict_clipboard", false)) {
                unblockClipboard(context);
            }
            getPrefs(context).edit().putBoolean("knox_mtd_restrict_clipboard", false).apply();
        }

        if (config.getRestrictSdCard()) {
            getPrefs(context).edit().putBoolean("knox_mtd_restrict_sdcard", true).apply();
            enabledActions.add(context.getString(ResourceIds.string.knox_mtd_restrict_sdcard_transfer));

        } else {
            if (getPrefs(context).getBoolean("knox_mtd_restrict_sdcard", false)) {
                unblockSdCardTransfer(context);
            }
            getPrefs(context).edit().putBoolean("knox_mtd_restrict_sdcard", false).apply();
        }

        if (config.getRestrictScreenCapture()) {
            getPrefs(context).edit().putBoolean("knox_mtd_restrict_screen_capture", true).apply();
            enabledActions.add(context.getString(ResourceIds.string.knox_mtd_restrict_screen_capture));

        } else {
            if (getPrefs(context).getBoolean("knox_mtd_restrict_screen_capture", false)) {
                unblockScreenCapture(context);
            }
            getPrefs(context).edit().putBoolean("knox_mtd_restrict_screen_capture", false).apply();
        }

        // Turning wipe off only clears the flag; no undo call is made.
        if (config.getWipeData()) {
            getPrefs(context).edit().putBoolean("knox_mtd_wipe_device", true).apply();
            enabledActions.add(context.getString(ResourceIds.string.knox_mtd_wipe_device_data));
        } else {
            getPrefs(context).edit().putBoolean("knox_mtd_wipe_device", false).apply();
        }

        // Stores the localized names of every restriction set to true in this call; an empty set
        // means none were requested.
        DateFormatter.setStat("STAT_KNOX_ADVANCED_MTD_DATA_LOSS_PREVENTION", enabledActions);
    }

    /**
     * Wipes the device
     */
    public static void wipeDevice(Context context) {
        if (isActivated(context)) {
            DeviceSecurityPolicy SecurityPolicy =
                EnterpriseDeviceManager.getInstance(context).getDeviceSecurityPolicy();
            try {
                // Runs whenever either enabled flag is set; applyDataLossPreventionActions reaches
                // it only when knox_mtd_wipe_device is true.
                SecurityPolicy.wipeDevice(3);
            } catch (SecurityException se) {
            }
        }
    }

    /**
     * Copies origFile to copyTo and deletes the original only after the whole copy has been
     * flushed. A missing source or any I/O error leaves the original in place, and the error is
     * dropped without logging. Both streams are closed in finally, output first.
     */
    private static void dumpAuditLog(String origFile, String copyTo) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(origFile);
            out = new FileOutputStream(copyTo);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file, and writing only the bytes read keeps a short last
            // chunk from copying stale buffer contents. Example: a 2500-byte file copies as 1024,
            // 1024 and 452 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();

            // delete the original file
            new File(origFile).delete();
        } catch (FileNotFoundException fnfe1) {
            String exception = fnfe1.getMessage();
        } catch (IOException e) {
            String exception = e.getMessage();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps the state and message in a KnoxStateEvent, that in a KnoxStateMessage, and that in a
     * ProtoEvent whose header is GENERIC_EVENT with code EVENT_KNOX_MTD_STATE_UPDATE, then hands
     * it to Zcloud.notifyEventObj. Any Exception while building or sending is swallowed, so
     * callers get no result.
     */
    public static void sendKnoxStateEvent(Context context, PrineviaProto.KnoxStateEvent.State sts, String msg) {

        try {

            PrineviaProto.KnoxStateEvent k =
                PrineviaProto.KnoxStateEvent.newBuilder().setState(sts).setMessage(msg)
                    .build();

            PrineviaProto.KnoxStateMessage m =
                PrineviaProto.KnoxStateMessage.newBuilder().setEvent(k).build();

            PrineviaProto.EventHeader h =
                PrineviaProto.EventHeader.newBuilder().setType(PrineviaProto.EventType.GENERIC_EVENT)
                    .setCode(PrineviaProto.EventCode.EVENT_KNOX_MTD_STATE_UPDATE)
                    .build();

            PrineviaProto.ProtoEvent ev =
                PrineviaProto.ProtoEvent.newBuilder().setHeader(h).setKnoxMessage(m)
                    .build();

            Zcloud.notifyEventObj(ev);

        } catch (Exception ee) {
        }
    }

    /**
     * Chooses which prefs key setApiKey writes: standard_apikey for STANDARD, mtd_apikey for
     * ADVANCED_MTD.
     */
    public enum KnoxKeyType {
        STANDARD, ADVANCED_MTD;
    }
}
