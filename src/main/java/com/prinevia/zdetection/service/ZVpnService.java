/*
 * Runs an Android VPN that routes all IPv4 traffic into a TUN interface and hands that interface's
 * file descriptor to native code, which applies phishing, sinkhole and unsecure-traffic tunnelling
 * rules. Feature state lives in static volatile flags: each enable or disable method flips a flag
 * and calls reloadVPNSettings. On the service's thread pool, reloadVPNSettings either stops the
 * VPN when nothing is enabled, or sends a clear command followed by the current JSON commands
 * through runApiCommandbyJNI. Other components reach the running instance by binding through
 * runOnVpnService, which runs a ServiceAction against it and then unbinds. Native code calls back
 * into the @Keep methods to report phishing and blocked hosts, count statistics and request URL
 * checks, and verdicts go back as PHISHING_CHECK_RESULT commands. onCreate establishes the
 * interface and starts ProtectThread, while stopVpn, onRevoke and onDestroy tear it down.
 */
package com.prinevia.zdetection.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.prinevia.siteinsight.PhishingApi;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.TRApi;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.CloudSession;
import common.DateFormatter;
import o.DeviceInfo;
import common.Logger2;
import common.PermissionListener;
import o.PhishingCheckTask;
import o.PhishingDbReloadTask;
import o.PhishingScanner;
import common.ReflectionHelper;
import o.ReloadSettingsAction;
import common.ResourceIds;
import common.StatusListener;
import o.StopVpnAction;
import o.UrlReporter;
import o.VpnPolicy;
import o.WhitelistAction;
import o.WifiChangeAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVpnService extends VpnService {
    /**
     * Permission name requested through ZPermissionChecker and then looked for in the granted list
     * to decide whether the service may be started.
     */
    public static final String VPN_ANDROID_PERMISSION = "prinevia.mock.permission.localvpn";

    private static final String TAG = "ZVpnService";

    /**
     * Threat UUID that turned tunnelling on; enableTunnelUnsecureTraffic overwrites it only with a
     * non-empty value, and disableTunnelUnsecureTraffic clears it.
     */
    public static volatile String tunnelUnsecureTrafficOriginalThreatUUID;
    public static volatile boolean isTunnelUnsecureTrafficEnabled;
    /**
     * When true and no feature remains enabled, disableTunnelUnsecureTraffic stops the VPN instead
     * of only reloading the settings.
     */
    public static volatile boolean WasStartedByTunnelUnsecureTrafficAction;

    public static volatile String sinkholeOriginalThreatUUID;
    public static volatile boolean isNetworkSinkholeEnabled;
    /**
     * Counterpart of the tunnelling flag above, read by disableNetworkSinkhole to choose between
     * stopping and reloading.
     */
    public static volatile boolean WasStartedBySinkhole;

    public static volatile boolean isPhishingVpnEnabled;
    public static volatile boolean WasStartedByUser;

    /**
     * Set true in onCreate and false in stopVpn and onDestroy; the static ...IfRunning helpers
     * skip binding entirely while it is false.
     */
    public static volatile boolean IsRunning;

    /**
     * Stays null when establish fails, in which case onCreate stops the service instead of
     * starting ProtectThread.
     */
    private ParcelFileDescriptor vpnInterface = null;

    /**
     * Single host address for the TUN side, added with prefix length 32 in onCreate.
     */
    private static final String VPN_ADDRESS = "10.0.0.2";
    private static final String IPv4_ROUTE = "0.0.0.0"; // Intercept everything
    /**
     * Native-backed phishing scanner: ProtectThread and reopenNativeResources open it on the files
     * directory, and stopVpn and onDestroy close it.
     */
    PhishingApi phishingApi = new PhishingApi();
    /**
     * Shared by every call to enableLocalVpnAndAskPermission, so a new denied request cancels the
     * previous poller before starting its own.
     */
    static Timer permissionCheckTimer;

    /**
     * Created in onCreate on the thread that runs onCreate; toasts, resource release and whitelist
     * reloads are posted through it.
     */
    private Handler handler;
    /**
     * Four worker threads for settings reloads, DB reloads and URL checks; it stays null until
     * onCreate, which reloadVPNSettings checks for.
     */
    private ExecutorService fixedThreadPool;

    /**
     * Shared by notifyPhishing (keyed by URL) and notifyBlacklisted (keyed by host), so each key
     * produces its follow-up work only once per service instance.
     */
    private Set<String> alreadyNotified = new HashSet<>();
    /**
     * Keys have the form url#malicious, so for one URL the blocked report and the opened report
     * are each sent once.
     */
    private Set<String> alreadyReported = new HashSet<>();

    /**
     * Callback that runOnVpnService invokes on the bound in-process instance.
     */
    public interface ServiceAction {
        void run(ZVpnService service);
    }

    /**
     * Passes the TUN descriptor, the files directory and the initial settings, as a JSON array
     * string, to native code.
     */
    public native void sendFDbyJNI(int fd, String filesDir, String settings);

    /**
     * Sends one JSON command string to native code and returns its string reply, which getStats
     * parses as a JSON object.
     */
    public native String runApiCommandbyJNI(String command);

    public void deviceLog(String str) {
        ZDetectionInternal.log(ZLogLevel.DEBUG, str);
    }

    @Keep
    public void increasePhishingStat(int steps) {
        if (steps == 0) {
            DateFormatter.incStat("STAT_PHISHING_STATS_URLS", 1L);
        } else {
            DateFormatter.incStat("STAT_PHISHING_STATS_STEP_" + steps, 1L);
        }
    }

    @Keep
    public void notifyPhishing(String appId, final String url, final boolean malicious) {
        info("notifyPhishing(): " + url + " allowContinue:" + malicious);

        if (!alreadyNotified.contains(url)) {
            alreadyNotified.add(url);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ZDetectionInternal.releaseResources();
                }
            });
        }
    }

    @Keep
    public void reportPhishing(String appId, String url, final boolean malicious) {
        info("reportPhishing(): " + url + " visited:" + malicious);
        String reportedKey = url + "#" + malicious;
        if (!alreadyReported.contains(reportedKey)) {
            alreadyReported.add(reportedKey);
            if (malicious) {
                new UrlReporter();
                if (!TextUtils.isEmpty(url)) {
                    ZipsZcloud.zEventThreatDetected.Builder builder = ZipsZcloud.zEventThreatDetected.newBuilder()
                            .setType(ZipsZcloud.threat_type.MALICIOUS_WEBSITE_OPENED);
                    builder.setHostAttack(ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder()
                            .setSuspectedUrl(url).build());
                    ZipsZcloud.zEventThreatDetected detected = builder.build();
                    ZipsZcloud.zIPSEvent event = ZipsZcloud.zIPSEvent.newBuilder().setThreatDetected(detected).build();
                    Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED, event);
                } else {
                    Logger2.warn("maliciousUrlOpened - url was blank");
                }
            } else {
                new UrlReporter().maliciousUrlBlocked(url);
            }
        }
    }

    /**
     * Unlike the tunnelling variant, the UUID is stored even when it is null or empty.
     */
    public void enableNetworkSinkhole(String uuid) {
        sinkholeOriginalThreatUUID = uuid;
        isNetworkSinkholeEnabled = true;

        reloadVPNSettings();
    }

    public void disableNetworkSinkhole() {
        sinkholeOriginalThreatUUID = null;
        isNetworkSinkholeEnabled = false;

        // The VPN is stopped only when no feature is left and the sinkhole started it; otherwise
        // the reload makes native code drop the sinkhole rules while other features keep running.
        if (!hasFeatureEnabled() && WasStartedBySinkhole) {
            stopVpn();
        } else {
            reloadVPNSettings();
        }
    }

    public void enableTunnelUnsecureTraffic(String uuid) {
        // An empty UUID keeps the previously stored one, so a repeated enable without a UUID does
        // not lose the original threat.
        if (!TextUtils.isEmpty(uuid)) {
            tunnelUnsecureTrafficOriginalThreatUUID = uuid;
        }

        isTunnelUnsecureTrafficEnabled = true;

        reloadVPNSettings();
    }

    public void disableTunnelUnsecureTraffic() {
        info("disableTunnelUnsecureTraffic()");
        tunnelUnsecureTrafficOriginalThreatUUID = null;
        isTunnelUnsecureTrafficEnabled = false;

        if (!hasFeatureEnabled() && WasStartedByTunnelUnsecureTrafficAction) {
            stopVpn();
        } else {
            reloadVPNSettings();
        }
    }

    public void enablePhishing() {
        // The guard keeps repeated calls from queueing redundant reloads; disablePhishing uses the
        // same pattern.
        if (!isPhishingVpnEnabled) {
            isPhishingVpnEnabled = true;
            reloadVPNSettings();
        }
    }

    public void disablePhishing() {
        if (isPhishingVpnEnabled) {
            isPhishingVpnEnabled = false;
            reloadVPNSettings();
        }
    }

    /**
     * Any failure, including a reply that is not JSON, yields an empty object, so callers never
     * receive null.
     */
    public JSONObject getStats() {
        info("running getStats()");

        JSONObject object = null;
        try {
            JSONObject jsonCommand = new JSONObject();
            jsonCommand.put("Type", ZVpnSettings.CommandType.GET_STATS.getCode());
            String result = runApiCommandbyJNI(jsonCommand.toString());
            info("jni result: " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            object = new JSONObject();
        }
        return object;
    }

    /**
     * True when any of the three flags is set; the STAT_ZPROTECT_CONFIG_ENABLED setting that can
     * also keep the VPN up is checked separately in reloadVPNSettings.
     */
    private boolean hasFeatureEnabled() {
        info("hasFeatureEnabled: P:" + isPhishingVpnEnabled + " N:" + isNetworkSinkholeEnabled + " T:" + isTunnelUnsecureTrafficEnabled);
        return isPhishingVpnEnabled || isNetworkSinkholeEnabled || isTunnelUnsecureTrafficEnabled;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.info("ZVpnService onBind(): " + intent);
        return mBinder;
    }

    /**
     * Initialised during construction, so it is set before any bind can reach onBind.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Because onBind returns this binder in place of VpnService's own, it must also handle the
     * system's revoke call. That call arrives as a transaction with code LAST_CALL_TRANSACTION and
     * is routed to onRevoke, while every other code goes to the default Binder handling.
     */
    public final class LocalBinder extends Binder {
        final ZVpnService service = ZVpnService.this;

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply,
                                        int flags) throws RemoteException {
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                onRevoke();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        info("onCreate()");

        // Created first so that reloadVPNSettings calls made during startup find a pool to submit
        // to.
        fixedThreadPool =  Executors.newFixedThreadPool(4);

        IsRunning = true;
        handler = new Handler();
        if (ZDetectionInternal.getScanRegistry() != null) {
            ZDetectionInternal.getScanRegistry();
        }

        // Configure the TUN and get the interface.
        VpnService.Builder builder = new VpnService.Builder();

        builder.addAddress(VPN_ADDRESS, 32);
        builder.addRoute(IPv4_ROUTE, 0);

        // Allowing both families lets apps keep using IPv6 even though no IPv6 route is added;
        // traffic that is not routed here stays on the normal network.
        builder.allowFamily(OsConstants.AF_INET);
        builder.allowFamily(OsConstants.AF_INET6);

        builder.addDnsServer("8.8.8.8");
        builder.setMtu(1600);

        try {
            // establish returns null when the app has not been prepared for VPN use, and
            // exceptions are caught, so both failures lead to the null check below.
            vpnInterface = builder.setSession("VPN Service").setConfigureIntent(null).establish();
        } catch (Exception ee) {
            info("Error getting vpnInterface.");
        }

        // On failure the service stops itself, but the listener and receiver below are still
        // registered, and onDestroy removes them.
        if (vpnInterface == null) {
            info("vpnInterface not able to be created, stopping..");
            stopSelf();
        } else {
            // The descriptor is passed to a separate thread so that socket protection, page
            // generation and the native handoff do not run on the service's main thread.
            new ProtectThread(vpnInterface.getFd()).start();
            info("Starting..");
        }

        // listen for network connect/disconnect
        ZDetectionInternal.addStatusListener(callback);
        // A locale change triggers a settings reload, which regenerates the blocked page with the
        // newly localised strings.
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mLangReceiver, filter);
    }

    //notifies the VPN that something has changed and we should consider current status
    private void notifyVpnWifiChangeIfRunning(Context context) {
        if (IsRunning) {
            runOnVpnService(context, new WifiChangeAction(this));
        }
    }

    static void info(String str, Object... objects) {
        Logger2.log(Log.INFO, "ZVpnService: " + str, objects);
    }

    /**
     * Both connect and disconnect go through the same path: bind to the running service and run a
     * WifiChangeAction.
     */
    private final StatusListener callback = new StatusListener() {
        @Override
        public void onConnect(String connectedSSID) {
            info("onConnect():" + connectedSSID);
            notifyVpnWifiChangeIfRunning(getApplicationContext());
        }

        @Override
        public void onDisconnect(String previousConnectedSSID) {
            info("onDisconnect():" + previousConnectedSSID);
            notifyVpnWifiChangeIfRunning(getApplicationContext());
        }
    };

    private static int stateIndex = 0;
    private static int stateBase = 1;
    /**
     * Byte table read only by decodeString, which sums entries from it starting at an offset its
     * caller chooses.
     */
    private static final byte[] keyTable =
            {105, -102, 38, 10, -10, -8, 1, 10, -11, -72, 67, 5, -3,
                    -2, 8, -75, 79, -1, -78, -2, 15, -50, 55, -5, -15, 14};
    private static int xorSeed = 181;

    @Override
    public void onDestroy() {
        super.onDestroy();
        info("Sending zvpn shutdown json command");
        try {
            info("ZVpnService", "jni result",  runApiCommandbyJNI(ZVpnSettings.createShutdownJSONCommand().toString()));
        } catch (JSONException e) {
            // ignore
        }
        info("onDestroy");
        IsRunning = false;
        if (ZDetectionInternal.getScanRegistry() != null) {
            ZDetectionInternal.getScanRegistry();
        }
        // Tasks already queued still run, but the pool accepts no new submissions after this.
        fixedThreadPool.shutdown();

        phishingApi.closeNativeResources();

        // Each removal is wrapped separately so that a failure in one does not skip the other.
        try {
            unregisterReceiver(mLangReceiver);
        } catch (Exception e) {
            // ignore
        }
        try {
            ZDetectionInternal.removeStatusListener(callback);
        } catch (Exception ee) {
            // ignore
        }
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        info("onRevoke");

        ZDetectionInternal.getLogger().logEvent(ZLogLevel.DEBUG, "VPN Revoked");

        if (isPhishingVpnEnabled && VpnPolicy.allowUserControl()) {
            ZDetectionInternal.getLogger().logEvent(ZLogLevel.DEBUG, "Setting VPN user disabled.");
            DateFormatter.setBooleanStat("STAT_VPN_USER_ENABLED", false);
        }

        stopVpn();
    }

    private BroadcastReceiver mLangReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            reloadVPNSettings();
        }
    };

    @Override
    public int onStartCommand(Intent i, int flags, int id) {
        info("onStartCommand(): " + DeviceInfo.describe(getApplicationContext()));

        CloudSession cloudSessionState = ZDetectionInternal.getCloudSessionState();
        if (cloudSessionState == null) {
            throw new IllegalArgumentException("A VpnNotificationCallback must be provided to the ZProtect.setVpnNotificationCallback method");
        }

        getApplicationContext();
        Notification notification = cloudSessionState.getNotification();
        startForeground(7337, notification);
        return START_STICKY; //service will continue to run until it is explicitly stopped
    }

    /**
     * Does nothing unless an instance is running; otherwise binds to it and runs the shared reload
     * action.
     */
    public static void reloadVPNSettingsIfRunning(Context context) {
        if (ZVpnService.IsRunning) {
            ZVpnService.runOnVpnService(context, ReloadSettingsAction.INSTANCE);
        }
    }

    public static void reloadPhishingDBsIfRunning(Context context) {
        if (ZVpnService.IsRunning) {
            runOnVpnService(context, new ServiceAction() {
                @Override
                public void run(ZVpnService service) {
                    service.reloadPhishingDBs();
                }
            });
        }
    }

    /**
     * The reload runs as a PhishingDbReloadTask on the pool, so this call returns at once.
     */
    public void reloadPhishingDBs() {
        info("Reloading phishing dbs...");
        fixedThreadPool.submit(new PhishingDbReloadTask(this));
    }

    /**
     * Each call queues one reload on the pool. If no feature flag is set and the config-enabled
     * setting is off, the reload stops the VPN. Otherwise it regenerates the blocked page and
     * replays all settings to native code.
     */
    public void reloadVPNSettings() {

        final Runnable reload = new Runnable() {
            @Override
            public void run() {
                if (!hasFeatureEnabled()
                        && !DateFormatter.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) {
                    info("\tNo features of the VPN are enabled. We can stop it. ");
                    stopVpnIfRunning(getApplicationContext());
                } else {
                    info("\tSending current feature states to the native.. ");
                    // Regenerated on every reload so that the page native code serves always
                    // reflects the current custom HTML and locale.
                    generatePhishingHtml("zwall/phishing_intercept.html", new File(getFilesDir(), "phishing_intercept.html").getAbsolutePath());
                    try {
                        info("Reloading VPN Settings");
                        ZVpnSettings settings = new ZVpnSettings(getApplicationContext());
                        // Native rules are cleared first so that the commands below replace the
                        // previous state instead of adding to it.
                        String command = ZVpnSettings.createClearJSONCommand().toString();
                        info("Sending clear command to device", "command", command);
                        String result = runApiCommandbyJNI(command);
                        info("Command clear result", "result", result);
                        // Entries are sent one at a time in array order; a JSONException stops the
                        // remaining entries and is ignored.
                        JSONArray result1 = settings.createJSONCommands(isNetworkSinkholeEnabled, isTunnelUnsecureTrafficEnabled, isPhishingVpnEnabled);
                        for (int index = 0; index < result1.length(); ++index) {
                            JSONObject jsonObject = result1.getJSONObject(index);
                            command = jsonObject.toString();
                            info("Sending command to device", "command", command);
                            result = runApiCommandbyJNI(command);
                            info("Command result", "result", result);
                        }
                    } catch (JSONException localJSONException) {
                        // ignore
                    }
                }
            }
        };
        if (fixedThreadPool != null) {
            fixedThreadPool.submit(reload); //this method is sometimes called before we have started the thread pool
        }
    }

    /**
     * Binds with flags 0, so it never creates the service; the action runs only if a connection to
     * an existing instance is delivered, and every exception is ignored.
     */
    public static void runOnVpnService(final Context context, final ServiceAction action) {
        final ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                try {
                    // The cast relies on onBind returning LocalBinder, which holds only when the
                    // caller runs in the same process.
                    final ZVpnService service = ((ZVpnService.LocalBinder) binder).service;
                    if (service != null) {
                        try {
                            action.run(service);
                        } catch (Exception ee) {
                            // ignore.
                        }
                    }
                    // Unbinds straight after the action, so a call holds the connection only for a
                    // single action.
                    context.unbindService(this);
                } catch (Exception ee) {
                    // ignore
                }
            }

            public void onServiceDisconnected(ComponentName componentName) {
                info("\tDisconnected from zVPN service");
            }
        };
        try {
            boolean bound = context.bindService(
                    new Intent(context, ZVpnService.class),
                    connection,
                    0);

            if (!bound) {
                // A failed bind still leaves a connection record, which is released here.
                context.unbindService(connection);
            }
        } catch (Exception e) {
            //sometimes fails if the service is not running
        }
    }


    /**
     * Returns without doing anything below Android M. Otherwise it asks for the VPN permission,
     * and a grant starts the service and runs the optional action against it. A denial starts a
     * poller that waits up to a minute for consent to appear.
     */
    public static void enableLocalVpnAndAskPermission(final Context context, final ServiceAction serviceAction, final Intent justificationIntent) {
        info("enableLocalVpnAndAskPermission");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            info("Will not install VPN. Android version needs to be >= M.");
            return;
        }

        PermissionListener permissionListener = new PermissionListener() {

            @Override
            public Intent getJustificationIntent(){
                return justificationIntent;
            }

            @Override
            public void onPermissionResult(List<String> permissionsGranted,
                                           List<String> permissionsDenied,
                                           List<String> permissionsDontAsk) {
                info("\tonPermissionResult: permissionsGranted=" + permissionsGranted.size() + " permissionsDenied=" + permissionsDenied.size() + " permissionsDontAsk=" + permissionsDontAsk.size());

                if (permissionsGranted.contains(ZVpnService.VPN_ANDROID_PERMISSION)) {
                    info("Got permission to start vpn:" + Build.VERSION.SDK_INT);
                    // From Android O a background start must use startForegroundService, and
                    // onStartCommand then calls startForeground as that requires.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, ZVpnService.class));
                    } else {
                        context.startService(new Intent(context, ZVpnService.class));
                    }

                    if (serviceAction != null) {
                        runOnVpnService(context, serviceAction);
                    }
                } else {
                    info("No permission to start vpn");
                    if (permissionCheckTimer != null) {
                        try {
                            permissionCheckTimer.cancel();
                        } catch (Exception ee) {
                            // ignore
                        }
                    }
                    // First check after 1000 ms and then one every 1000 ms; VpnService.prepare
                    // returning null means consent now exists.
                    permissionCheckTimer = new Timer();
                    permissionCheckTimer.scheduleAtFixedRate(new TimerTask() {
                        int attempts = 0;

                        @Override
                        public void run() {
                            attempts++;
                            info("prepare() check: " + attempts);

                            if (VpnService.prepare(context) == null) {
                                info("Got permission to start vpn!");

                                // As in the granted branch above, Android O and later requires
                                // startForegroundService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(new Intent(context, ZVpnService.class));
                                } else {
                                    context.startService(new Intent(context, ZVpnService.class));
                                }
                                if (serviceAction != null) {
                                    runOnVpnService(context, serviceAction);
                                }
                                // Both the task and the timer are cancelled and the static field
                                // is cleared, so the timer thread ends and a later request starts
                                // afresh.
                                this.cancel();
                                if (permissionCheckTimer != null) {
                                    permissionCheckTimer.cancel();
                                }
                                permissionCheckTimer = null;
                            } else if (attempts >= 60) {
                                this.cancel();
                                if (permissionCheckTimer != null) {
                                    permissionCheckTimer.cancel();
                                }
                                permissionCheckTimer = null;
                            }
                        }
                    }, 1000, 1000); //checks every second for permission
                }
            }

        };
        ZPermissionChecker checker = new ZPermissionChecker(context, false);

        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(ZVpnService.VPN_ANDROID_PERMISSION);

        ZDetectionInternal.getLogger().logEvent(ZLogLevel.DEBUG, "Starting VPN");

        checker.checkPermissions(permissionListener, permissions);
    }

    public static void whitelistUrl(Context context, String url) {
        // Binds to the running instance and runs a WhitelistAction for the URL, which does nothing
        // if no instance is bound.
        ZVpnService.runOnVpnService(context, new WhitelistAction(url));
    }



    @Keep
    public void runPhishingCheck(final String sessionKey, final String url) {
        if (!DateFormatter.getInstance(getApplicationContext()).getCollectStat(ThreatType.MALICIOUS_WEBSITE) &&
                !DateFormatter.getInstance(getApplicationContext()).getCollectStat(ThreatType.MALICIOUS_WEBSITE_OPENED)) {
            info("\tPhishing threats are disabled. ");
            fixedThreadPool.submit(new PhishingCheckTask(this, sessionKey, url));
        } else {
            // The log prefix is built by decodeString from keyTable entries.
            byte seed = keyTable[6];
            info(decodeString(seed, seed, keyTable[17]) + url + " with key " + sessionKey);
            fixedThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        PhishingScanner scanner = new PhishingScanner(Collections.singletonList(url));
                        scanner.useCloud = false;
                        if (scanner.scan(phishingApi).isEmpty()) {
                            info("\t url " + url + " found as clean");
                            notifyPhishingCheckComplete(sessionKey, url, false);
                        } else {
                            info("\t url " + url + " found as phishing");
                            notifyPhishingCheckComplete(sessionKey, url, true);
                        }
                    } catch (Exception ee) {
                        notifyPhishingCheckComplete(sessionKey, url, false);
                    }
                }
            });
        }
    }

    /**
     * Same reply as a clean verdict, with any exception ignored; reached from outside through
     * accessNotifyPhishingCheckClean.
     */
    private void notifyPhishingCheckClean(String sessionKey, String url) {
        try {
            notifyPhishingCheckComplete(sessionKey, url, false);
        } catch (Exception ee) {
            // ignore
        }
    }

    /**
     * Returns the verdict to native code as a PHISHING_CHECK_RESULT command carrying the session
     * key and URL, so native code can match it to the request that asked for it.
     */
    private void notifyPhishingCheckComplete(String sessionKey, String url, boolean result) {
        info("remote zphish check on " + url + " with key " + sessionKey + " complete. Result: " + result);

        JSONObject jsonCommand = null;
        try {
            jsonCommand = new JSONObject();
            jsonCommand.put("Type", ZVpnSettings.CommandType.PHISHING_CHECK_RESULT.getCode());
            jsonCommand.put("SessionKey",  sessionKey);
            jsonCommand.put("Url", url);
            jsonCommand.put("IsPhishing", result);
            String jniResult = runApiCommandbyJNI(jsonCommand.toString());
            info("jni result: " + jniResult);
        } catch (Exception ee) {
            // swallow exceptions - no way to communicate them anywhere
        }
    }

    /**
     * IsRunning is cleared first so that the static helpers stop binding; closing the interface
     * ends the tunnel, and stopSelf leads to onDestroy.
     */
    public void stopVpn() {
        info("Stopping..");
        IsRunning = false;
        if (ZDetectionInternal.getScanRegistry() != null) {
            ZDetectionInternal.getScanRegistry();
        }
        // Stop the service
        try {
            vpnInterface.close();
            phishingApi.closeNativeResources();
        } catch (Exception e) {
            // ignore
        }

        stopSelf();
    }

    /**
     * Binds only while an instance is running and runs the shared stop action on it.
     */
    public static void stopVpnIfRunning(Context context) {
        if (IsRunning) {
            ZVpnService.runOnVpnService(context, StopVpnAction.INSTANCE);
        }
    }

    public void notifyWhitelisted(String url) {
        info("notifyWhitelisted(): " + url);

        SharedPreferences pref = getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE);
        Set<String> set = pref.getStringSet("whitelist", new HashSet<String>());
        // The set is copied because a set returned by getStringSet must not be modified in place.
        Set<String> newSet = new HashSet<>(set);
        if (url.startsWith("http")) {
            URI uri = URI.create(url);
            newSet.add(uri.getHost());
        } else {
            newSet.add(url);
        }

        pref.edit().putStringSet("whitelist", newSet).apply();
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadVPNSettings();
            }
        });
    }

    /**
     * Tells native code that the network changed, through a WIFI_CHANGE command; the service
     * argument is not read, and failures are ignored.
     */
    private void notifyVpnWifiChange(ZVpnService service) {
        try {
            JSONObject jsonCommand = new JSONObject();
            jsonCommand.put("Type", ZVpnSettings.CommandType.WIFI_CHANGE.getCode());
            String result = runApiCommandbyJNI(jsonCommand.toString());
            info("jni result: " + result);
        } catch (Exception ee) {
            // swallow
        }
    }


    @Keep
    public void notifyBlacklisted(final String host) {

        if (DateFormatter.getBooleanStat("STAT_ZPROTECT_DISABLE_SINKHOLE_NOTIFICATIONS", false)) {
            info("notifyBlacklisted() not showing, disabled by zprotect setting");
            return;
        }

        info("notifyBlacklisted(): " + host);

        if (!alreadyNotified.contains(host)) {
            alreadyNotified.add(host);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    String message = null;
                    if (host != null && !host.equals("default")) {
                        message = getString(ResourceIds.string.network_sinkhole_block_single, host);
                    } else {
                        message = getString(ResourceIds.string.network_sinkhole_block_all);
                    }
                    Toast.makeText(ZVpnService.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Protects the UDP sockets reported by TRApi so their traffic bypasses the VPN. It then writes
     * the blocked page and opens the phishing API before calling sendFDbyJNI, so both exist by the
     * time native code takes over the descriptor. A JSONException while building the settings
     * skips the handoff.
     */
    final class ProtectThread extends Thread {
        private final int fd;

        private ProtectThread(int fd) {
            this.fd = fd;
        }

        @Override
        public void run() {
            try {
                info("ZwallThread:run()");

                int[] udpSocketsForLatest = TRApi.getUdpSocketsForLatest();
                if (udpSocketsForLatest != null) {
                    for (int socket : udpSocketsForLatest) {
                        info("Protecting TR socket " + socket);
                        ZVpnService.this.protect(socket);
                    }
                }

                generatePhishingHtml("zwall/phishing_intercept.html", new File(getFilesDir(),
                        "phishing_intercept.html").getAbsolutePath());
                phishingApi.openNativeResources(getFilesDir().getAbsolutePath());

                sendFDbyJNI(
                        fd,
                        getFilesDir().getAbsolutePath(),
                        new ZVpnSettings(ZDetectionInternal.getAppContext()).createJSONCommands(
                                isNetworkSinkholeEnabled,
                                isTunnelUnsecureTrafficEnabled,
                                isPhishingVpnEnabled
                        ).toString()
                );
            } catch (JSONException ee) {
                // ignore
            }
        }
    }

    /**
     * Produces a string of size * 8 + 8 bytes, read with a high byte of 0. The first byte is seed
     * * 19 + 103 truncated to a byte, and each later byte adds the next keyTable entry, starting
     * at index + 5. Callers must keep index + 4 + size * 8 + 7 within keyTable, or the array read
     * throws.
     */
    private static String decodeString(final short seed, final int size, final int index) {
        int counter = seed * 19 + 103;
        int iterator = size * 8 + 8;
        byte[] cypher = keyTable;
        int element = index + 4;
        byte[] key = new byte[iterator];
        int lastIndex = iterator - 1;
        int keyIndex;

        if (cypher == null) {
            keyIndex = -1;
            counter += lastIndex;
        } else {
            keyIndex = -1;
        }

        while (true) {
            keyIndex++;
            element++;
            key[keyIndex] = (byte) counter;

            if (keyIndex == lastIndex) {
                return new String(key, 0);
            }
            counter += cypher[element];
        }
    }

    /**
     * Closing before opening leaves exactly one set of native resources, loaded again from the
     * files directory.
     */
    private void reopenNativeResources() {
        phishingApi.closeNativeResources();
        phishingApi.openNativeResources(getFilesDir().getAbsolutePath());
    }

    private static void whitelistOn(String url, ZVpnService service) {
        service.notifyWhitelisted(url);
    }

    private static void stopVpnFor(ZVpnService service) {
        service.stopVpn();
    }

    /**
     * The access methods from here on are public static bridges that let action classes call
     * private members; each one only forwards its arguments.
     */
    public static void accessNotifyVpnWifiChange(ZVpnService service, ZVpnService target) {
        service.notifyVpnWifiChange(target);
    }

    public static void accessNotifyPhishingCheckClean(ZVpnService service, String sessionKey, String url) {
        service.notifyPhishingCheckClean(sessionKey, url);
    }

    public static void accessReopenNativeResources(ZVpnService service) {
        service.reopenNativeResources();
    }

    public static void accessStopVpn(ZVpnService service) {
        stopVpnFor(service);
    }

    public static void accessWhitelist(String url, ZVpnService service) {
        whitelistOn(url, service);
    }

    /**
     * Returns the cause when there is one, such as the exception wrapped by a failed reflective
     * invoke, and otherwise the throwable itself.
     */
    private static Throwable unwrap(Throwable thrown) {
        Throwable cause = thrown.getCause();
        return cause != null ? cause : thrown;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Writes the blocked-page HTML to the given file. When the config-enabled setting is on and a
     * non-empty custom page is stored, its bytes are written and the method returns, and a failure
     * there falls back to the bundled asset. IOExceptions leave the file as it was, and other
     * throwables are rethrown unchecked.
     */
    private void generatePhishingHtml(String assetPhishing, String file) {
        try {
            stateIndex = (stateBase + 5) % 128;

            if (DateFormatter.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) {
                String customHtml = DateFormatter.getStat("STAT_ZPROTECT_BLOCKED_HTML_PAGE");
                if (customHtml != null) {
                    stateIndex = (stateBase + 5) % 128;
                    if (customHtml.length() > 0) {
                        try (OutputStream oStream = new BufferedOutputStream(new FileOutputStream(file))) {
                            byte seed = (byte) (keyTable[6] - 1);
                            byte[] bytes;
                            try {
                                // The bytes come from reflectively invoking a no-argument String
                                // method whose name decodeString builds.
                                bytes = (byte[]) String.class.getMethod(decodeString(seed, seed, keyTable[25]))
                                        .invoke(customHtml);
                            } catch (Throwable e) {
                                throw unwrap(e);
                            }
                            oStream.write(bytes);
                            return;
                        } catch (Exception e) {
                            // fall back to the bundled page
                        }
                    }
                }
            }

            AssetManager assets = getAssets();
            try {
                InputStream stream;
                try {
                    // The asset stream is opened through a static method that takes the
                    // AssetManager and the asset path, on a class obtained from ReflectionHelper.
                    stream = (InputStream) ((Class<?>) ReflectionHelper.resolve(0, 4, '\u8508'))
                            .getMethod("\u02ca", AssetManager.class, String.class)
                            .invoke(null, assets, assetPhishing);
                } catch (Throwable e) {
                    throw unwrap(e);
                }

                try (InputStream input = stream;
                     OutputStream oStream = new BufferedOutputStream(new FileOutputStream(file))) {
                    // The whole asset is buffered in 1024-byte reads, because the placeholder
                    // replacements need the complete text.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] internalBuffer = new byte[1024];
                    int len;
                    while ((len = input.read(internalBuffer, 0, 1024)) != -1) {
                        stateIndex = (stateBase + 67) % 128;
                        buffer.write(internalBuffer, 0, len);
                    }

                    // Decoded with the platform default charset; each #...# placeholder is then
                    // replaced by its localised string resource.
                    String html = new String(buffer.toByteArray());
                    html = html.replace("#title#", getString(ResourceIds.string.phishingHtmlTitle));
                    stateIndex = (stateBase + 93) % 128;
                    html = html.replace("#body#", getString(ResourceIds.string.phishingHtmlBody));
                    stateIndex = (stateBase + 75) % 128;
                    html = html.replace("#button.back#", getString(ResourceIds.string.phishingHtmlButtonBack));
                    stateIndex = (stateBase + 71) % 128;
                    html = html.replace("#button.continue#", getString(ResourceIds.string.phishingHtmlButtonContinue));
                    html = html.replace("#checkbox#", getString(ResourceIds.string.phishingHtmlCheckbox));
                    html = html.replace("#img.shield#", getString(ResourceIds.string.phishingHtmlImgShield));

                    stateIndex = (stateBase + 25) % 128;

                    byte seed = (byte) (keyTable[6] - 1);
                    byte[] bytes;
                    try {
                        bytes = (byte[]) String.class.getMethod(decodeString(seed, seed, keyTable[25]))
                                .invoke(html);
                    } catch (Throwable e) {
                        throw unwrap(e);
                    }
                    oStream.write(bytes);
                }
            } catch (IOException e) {
                // leave the page as it is
            }

        } catch (Throwable df) {
            throw sneakyThrow(df);
        }
    }
}
