/*
 * Keeps one process-wide detection runtime in static fields with a start/stop lifecycle.
 * startDetection, under lock, runs a one-time setup: virtualization probe, config load,
 * install-version check, entitlement, asset extraction, then identity and cloud setup.
 * stopAllDetection2 undoes it and sets explicitlyShutDown, so later starts are ignored until
 * addThreatFilter or restartDetection clears the flag. Identity values fall back through stored
 * values, EntitlementSettings and the managed app restrictions. Threats from notifyThreat reach
 * each ThreatFilter whose test passes. Whitelist, blacklist and quick-scan queries go to the
 * native Zips layer; several of them call startDetection first and so can trigger the whole setup.
 */
package com.prinevia.zdetection.internal;

import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.system.Os;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.prinevia.config.EntitlementFeature;
import com.prinevia.ScanRequests;
import com.prinevia.zdd.ZDD;
import com.prinevia.zdetection.SupportedFeatures;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.service.DetectionService;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.Zips;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import common.ResourceIds;
import common.CloudListener;
import core.BaseThreat;
import common.EnterpriseProfileManager;
import common.EntitlementStore;
import common.DetectionStateChange;
import common.ThreatCallback;
import common.AsyncScanCallback;
import common.ScanTask;
import common.CloudSession;
import common.ThreatPolicy;
import common.EventHistory;
import common.DetectionConfig;
import common.CloudStateHolder;
import common.StatusListener;
import common.ScanRegistry;
import common.AppChecker;
import common.DefaultDetectionConfig;
import common.SafetyChecker;
import common.CloudSetup;
import common.FileUtils;
import core.Logger;
import common.HexUtils;
import common.DateFormatter;
import common.IdentityStore;
import common.ConfigReader;
import common.Logger2;
import common.ThreadPoolHolder;
import common.DebugFlags;
import common.EntitlementSettings;
import common.ProfileStore;
import common.ProfileStoreImpl;
import common.ReflectionHelper;
import common.ConfigInitializer;

/**
 * Every member is static, so the class holds a single shared detection state for the whole
 * process; there is no instance to create or pass around.
 */
public final class ZDetectionInternal {

    /**
     * Cached result of getInitVersion, filled by init or startDetection and null until then.
     * Caching matters because getInitVersion saves the current version code as a side effect: a
     * second computation in the same process would see the just-saved code and report
     * SAME_VERSION. extractAssetList reads this field to decide whether existing .zee9 files are
     * copied again.
     */
    private static InitVersion initVersion;

    /**
     * Created lazily by getThreatPolicy or eagerly by startDetection; releaseResources sets it
     * back to null so the next use builds a new one.
     */
    private static ThreatPolicy threatPolicy;
    /**
     * checkMissingPermissions does nothing while this field is null.
     */
    private static EntitlementStore entitlementStore;

    /**
     * Returns the MDM device id, falling back to the managed restrictions.
     */
    public static String getDeviceId(Context appContext) {
        // First source is the MDM id kept by IdentityStore; the EntitlementSettings value (written
        // by setMdmId) and then the "MDMDeviceID" restriction are consulted only while the result
        // is still empty.
        String deviceId = IdentityStore.getInstance().getMdmId(appContext);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = EntitlementSettings.mdmId;
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getRestrictionString("MDMDeviceID");
        }

        return deviceId;
    }

    /**
     * INITIAL_VERSION when no version code was ever saved, NEW_VERSION when the saved code differs
     * from the installed one (upgrade or downgrade), SAME_VERSION when they match or the package
     * lookup fails.
     */
    public enum InitVersion {
        INITIAL_VERSION, NEW_VERSION, SAME_VERSION
    }

    /**
     * Both tracking ids are cached here; the getters fill an empty one from the restrictions and
     * the setters push the pair to Zcloud together.
     */
    private static String trackingId2;
    private static String trackingId1;

    /**
     * Associates a threat callback with the severity and type it wants to receive.
     */
    static final class ThreatFilter {

        /**
         * Minimum severity the listener will receive notifications for.
         */
        ThreatSeverity minSeverity = null;
        /**
         * Type of threat the listener will receive notifications for. If null, the
         * listener will receive all types.
         */
        ThreatType threatType = null;

        /**
         * The callback that will receive notifications for threats.
         */
        final ThreatCallback callback;

        /**
         * A null callback is rejected at construction, so allows() and notifyThreat can call
         * callback without a null check.
         */
        ThreatFilter(ThreatCallback callback) {
            if (callback == null) {
                // throw null raises a NullPointerException, which is what the caller sees for a
                // missing callback.
                throw null;
            }

            this.callback = callback;
        }

        /**
         * Determines whether this filter allows a threat to be delivered to its callback.
         *
         * @param threat Threat to check.
         * @return True if the filter allows delivery of the threat to the callback.
         */
        final boolean allows(BaseThreat threat) {
            // Each condition passes when its field is null. Severity is compared by enum ordinal:
            // with minSeverity at ordinal 2, a threat at ordinal 1 is rejected and one at ordinal
            // 2 or 3 passes. addThreatFilter leaves threatType null, so filters it creates match
            // every type.
            return (minSeverity == null || threat.getThreatSeverity().ordinal() >= minSeverity.ordinal())
                    && (threatType == null || threat.getThreatType() == threatType);
        }
    }

    /**
     * Tears down detection while holding lock, so it cannot interleave with startDetection.
     * Setting explicitlyShutDown and clearing initialized first makes every startDetection call
     * after this return without restarting, until the flag is cleared again.
     */
    public static void stopAllDetection2() {
        logInfo("stopAllDetection(false)");
        synchronized (lock) {
            explicitlyShutDown = true;
            initialized = false;
            started = false;
            // Cancels the running async scan before the native engine stops; appContext only has
            // to be non-null for this to happen.
            cancelMalwareScan2(appContext);
            CloudSetup base = CloudSetup.getInstance();
            Logger2.debug("ZDetectionImpl: " + "stopNativeDetection()");
            Zips.stopDetection();
            // Publishes NOT_DETECTING on the cloud setup right after the native engine stops; the
            // null arguments leave the other parts of the state to updateState.
            base.updateState(null, ZEngineState.NOT_DETECTING, null, null);
            DetectionService.stopDetection(getAppContext());
            ZVpnService.stopVpnIfRunning(getAppContext());
            // Chooses between two endings: a running cloud session is logged out, while anything
            // else only gets its published state reset to not running, not detecting, no error.
            boolean loggedIn = CloudSetup.getInstance().state.cloudState == ZCloudState.RUNNING;
            if (loggedIn) {
                log(ZLogLevel.DEBUG, "\t" + "stopAllDetection(false)");
                Context context = getAppContext();
                logToConsole("logout()");
                if (context != null) {
                    if (activeScan != null) {
                        log(ZLogLevel.DEBUG, "Cancelling existing async scan");
                        logInfo("\tCancelling existing scan.");
                        activeScan.cancel();
                    }
                    log(ZLogLevel.DEBUG, "Logging out");
                    CloudSetup cloudSetup = CloudSetup.getInstance();
                    Logger2.debug("ZDetectionImpl: " + "logout()");
                    LoginHandler loginHandler = cloudSetup.loginHandler;
                    if (loginHandler != null) {
                        loginHandler.logout();
                        // After logout the handler's attempt counter and last login time are
                        // zeroed, so the next login starts from a clean count.
                        LoginHandler current = cloudSetup.loginHandler;
                        Logger2.debug("LoginHandler: " + "reset()");
                        current.loginAttempts = 0;
                        current.lastLoginTime = 0L;
                    }
                }
            } else {
                // The current state is passed as the old value so updateDetectionState can compare
                // it with the new one.
                updateDetectionState(
                        CloudSetup.getInstance().state,
                        new DetectionStateChange(
                                ZCloudState.NOT_RUNNING,
                                ZEngineState.NOT_DETECTING,
                                ZErrorState.NO_ERROR
                        )
                );
            }
        }
    }

    /**
     * Each setter changes one field but hands both current values to Zcloud, so the native side
     * always holds the pair; an id never set is passed as null.
     */
    public static void setTrackingId2(String trackingId2) {
        ZDetectionInternal.trackingId2 = trackingId2;
        Zcloud.setTrackingIds(ZDetectionInternal.trackingId1, trackingId2);
    }

    public static void setTrackingId1(String trackingId1) {
        ZDetectionInternal.trackingId1 = trackingId1;
        Zcloud.setTrackingIds(trackingId1, ZDetectionInternal.trackingId2);
    }

    /**
     * Configuration instance used by detection.
     */
    private static DetectionConfig detectionConfig = new DefaultDetectionConfig();

    /**
     * Boolean indicating if detection has been initialized in this application instance.
     */
    private static boolean initialized = false;

    /**
     * Lazily created event logger.
     */
    private static Logger logger;

    /**
     * Console trace through Logger2 only; unlike log(), nothing here reaches the event Logger.
     */
    private static void logToConsole(String toLog) {
        Logger2.debug("ZDetectionInternal: " + toLog);
    }

    private static void logInfo(String toLog) {
        Logger2.log(4, "ZDetectionInternal: " + toLog);
    }

    /**
     * Read under lock because startDetection replaces detectionConfig while holding it.
     */
    public static DetectionConfig getDetectionConfig() {
        synchronized (lock) {
            return detectionConfig;
        }
    }

    /**
     * Creates the logger on first use once appContext is known; before that it returns null, so
     * callers that chain logEvent need appContext set first.
     */
    public static Logger getLogger() {
        Context context = appContext;
        if (logger == null && context != null) {
            logger = new Logger(context);
        }
        return logger;
    }

    /**
     * Returns the current config when it is a DefaultDetectionConfig or a subclass of it,
     * otherwise a fresh default. getDeviceIdentifier uses this as its last device-id fallback.
     */
    public static DetectionConfig getDetectionConfigOrDefault() {
        DetectionConfig localDetectionConfig = detectionConfig;
        if (!(localDetectionConfig instanceof DefaultDetectionConfig)) {
            localDetectionConfig = new DefaultDetectionConfig();
        }
        return localDetectionConfig;
    }

    /**
     * Logs the specified string to the event logger.
     *
     * @param str String to log.
     */
    public static void log(ZLogLevel zLogLevel, String str) {
        // Same lazy creation as getLogger; a message logged before any context is known is
        // silently dropped.
        Context context = appContext;
        if (logger == null && context != null) {
            logger = new Logger(context);
        }
        if (logger != null) {
            logger.logEvent(zLogLevel, str);
        }
    }

    /**
     * Registered status listeners.
     */
    private static final List<StatusListener> statusListeners = new ArrayList<StatusListener>();

    /**
     * Alerts all listeners of a status message.
     *
     * @param status The status message.
     */
    public static void notifyStatusListeners(String status) {
        // Listeners run while this thread holds the list's monitor. A listener that adds or
        // removes listeners from inside onStatus or onError changes the list during the loop and
        // gets a ConcurrentModificationException.
        synchronized (statusListeners) {
            for (StatusListener listener : statusListeners) {
                listener.onStatus(status);
            }
        }
    }

    /**
     * Alerts all listeners of an error message.
     *
     * @param error The error message.
     */
    public static void notifyErrorListeners(String error) {
        synchronized (statusListeners) {
            for (StatusListener listener : statusListeners) {
                listener.onError(error);
            }
        }
    }

    /**
     * Adds a status listener if it is not registered yet.
     *
     * @param listener The StatusListener instance to add.
     */
    public static void addStatusListener(StatusListener listener) {
        // contains() compares with equals(), so adding an equal listener again leaves the list
        // unchanged.
        synchronized (statusListeners) {
            if (!statusListeners.contains(listener)) {
                statusListeners.add(listener);
            }
        }
    }

    /**
     * Removes a status listener.
     *
     * @param listener The StatusListener instance to remove.
     */
    public static void removeStatusListener(StatusListener listener) {
        synchronized (statusListeners) {
            statusListeners.remove(listener);
        }
    }

    /**
     * Collects the given permissions that are not granted.
     *
     * @param permissions Desired permissions.
     */
    public static void checkMissingPermissions(String... permissions) {
        // Requires both entitlementStore and appContext; with either one null the permissions are
        // not checked at all.
        if (entitlementStore != null && appContext != null) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                // ContextCompat reports -1 (PERMISSION_DENIED) for a permission that is not
                // granted; only those are collected.
                if (ContextCompat.checkSelfPermission(
                        appContext, permission
                ) == -1) {
                    missingPermissions.add(permission);
                }
            }

            if (missingPermissions.size() > 0) {
                missingPermissions.toArray(new String[0]);
            }
        }
    }

    /**
     * Sets the application context if none is set yet.
     */
    public static void initAppContext(Context context) {
        // The first non-null context wins and later calls are ignored. startDetection, by
        // contrast, overwrites appContext on every call that is not blocked by a shutdown.
        if (appContext == null) {
            appContext = context;
        }
    }

    /**
     * Application context.
     */
    private static Context appContext = null;

    /**
     * Enterprise profile manager for the activation package.
     */
    private static EnterpriseProfileManager enterpriseProfile;

    private static CloudStateHolder detectionState;

    /*
     * Synchronized lock object.
     */
    private static final Object lock = new Object();

    /**
     * Registered threat filters.
     */
    private static final List<ThreatFilter> threatFilters = new ArrayList<ThreatFilter>();

    /**
     * Registered threat mitigation listeners.
     */
    private static final List<Object> mitigationListeners = new ArrayList<Object>();

    /**
     * Shared pool holder; see getThreadManager for how it is created.
     */
    private static ThreadPoolHolder threadManager;

    /**
     * Plain holder set through setCloudSession and read through getCloudSessionState; nothing here
     * copies or checks it.
     */
    private static CloudSession cloudSession;

    private static EventHistory eventHistory;

    private static ScanRegistry scanRegistry;

    /**
     * Built lazily by getProfileStore; releaseResources drops it so the next call builds a new
     * one.
     */
    private static ProfileStore profileStore;

    /**
     * Reference to the most recently started scan.
     */
    private static ScanTask activeScan;

    /**
     * Set of cloud connection status listeners.
     */
    private static final CopyOnWriteArrayList<CloudListener> listeners = new CopyOnWriteArrayList<CloudListener>();

    /**
     * The holder and its five-thread fixed pool are created once; the context passed on later
     * calls is ignored.
     */
    public static ThreadPoolHolder getThreadManager(Context context) {
        if (threadManager == null) {
            threadManager = new ThreadPoolHolder(context);
            threadManager.executor = Executors.newFixedThreadPool(5);
        }
        return threadManager;
    }

    /**
     * Reports true when any credential source exists: a saved AUTH_TOKEN in the "zcloud"
     * preferences, a license set at run time, both username and password, or a credentials object.
     * Otherwise it needs a cloud id, device identifier and tenant id together. For example, a
     * username without a password fails the first test and falls through to the identity test.
     */
    public static boolean hasAuthToken(Context context) {
        if (context != null) {
            logToConsole("hasAuthToken()");
            if (!TextUtils.isEmpty(
                    context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).getString(
                            "AUTH_TOKEN",
                            null
                    )
            ) ||
                    EntitlementSettings.licenseSet ||
                    (
                            !TextUtils.isEmpty(EntitlementSettings.username) &&
                            !TextUtils.isEmpty(EntitlementSettings.password)
                    ) ||
                    EntitlementSettings.credentials != null) {
                return true;
            }
            CloudSetup.getInstance();
            if (!TextUtils.isEmpty(CloudSetup.getCloudId(context)) &&
                    !TextUtils.isEmpty(getDeviceIdentifier(context)) &&
                    !TextUtils.isEmpty(getTenantId(context))) {
                return true;
            }
        } else {
            // Without a context no store can be read, so the method logs a message produced by
            // decode and reports false.
            logInfo(decode((byte) encodedTable[39], (byte) -encodedTable[8], (byte) encodedTable[39]));
        }
        return false;
    }

    /**
     * Looks only at the saved token, ignoring the other sources hasAuthToken accepts; calling it
     * with a null context throws a NullPointerException at getSharedPreferences.
     */
    public static boolean hasStoredAuthToken(Context context) {
        logToConsole("hasAuthToken()");
        return !TextUtils.isEmpty(context.getSharedPreferences("zcloud", Context.MODE_PRIVATE)
                .getString("AUTH_TOKEN", null));
    }

    /**
     * Cancels a running scan that was started with startMalwareScanAsync2.
     */
    public static void cancelMalwareScan2(Context ignoredContext) {
        // The context only serves as a null check. cancel() leaves activeScan set; the scan
        // callbacks in startMalwareScanAsync2 are what clear it.
        logToConsole("cancelMalwareScan()");
        if (ignoredContext != null && activeScan != null) {
            log(ZLogLevel.DEBUG, "Cancelling existing async scan");
            logInfo("\tCancelling existing scan.");
            activeScan.cancel();
        }
    }

    /**
     * The last entitlement passed to the native layer.
     */
    private static String entitlement;

    /**
     * The session safety checker.
     */
    private static AppChecker sessionChecker;

    /**
     * The checker is built once, under the SafetyChecker class monitor, from the first context;
     * later contexts only reach check(), which runs outside that monitor.
     */
    public static boolean runSafetyCheck(Context context) {
        synchronized (SafetyChecker.class) {
            if (sessionChecker == null) {
                sessionChecker = new SafetyChecker(context);
            }
        }
        return sessionChecker.check(context);
    }

    /**
     * Extracts the bundled service databases if detection is not initialized yet.
     */
    public static void init(Context context) {
        // Only acts before startDetection has marked the runtime initialized, and only extracts
        // the two service databases. Caching initVersion here lets a later startDetection reuse it
        // instead of reading a version that getInitVersion has already overwritten.
        if (!initialized) {
            Zcloud.setLocalPath(context.getFilesDir().getAbsolutePath());
            List<String> assets = new ArrayList<String>();
            assets.add("services_whitelist.zee9");
            assets.add("zcore_services.zee9");
            if (initVersion == null) {
                initVersion = getInitVersion(context);
            }
            extractAssetList(context, assets);
        }
    }

    /**
     * Clears the auth token.
     */
    public static void clearAuthToken(Context context) {
        // Logs a message produced by decode, then stores an empty string as the token;
        // hasStoredAuthToken and hasAuthToken treat an empty token as missing. The login date stat
        // is also zeroed.
        logInfo(decode((byte) encodedTable[34], (byte) encodedTable[39], (byte) encodedTable[39]));
        CloudSetup.getInstance();

        if (context != null) {
            context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit()
                    .putString("AUTH_TOKEN", "").apply();
        }
        DateFormatter.setStat("STAT_LOGIN_DATE", 0L);
    }

    /**
     * Compares the installed versionCode with the one saved in the "ziap_version" preferences. A
     * saved value of -1 means none was ever stored. Example: saved 41, installed 42 gives
     * NEW_VERSION and saves 42, so a later fresh computation would return SAME_VERSION.
     */
    private static InitVersion getInitVersion(Context context) {
        InitVersion version = initVersion;
        if (version == null) {
            SharedPreferences prefs = context.getSharedPreferences("ziap_version", Context.MODE_PRIVATE);

            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                int lastVersionCode = prefs.getInt("saved_app_version", -1);
                int currentVersionCode = pi.versionCode;
                logToConsole("currentVersionCode: " + currentVersionCode);
                logToConsole("lastVersionCode: " + lastVersionCode);

                if (lastVersionCode == -1) {
                    version = InitVersion.INITIAL_VERSION;
                } else if (lastVersionCode == currentVersionCode) {
                    version = InitVersion.SAME_VERSION;
                } else {
                    version = InitVersion.NEW_VERSION;
                }

                // The code is saved only when it differs, so a downgrade (saved 42, installed 41)
                // also counts as NEW_VERSION and stores 41.
                if (currentVersionCode != lastVersionCode) {
                    prefs.edit().putInt("saved_app_version", currentVersionCode).apply();
                }
                logToConsole("Returning: " + version);
            } catch (PackageManager.NameNotFoundException e) {
                version = InitVersion.SAME_VERSION;
            }
        }
        return version;
    }

    /**
     * Returns a value indicating whether or not this application is running in a work profile.
     *
     * @return True if the enterprise profile manager reports a work profile.
     */
    public static boolean isWorkProfile2() {
        // Returns false when no EnterpriseProfileManager exists yet; initializeWorkManager is what
        // creates one.
        boolean workProfile = false;
        if (enterpriseProfile != null) {
            logToConsole("isWorkProfile(): " + (enterpriseProfile.getWorkProfileCount() > 0));
            if (enterpriseProfile.getWorkProfileCount() > 0) {
                workProfile = true;
            }
        } else {
            logToConsole("isWorkProfile():  null, true");
        }
        return workProfile;
    }

    /**
     * Returns a value indicating whether or not this feature is enabled.
     *
     * @param feature Feature to check.
     * @return True if the specified feature is enabled.
     */
    public static boolean isFeatureEnabled(EntitlementFeature feature) {
        return EntitlementSettings.isFeatureEnabled(feature);
    }

    /**
     * Returns the severity of the given threat type.
     */
    public static ThreatSeverity getThreatSeverity(ThreatType type) {
        // getThreatPolicy builds the policy once appContext is known; until then every type
        // reports HIDDEN.
        if (getThreatPolicy() != null) {
            return getThreatPolicy().getThreatInfo(type.getValue()).severity;
        }
        return ThreatSeverity.HIDDEN;
    }

    /**
     * Returns a value indicating whether or not this dynamic threat type is present in the
     * threat database.
     */
    public static boolean hasDynamicThreatType(ThreatType threatType) {
        // Returns false while the cloud engine has no ZDD loaded, without touching the native
        // layer.
        ZDD zdd = CloudSetup.getInstance().engine.zdd;
        return zdd != null ? zdd.hasDynamicType(threatType.getValue()) : false;
    }

    public static boolean isFileBlacklisted(String path) {
        // Calls startDetection first, which is a no-op once initialized or after an explicit
        // shutdown. The native check returns an int where 1 means the path is on the blacklist.
        startDetectionWithCurrentConfig(appContext);
        return Zips.isFileOnBlacklist(path) == 1;
    }

    public static void updateDetectionState(
            DetectionStateChange oldState,
            DetectionStateChange state
    ) {
        // The new state is stored even when it equals the old one, so the object held by
        // CloudSetup is always the one passed in.
        logToConsole("updateDetectionState(): old="
                + oldState + " new=" + state
        );
        CloudSetup.getInstance().state = state;
        if (!state.equals(oldState)) {
            for (CloudListener listener : listeners) {
                logToConsole("\tNotifying: " + listener);
            }
        }
    }

    public static ScanRegistry getScanRegistry() {
        return scanRegistry;
    }

    /**
     * The context only matters for the first call; later calls return the cached store whatever
     * context they pass.
     */
    public static ProfileStore getProfileStore(Context context) {
        if (profileStore == null) {
            profileStore = new ProfileStoreImpl(context);
        }
        return profileStore;
    }

    /**
     * Returns null until appContext is set, because the policy needs a context to be built.
     */
    public static ThreatPolicy getThreatPolicy() {
        if (threatPolicy == null && appContext != null) {
            threatPolicy = new ThreatPolicy(appContext);
        }
        return threatPolicy;
    }

    /**
     * Drops the lazily created logger, threat policy and profile store; each is created again on
     * its next use.
     */
    public static void releaseResources() {
        logger = null;
        threatPolicy = null;
        profileStore = null;
    }

    /**
     * Defaults to false before Lollipop, with no context, without a RestrictionsManager, or when
     * the key is absent. Only a present key's boolean value can turn it to true.
     */
    public static boolean getShareActivationData2() {
        boolean shareActivationData = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appContext != null) {
            RestrictionsManager manager = (RestrictionsManager) appContext.getSystemService(Context.RESTRICTIONS_SERVICE);

            if (manager != null) {
                Bundle bundle = manager.getApplicationRestrictions();

                if (bundle.containsKey("share_activation_data")) {
                    shareActivationData = bundle.getBoolean(
                            "share_activation_data"
                    );
                }
            }
        }

        logToConsole("getShareActivationData(): " +
                shareActivationData
        );
        return shareActivationData;
    }

    public static String getCloudId(Context context) {
        CloudSetup.getInstance();
        return CloudSetup.getCloudId(
                context
        );
    }

    /**
     * Stores the id in EntitlementSettings first so it is used even without a context. When
     * IdentityStore reports a change, the auth token is reset only while the cloud is not running,
     * so an active login keeps its token.
     */
    private static void setDeviceId(String deviceId) {
        logToConsole("setDeviceId: " +
                deviceId
        );
        Logger2.debug("ConfigController: " + "setDeviceId: " + deviceId);
        EntitlementSettings.deviceId = deviceId;

        if (appContext != null && IdentityStore.getInstance().setDeviceId(appContext,
                deviceId
        )) {
            logInfo("\tID changed.");

            if (!(CloudSetup.getInstance().state.cloudState == ZCloudState.RUNNING)) {
                // Only reset the auth token if we are not actively logged in.
                logInfo("\tResetting auth token since we are not actively logged in yet.");
                IdentityStore.getInstance().resetAuthToken(appContext);
            }
        }
    }

    /**
     * Same flow as setDeviceId but for the MDM id: a reported change resets the auth token only
     * when the cloud is not running.
     */
    private static void setMdmId(String deviceId) {
        logToConsole("setMdmId: " +
                deviceId
        );
        Logger2.debug("ConfigController: " + "setMdmId: " + deviceId);
        EntitlementSettings.mdmId = deviceId;

        if (appContext != null && IdentityStore.getInstance().setMdmId(appContext,
                deviceId
        )) {
            logInfo("\tID changed.");

            if (!(CloudSetup.getInstance().state.cloudState == ZCloudState.RUNNING)) {
                // Only reset the auth token if we are not actively logged in.
                logInfo("\tResetting auth token since we are not actively logged in yet.");
                IdentityStore.getInstance().resetAuthToken(appContext);
            }
        }
    }

    /**
     * Records the acceptor in EntitlementSettings and hands it to CloudSetup together with
     * appContext, which may still be null at this point.
     */
    public static void setAcceptor(String acceptor) {
        logToConsole("setAcceptor: " + acceptor);
        Logger2.debug("ConfigController: " + "setAcceptor(): " + acceptor);
        EntitlementSettings.acceptor = acceptor;
        CloudSetup.getInstance();
        CloudSetup.setAcceptor(appContext, acceptor);
    }

    public static EventHistory getEventHistory() {
        return eventHistory;
    }

    /**
     * Entering and leaving lock at once blocks the caller until any thread inside a lock-guarded
     * section, such as startDetection or stopAllDetection2, has left it.
     */
    public static void waitForLock() {
        synchronized (lock) { }

    }

    /**
     * Same behavior as waitForLock.
     */
    public static void waitForSyncLock() {
        synchronized (lock) { }

    }

    /**
     * Reads the flag without taking lock, so a caller may see a value that a concurrent
     * startDetection or stopAllDetection2 is about to change.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isStarted() {
        return started;
    }

    public static CloudSession getCloudSessionState() {
        return cloudSession;
    }

    public static void setCloudSession(CloudSession cloudSession) {
        ZDetectionInternal.cloudSession = cloudSession;
    }

    public static CloudStateHolder getDetectionState() {
        return detectionState;
    }

    public static EnterpriseProfileManager getEnterpriseProfileManager() {
        return enterpriseProfile;
    }

    public static boolean isCloudRunning() {
        return CloudSetup.getInstance().state.cloudState == ZCloudState.RUNNING;
    }

    /**
     * Determines whether the location permission has been granted.
     *
     * @param context Context to check with; the application context is used when null.
     * @return True if either coarse or fine location has been granted.
     */
    public static boolean hasLocationPermission(Context context) {
        // A null context falls back to appContext. ContextCompat returns 0 (PERMISSION_GRANTED)
        // for a granted permission; either coarse or fine location is enough. Any exception during
        // the checks leaves the result false.
        boolean granted = false;
        if (context == null) {
            context = getAppContext();
        }
        if (context != null) {
            try {
                if (ContextCompat.checkSelfPermission(
                        context,
                        "android.permission.ACCESS_COARSE_LOCATION"
                ) != 0 && ContextCompat.checkSelfPermission(
                        context,
                        "android.permission.ACCESS_FINE_LOCATION"
                ) != 0) {
                    return granted;
                }
                granted = true;
            } catch (Exception ignored) {
            }
        }
        return granted;
    }

    /**
     * Set together with initialized on the first successful start and cleared by
     * stopAllDetection2.
     */
    private static boolean started = false;

    /**
     * Set when detection was stopped explicitly; blocks further starts until a threat filter is added.
     */
    private static boolean explicitlyShutDown = false;
    /**
     * Source bytes for decode; callers also take decode's three arguments from entries of this
     * same table, cast to byte.
     */
    private static final byte[] encodedTable = {9, -114, -21, 2, -41, 4, -3, 18, -16, 7, 87, -70, -7, 86, -75, -4, 12, 3, 65, -6, 10, 7, -14, 52, -49, 4, 15, 23, -24, 7, 9, -6, 73, 2, 1, -10, 1, 14, 6, 0, 9, 5, -16, 18, -11, 72, -49, -4, -2, -48, 7, 5, 20, 1, -14, 18, 4, 71, -87, 27, -4, -2, 55, 29};
    private static int encodedSeed = 38;

    /**
     * Retrieves the Tenant ID with the following priority:
     *
     * tenant id property set programmatically or the bundled tenant_id resource,
     * tenant id from the managed restrictions,
     * saved customer name,
     * bundled tenant_id resource.
     *
     * @return the Tenant ID to use for this deployment.
     */
    public static String getTenantId(Context context) {
        // Takes the EntitlementSettings value, otherwise the tenant_id resource, then the
        // "tenantid" restriction, then the saved customer name stat. Example: settings and
        // resource both empty and the restriction set to "t1" returns "t1" without reading the
        // stat.
        String tenantId = "";
        if (!TextUtils.isEmpty(EntitlementSettings.tenantId)) {
            tenantId = EntitlementSettings.tenantId;
        } else if (context != null) {
            tenantId = context.getString(ResourceIds.string.tenant_id);
        }
        if (TextUtils.isEmpty(tenantId)) {
            tenantId = getRestrictionString("tenantid");
            if (TextUtils.isEmpty(tenantId)) {
                tenantId = DateFormatter.getStat("STAT_CUSTOMER_NAME");
                if (TextUtils.isEmpty(tenantId)) {
                    if (context != null) {
                        tenantId = context.getString(ResourceIds.string.tenant_id);
                    } else {
                        tenantId = "";
                    }
                }
            }
        }
        return tenantId;
    }

    /**
     * Passes the current license to the native layer.
     *
     * @return True if the entitlement changed.
     */
    public static boolean setupEntitlement(Context context) {

        // Any non-null license is handed to Zips on every call, whether or not it changed.
        // TextUtils.equals treats two nulls as equal, so with no license and no earlier one the
        // result is false.
        boolean entitlementChanged = false;
        String licenseToUse = getLicense(context);

        if (licenseToUse != null) {
            Zips.setEntitlements(licenseToUse);
        }

        if (!TextUtils.equals(entitlement, licenseToUse)) {
            logToConsole("setupEntitlement: " +
                    "new entitlement=" + licenseToUse);
            entitlement = licenseToUse;
            entitlementChanged = true;
        }

        return entitlementChanged;
    }

    /**
     * Extracts all bundled detection assets.
     */
    private static void extractAllAssets(Context context) {
        // Extracts every file listed in the "zdetection" asset folder; a failure to list it is
        // logged and leaves the files untouched.
        logToConsole("extractAllAsessets()");
        try {
            extractAssetList(context, Arrays.asList(context.getAssets().list("zdetection")));
        } catch (Exception e) {
            logInfo("\tException: " + e);
        }
    }

    /**
     * Extracts the given assets to the application's files directory when needed.
     *
     * @param context Application context.
     * @param assets  The asset file names.
     */
    private static void extractAssetList(Context context, List<String> assets) {
        // Per file: a missing file is always extracted; an existing zdb.bin is replaced only when
        // the bundled copy is newer; an existing .zee9 is copied again unless the app version is
        // unchanged. Exceptions anywhere end the loop, are logged, and are not rethrown.
        try {
            Zcloud.setLocalPath(context.getFilesDir().getAbsolutePath());
            if ((assets == null) || (assets.size() == 0)) {
                logToConsole("extractAssets(): There are no assets included in the library.");
                return;
            }

            logToConsole("extractAssets()");
            logToConsole("\tInitVersionStatus: " + initVersion);
            for (String file : assets) {
                logToConsole("\tFile: " + file);
                if (TextUtils.isEmpty(file)) {
                    continue;
                }
                logToConsole("\tFile: " + context.getFileStreamPath(file).toString() + " exists: " + context.getFileStreamPath(file).exists());

                boolean extractedFile;
                // A missing file is copied with removeExisting true, which skips the check for
                // files already extracted in this process.
                if (!context.getFileStreamPath(file).exists()) {
                    extractedFile = extractFile(context, file, true);
                } else {
                    // For an existing zdb.bin, isZdbUpdateNeeded compares the header timestamps of
                    // the bundled and local copies.
                    if (file.endsWith("zdb.bin")) {
                        if (isZdbUpdateNeeded(context, file)) {
                            logToConsole("Zdb asset should be copied");
                            extractedFile = extractFile(context, file, true);
                        } else {
                            logToConsole("Not copying zdb asset - File exists and is newer: " + file);
                            extractedFile = false;
                        }
                    } else {
                        extractedFile = false;
                    }

                    // removeExisting false makes extractFile skip a .zee9 already copied in this
                    // process, so init and startDetection running on a new app version copy each
                    // one only once.
                    if (file.endsWith(".zee9")) {
                        if (initVersion == InitVersion.SAME_VERSION) {
                            logToConsole("Not copying zee9 asset - Already copied for this app version. initVersion:" + initVersion);
                        } else {
                            logToConsole("zee9 asset should be copied. initVersion:" + initVersion);
                            extractedFile = extractFile(context, file, false);
                        }
                    }
                }

                logToConsole("\textractedFile: File=" + file);
                logToConsole("\textractedFile: extracted=" + extractedFile);

                // The SHA-256 of the written file is only logged; if hashing fails, the exception
                // message is logged in its place.
                if (extractedFile) {
                    String sha;
                    try {
                        sha = HexUtils.sha256hex(context.openFileInput(file));
                    } catch (Exception e) {
                        logToConsole("Exception: " + e);
                        sha = e.getMessage();
                    }
                    // Seeds the zdb download count and date only when no download date was ever
                    // stored, so a later extraction never resets a real download date.
                    if (file.endsWith("zdb.bin") && DateFormatter.getLStat("STAT_ZBLB_DOWNLOAD_DATE") == 0L) {
                        logToConsole("\tDefaulting ZBLB DB download date to now.");
                        DateFormatter.setStat("STAT_ZBLB_DOWNLOAD_COUNT", 0L);
                        DateFormatter.setStat("STAT_ZBLB_DOWNLOAD_DATE", System.currentTimeMillis());
                        getLogger().logEvent(ZLogLevel.DEBUG, decode((byte) encodedTable[17], (byte) encodedTable[26], (byte) encodedTable[39]) + sha);
                    }

                    // The .zee9 file's date stat is chosen by a substring of its name: "cogito",
                    // then "zphish", else the generic Z9 stat. Each is set only while still zero.
                    if (file.endsWith(".zee9")) {
                        if (file.contains("cogito")) {
                            if (DateFormatter.getLStat("STAT_COGITO_DOWNLOAD_DATE") == 0L) {
                                logToConsole("\tDefaulting Cogito DB download date to now.");
                                DateFormatter.setStat("STAT_COGITO_DOWNLOAD_DATE", System.currentTimeMillis());
                                getLogger().logEvent(ZLogLevel.DEBUG, "Extracted Cogito: " + sha);
                            }
                        } else if (file.contains("zphish")) {
                            if (DateFormatter.getLStat("STAT_PHISHING_CLASSIFIER_DOWNLOAD_DATE") == 0L) {
                                logToConsole("\tDefaulting Phishing classifier download date to now.");
                                DateFormatter.setStat("STAT_PHISHING_CLASSIFIER_DOWNLOAD_DATE", System.currentTimeMillis());
                                getLogger().logEvent(ZLogLevel.DEBUG, "Extracted Phish: " + sha);
                            }
                        } else {
                            if (DateFormatter.getLStat("STAT_Z9_DOWNLOAD_DATE") == 0L) {
                                logToConsole("\tDefaulting LOCAL DB download date to now.");
                                DateFormatter.setStat("STAT_Z9_DOWNLOAD_DATE", System.currentTimeMillis());
                                getLogger().logEvent(ZLogLevel.DEBUG, "Extracted z9 file: " + sha);
                            }
                        }
                    }

                } else {
                    logToConsole("\tFile was not extracted: " + file);
                }
            }
        } catch (Exception e) {
            logToConsole(e.toString());
        }

    }

    /**
     * Copies an asset from the zdetection asset folder to the application's files directory.
     *
     * @return True if the file was written.
     */
    private static boolean extractFile(Context instance, String filename, boolean removeExisting) {
        // Copies in 4 KB chunks. openFileOutput with MODE_PRIVATE replaces any existing file, so
        // removeExisting only controls whether a name already copied in this process is skipped.
        logToConsole("extractFile(): " + filename);
        byte[] buffer = new byte[4096];
        File file = instance.getFileStreamPath(filename);
        if (!removeExisting && extractedFiles.contains(file.getName())) {
            logInfo("\tFile already extracted. Bypassing.");
            return false;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            logToConsole("\textractFile: " + filename + " to" + file.getAbsolutePath());
            AssetManager assets = instance.getAssets();
            String assetPath = "zdetection/" + filename;
            // The asset stream comes from a method looked up by reflection on the class that
            // ReflectionHelper.resolve returns, called with the asset manager and the path under
            // "zdetection/".
            try {
                in = (InputStream) ((Class<?>) ReflectionHelper.resolve(0, 4, '\u8508'))
                        .getMethod("\u02ca", AssetManager.class, String.class).invoke(null, assets, assetPath);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                // A reflective call wraps failures, so the cause is rethrown unchanged. An
                // Exception cause then reaches the catch below and returns false, while an Error
                // passes through; the finally block still closes the streams.
                throw sneakyThrow(cause != null ? cause : t);
            }
            out = instance.openFileOutput(filename, Context.MODE_PRIVATE);
            int length;
            // read() returns -1 at the end of the stream, which stops the loop; every chunk read
            // before that is written in full.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // The name is recorded only after a complete copy, so a failed copy can be tried again
            // with removeExisting false.
            extractedFiles.add(file.getName());
            return true;
        } catch (Exception ex) {
            logToConsole("\tException: " + ex);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Everything runs under lock. An explicit shutdown blocks the whole call, including the
     * appContext update; otherwise the config may be swapped on every call while the one-time
     * setup runs only while initialized is false.
     */
    public static void startDetection(Context context, DetectionConfig configuration) {
        synchronized (lock) {
            if (explicitlyShutDown) {
                logToConsole("zIAP is explicitly shut down. call start detection to explicity start again.");
            } else {
                // Unlike initAppContext, this overwrites any earlier context on every call that
                // gets past the shutdown check.
                appContext = context;
                if (threatPolicy == null) {
                    threatPolicy = new ThreatPolicy(context);
                }
                startDetectionWithConfigIfChanged(configuration);
                // initialized and started are set before the setup steps, so a reentrant call on
                // this thread (it already holds lock) skips the one-time block instead of running
                // it twice.
                if (!initialized) {
                    checkVirtualization(context);
                    initialized = true;
                    started = true;

                    logToConsole("init(): configuration:" + configuration.getClass().getName());

                    // A failed config load is only logged; the rest of the setup still runs.
                    try {
                        new ConfigInitializer(context).load();
                    } catch (Exception ex) {
                        logToConsole(ex.toString());
                    }

                    if (initVersion == null) {
                        initVersion = getInitVersion(context);
                    }

                    // An unchanged app version marks the device as provisioned for Zips; a first
                    // install or a version change means settings still have to come from the
                    // server.
                    if (initVersion == InitVersion.SAME_VERSION) {
                        Zips.setProvisioning(true);
                        log(ZLogLevel.DEBUG, "Device is provisioned.");
                    } else {
                        Zips.setProvisioning(false);
                        log(ZLogLevel.DEBUG, "Device is not provisioned. Need to get settings from server.");
                    }

                    setupEntitlement(context);

                    // Assets are extracted before the ids are applied and before CloudSetup
                    // initializes, which relies on the extracted files.
                    extractAllAssets(context);
                    if (!TextUtils.isEmpty(EntitlementSettings.deviceId)) {
                        setDeviceId(EntitlementSettings.deviceId);
                    }
                    if (!TextUtils.isEmpty(EntitlementSettings.mdmId)) {
                        setMdmId(EntitlementSettings.mdmId);
                    }
                    // Must run after the assets were extracted.
                    CloudSetup.getInstance().initialize(context);

                    // Stored credentials are loaded only when the active configuration enables the
                    // cloud.
                    if (configuration.isCloudEnabled()) {
                        CloudSetup.getInstance().loadCredentials();
                    }
                    log(ZLogLevel.DEBUG, "ZDetection initialized");
                    // With no scan started yet, the malware start stat is reset to 0, clearing a
                    // start time left over from an earlier process.
                    boolean malwareScanStarted = activeScan != null;
                    DateFormatter.setStat("STAT_MALWARE_START", malwareScanStarted ? System.currentTimeMillis() : 0L);
                }
            }
        }
    }

    public static void noOp() {
    }

    /**
     * Replaces the detection configuration when a configuration of another class is passed in.
     */
    private static void startDetectionWithConfigIfChanged(DetectionConfig string) {
        // The config is replaced only when its class differs. Passing a second
        // DefaultDetectionConfig while one is in place keeps the first instance, even if the new
        // one holds other values.
        if (string == null) {
            logInfo("\tPassed in a null reference. Ignoring.");
        } else if (detectionConfig.getClass() != string.getClass()) {
            logToConsole("setupDetectionConfiguration() ");
            logToConsole("\tPrevious configuration was different class.");
            detectionConfig = string;
        }
    }

    /**
     * Starts detection with the current detection configuration.
     */
    private static void startDetectionWithCurrentConfig(Context context) {
        // Always passes the stored detectionConfig, so callers of this path never change the
        // configuration class.
        startDetection(context, detectionConfig);
    }

    /**
     * stopAllDetection2 clears initialized, and clearing explicitlyShutDown afterwards lets
     * startDetection run the full one-time setup again with the same configuration.
     */
    public static void restartDetection() {
        stopAllDetection2();
        synchronized (lock) {
            explicitlyShutDown = false;
            startDetectionWithCurrentConfig(appContext);
        }
    }

    /**
     * The activation package comes from the "activation_package" restriction or falls back to this
     * app's package. A manager bound to another package is stopped first: its running flag is
     * cleared, its socket closed and its thread interrupted. Then a new one is created for the
     * current package.
     */
    public static void initializeWorkManager(Context appContext) {
        if (appContext != null) {
            String activationPackage = getRestrictionString("activation_package");
            if (TextUtils.isEmpty(activationPackage)) {
                activationPackage = appContext.getPackageName();
            }

            EnterpriseProfileManager current = enterpriseProfile;
            if (current != null &&
                    !TextUtils.equals(activationPackage,
                            current.packageName
                    )) {
                logInfo("\tDisposing old EnterpriseProfileManager since the package name changed.");
                EnterpriseProfileManager old = enterpriseProfile;
                old.running = false;
                DatagramSocket socket = old.socket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                Thread thread = old.thread;
                if (thread != null) {
                    thread.interrupt();
                }
                enterpriseProfile = null;
            }

            logInfo("initializeWorkManager(): " + activationPackage);
            if (enterpriseProfile == null) {
                enterpriseProfile = new EnterpriseProfileManager(appContext,
                        activationPackage);
            }
        }
    }

    /**
     * Reads a string from the application restrictions.
     *
     * @return The restriction value, or an empty string if it is not available.
     */
    public static String getRestrictionString(String key) {
        // Returns "" before Lollipop, without a context or RestrictionsManager, or when the key is
        // absent. A key holding a non-string value makes Bundle.getString return null instead.
        logInfo("getStringFromRestrictionManager(): " + key);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context context = appContext;
            if (context != null) {
                RestrictionsManager manager =
                        (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);

                if (manager != null) {
                    Bundle bundle = manager.getApplicationRestrictions();
                    if (bundle.containsKey(key)) {
                        String restrictions = bundle.getString(key);
                        logToConsole("Using " + key + " from RestrictionsManager: " + restrictions
                        );
                        return restrictions;
                    } else {
                        logToConsole("RestrictionsManager does not contain: " + key);
                    }
                } else {
                    logToConsole("\tRestrictionsManager is null");
                }
            } else {
                logToConsole("\tContext is null.");
            }
        }
        return "";
    }

    /**
     * The application context.
     */
    public static Context getAppContext() {
        // Read under lock because startDetection writes appContext while holding it.
        synchronized (lock) {
            return appContext;
        }
    }

    /**
     * Adds a threat filter for the callback unless the callback is already registered.
     *
     * @param context  Application context.
     * @param severity The minimum severity the listener will receive.
     * @param callback Callback to receive threat notifications.
     */
    public static void addThreatFilter(Context context,
                                       ThreatSeverity severity,
                                       ThreatCallback callback) {
        // Clears an explicit shutdown and starts detection before registering. Duplicates are
        // found by identity, so a second call with the same callback and another severity keeps
        // the first severity.
        synchronized (lock) {
            explicitlyShutDown = false;

            startDetectionWithCurrentConfig(context);

            boolean isValid = true;
            for (ThreatFilter threatFilter : threatFilters) {
                if (threatFilter.callback == callback) {
                    isValid = false;
                    break;
                }
            }

            if (isValid) {
                ThreatFilter filter = new ThreatFilter(callback);
                filter.minSeverity = severity;
                threatFilters.add(filter);
            }
        }
    }

    /**
     * Delivers the threat to all threat filters that allow it.
     *
     * @param threat Result from detector.
     */
    public static void notifyThreat(BaseThreat threat) {
        // Callbacks run while lock is held, so a slow callback delays startDetection and
        // stopAllDetection2. A callback that calls addThreatFilter on this thread re-enters the
        // lock and changes threatFilters during the loop, which throws a
        // ConcurrentModificationException.
        synchronized (lock) {
            log(ZLogLevel.WARNING, "Threat: " + threat.getHumanThreatName());
            logToConsole("notifyNewThreat: " + threat.getHumanThreatName()
                    + " callbacks:" + threatFilters.size());
            // allows() is called twice per filter, once for the log line and once for the
            // decision, so it must stay free of side effects.
            for (ThreatFilter listener : threatFilters) {
                logToConsole("filter.allows(...):" + listener.allows(threat));
                if (listener.allows(threat)) {
                    listener.callback.onThreat(threat);
                }
            }
        }
    }

    /**
     * Logs a mitigated threat.
     *
     * @param threat Result from the detector.
     */
    public static void notifyThreatMitigated(BaseThreat threat) {
        // Logs the mitigation to the event log and the console under lock; the count in the log
        // line is the number of registered mitigation listeners.
        synchronized (lock) {
            log(ZLogLevel.WARNING, "Mitigated: " + threat.getHumanThreatName());

            logToConsole("notifyThreatMitigation: " + threat.getHumanThreatName()
                    + " callbacks:" + mitigationListeners.size());
            for (Object listener : mitigationListeners) {
            }
        }
    }

    /**
     * Checks whether an app is whitelisted by one of its signing keys or by the consumer whitelist.
     *
     * @param packageName the package name of the app
     * @param filename    the absolute path of the file
     * @return True if the app is whitelisted, false otherwise
     */
    public static boolean isAppWhitelisted(String packageName, String filename) {
        // Each signing key is checked against the native signature whitelist; the first match
        // returns true. With no keys, or no match, the result depends on the consumer file
        // whitelist, where 1 means listed.
        startDetection(appContext, detectionConfig);

        logInfo("isAppWhiteListed(): ");
        logInfo("\tfilePath: " + filename);
        logInfo("\tpackageName: " + packageName);

        boolean verified;

        for (PublicKey pKey : FileUtils.getApkPublicKeys(appContext, packageName)) {
            byte[] publicKey = pKey.getEncoded();
            logToConsole("\tPublicKey: " + HexUtils.convertToHex(publicKey));

            if (Zips.isSignatureOnWhitelist(FileUtils.getPublicKeyBytes(pKey), true) == 1) {
                logToConsole("\tPublic Key is Whitelisted.");
                verified = true;
                return verified;
            }
        }

        logToConsole("\tNo public key whitelisted.");

        logToConsole("\tChecking the consumer whitelist.");
        // No signing key is whitelisted; fall back to the consumer whitelist.
        verified = Zips.isFileOnWhitelist(filename) == 1;

        return verified;
    }

    /**
     * Runs a quick scan of the installed apps whose signing keys are not whitelisted.
     *
     * @return The scan results, never null.
     */
    public static String[] runQuickMalwareScan(Context context) {
        // The native context is created for the files directory and always destroyed in finally.
        // Any exception leaves the empty result, and a null native result also becomes an empty
        // array. The two lists stay index-aligned, pairing each package name with its folder.
        logToConsole("runQuickMalwareScan");

        String[] results = new String[0];

        try {
            String localPath = context.getFilesDir().getAbsolutePath();
            logToConsole("runQuickMalwareScan: file folder=" + localPath);
            Zcloud.init_context_no_safe(localPath);

            // Makes sure zdb.bin and the asset named by decode's result are present before the
            // native scan reads them.
            extractAssetList(context, Arrays.asList("zdb.bin", decode((byte) encodedTable[3], (byte) encodedTable[39], (byte) encodedTable[39])));

            List<String> packageNames = new ArrayList<String>();
            List<String> packageFolders = new ArrayList<String>();

            for (String packageName : FileUtils.getAllInstalledPackages(context, false)) {

                List<PublicKey> publicKeys = FileUtils.getApkPublicKeys(appContext, packageName);

                String folder = FileUtils.getPackageFolder(appContext, packageName);

                try {
                    for (PublicKey publicKey : publicKeys) {
                        // Packages whose key is on the signature whitelist are skipped; each
                        // non-whitelisted key adds the package and its folder once.
                        if (Zips.isSignatureOnWhitelist(FileUtils.getPublicKeyBytes(publicKey), false) == 1) {
                            logToConsole("\trunQuickMalwareScan: Public Key is Whitelisted=" + packageName);
                            continue;
                        }
                        packageNames.add(packageName);
                        packageFolders.add(folder);
                    }
                } catch (Exception ignored) {
                }
            }
            if (!DebugFlags.quiet) {
                for (String packageName : packageNames) {
                    logToConsole("\tAdding app : " + packageName);
                }
            }

            results = Zips.runQuickScan(
                    packageNames.toArray(new String[0]),
                    packageFolders.toArray(new String[0])
            );

        } catch (Exception ignored) {
        } finally {
            Zcloud.destroy_context_no_safe();
        }
        return (results == null) ? new String[0] : results;
    }

    /**
     * Names of the files extracted in this process.
     */
    private static List<String> extractedFiles = new ArrayList<String>();

    /**
     * Starts an asynchronous app scan for suspicious and sideloaded apps, if either is collected.
     */
    public static void startMalwareScanAsync2(
            Context context
    ) {
        // Starts detection first, then cancels any running scan before deciding on a new one. A
        // scan is built only when suspicious or sideloaded detection is being collected.
        startDetection(context, detectionConfig);
        logInfo("startMalwareScanAsync() ");

        if (activeScan != null) {
            log(ZLogLevel.DEBUG, "Cancelling existing async scan");
            logInfo("\tCancelling existing scan.");
            activeScan.cancel();
        }

        boolean collectSuspicious =
                DateFormatter.getInstance(context).getCollectStat(ThreatType.APK_SUSPECTED);
        boolean collectSideloaded =
                DateFormatter.getInstance(context).getCollectStat(ThreatType.SIDELOADED_APP);

        log(ZLogLevel.DEBUG, "Suspicious detection: " + collectSuspicious);
        log(ZLogLevel.DEBUG, "Sideloaded detection: " + collectSideloaded);

        if (!collectSuspicious && !collectSideloaded) {
            log(ZLogLevel.DEBUG, "Sideload and APK are set to not collect. Not starting scan.");
        } else {
            log(ZLogLevel.DEBUG, "Starting async scan");

            // The start time stat marks a scan in progress and both ending callbacks reset it to
            // 0. Only completion records STAT_MALWARE_DATE, which later decides between the
            // first-scan and follow-up sources; both endings clear activeScan.
            AsyncScanCallback scanCallback = new AsyncScanCallback() {
                @Override
                public final void onScanStarted() {
                    logInfo("\tAsyncScanStart.");
                    DateFormatter.setStat("STAT_MALWARE_START", System.currentTimeMillis());
                }

                @Override
                public final void onScanError(Exception ex) {
                    logInfo("\tAsyncScanStart: " + ex);
                    DateFormatter.setStat("STAT_MALWARE_START", 0L);
                    log(ZLogLevel.DEBUG, "Async scan error: " + ex.getMessage());
                    activeScan = null;
                }

                @Override
                public final void onScanComplete() {
                    logInfo("\tAsyncScanStart.");
                    DateFormatter.setStat("STAT_MALWARE_START", 0L);
                    DateFormatter.setStat("STAT_MALWARE_DATE", System.currentTimeMillis());
                    log(ZLogLevel.DEBUG, "Async scan complete");
                    activeScan = null;
                }
            };

            ScanRequests.ScanRequestBuilder reqBuilder =
                    new ScanRequests.ScanRequestBuilder(context, (byte) 0);
            reqBuilder.callback = scanCallback;

            reqBuilder.malwareUrl = ConfigReader.getString(
                    "MALWARE_URL"
            );

            reqBuilder.filterScanUrl = ConfigReader.getString(
                    "FILTER_SCAN_URL"
            );

            // Each source and target is added only if missing, so the request never lists one
            // twice.
            if (collectSideloaded) {
                ScanRequests.ScanSource source = ScanRequests.ScanSource.SIDE_LOADED;
                if (!reqBuilder.sources.contains(source)) {
                    reqBuilder.sources.add(source);
                }
            }

            // On the first scan, installed apps and downloads are targeted, and one source is
            // chosen in order: LOCAL when the local-only feature is on; FILTER when remote scans
            // are not blocked and the feature flag is stored; ZBLB unless blocked. Example:
            // local-only off, remote blocked, ZBLB allowed gives ZBLB. Later scans target
            // installed apps with LOCAL only.
            if (collectSuspicious) {
                ScanRequests.ScanTarget installed = ScanRequests.ScanTarget.INSTALLED_APKS;
                if (!reqBuilder.targets.contains(installed)) {
                    reqBuilder.targets.add(installed);
                }

                // No full scan has completed on this device yet.
                if (DateFormatter.getLStat("STAT_MALWARE_DATE") <= 0L) {
                    ScanRequests.ScanTarget downloads = ScanRequests.ScanTarget.DOWNLOADS;
                    if (!reqBuilder.targets.contains(downloads)) {
                        reqBuilder.targets.add(downloads);
                    }

                    if (EntitlementSettings.isFeatureEnabled(EntitlementFeature.RUN_APP_SCAN_LOCAL_ONLY)) {
                        ScanRequests.ScanSource source = ScanRequests.ScanSource.LOCAL;
                        if (!reqBuilder.sources.contains(source)) {
                            reqBuilder.sources.add(source);
                        }
                    } else if (!DateFormatter.getBooleanStat("STAT_BLOCK_REMOTE_SCAN", false)
                            && getAppContext().getSharedPreferences("ziap_features", Context.MODE_PRIVATE)
                            .getBoolean(SupportedFeatures.FEATURE.FILTER_SCAN.toString(), false)) {
                        ScanRequests.ScanSource source = ScanRequests.ScanSource.FILTER;
                        if (!reqBuilder.sources.contains(source)) {
                            reqBuilder.sources.add(source);
                        }
                    } else if (!DateFormatter.getBooleanStat("STAT_BLOCK_ZBLB_SCAN", false)) {
                        ScanRequests.ScanSource source = ScanRequests.ScanSource.ZBLB;
                        if (!reqBuilder.sources.contains(source)) {
                            reqBuilder.sources.add(source);
                        }
                    }
                } else {
                    ScanRequests.ScanSource source = ScanRequests.ScanSource.LOCAL;
                    if (!reqBuilder.sources.contains(source)) {
                        reqBuilder.sources.add(source);
                    }
                }
            }

            // The started task is kept so a later scan, cancelMalwareScan2 or stopAllDetection2
            // can cancel it.
            activeScan = reqBuilder.build().start();
        }
    }

    /**
     * A run-time license always wins. If a license was marked as set but is null, the saved
     * license is not tried and the result is null; otherwise loadSavedLicense decides whether a
     * saved one is returned.
     */
    public static String getLicense(Context context) {
        if (EntitlementSettings.licenseSet) {
            // use the license provided at run time
            String licenseToUse = EntitlementSettings.license;
            if (licenseToUse != null) {
                return licenseToUse;
            }
        } else {
            // check the saved license
            logToConsole("setupEntitlement: haven't set license yet. try saved license.");
            if (EntitlementSettings.loadSavedLicense(context)) {
                logInfo("setupEntitlement: " +
                        "using saved license.");
                return EntitlementSettings.license;
            }
        }
        return null;
    }

    /**
     * Falls back from the stored id to EntitlementSettings, the "uuid" restriction, the current
     * config and finally a default config. When the current config is already a
     * DefaultDetectionConfig, the same instance is simply asked twice.
     */
    public static String getDeviceIdentifier(Context context) {
        String deviceId = IdentityStore.getInstance().getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = EntitlementSettings.deviceId;
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getRestrictionString("uuid");
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = detectionConfig.getDeviceId(context);
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDetectionConfigOrDefault().getDeviceId(context);
        }

        return deviceId;
    }

    /**
     * Checks whether the app at the given file path is whitelisted.
     *
     * @param filePath the absolute path of the apk
     * @return True if the app is whitelisted, false otherwise
     */
    public static boolean isPackageWhitelisted(String filePath) {
        // The package name is derived from the APK path; starting detection here and again in
        // isAppWhitelisted costs little once initialized.
        startDetectionWithCurrentConfig(appContext);
        return isAppWhitelisted(
                FileUtils.getPackageName(filePath),
                filePath
        );
    }

    /**
     * A missing restriction yields "", so the lookup is retried on every call until a value
     * exists.
     */
    public static String getTrackingId2() {
        if (TextUtils.isEmpty(trackingId2)) {
            trackingId2 = getRestrictionString("tracking_id_2");
        }
        return trackingId2;
    }

    public static String getTrackingId1() {
        if (TextUtils.isEmpty(trackingId1)) {
            trackingId1 = getRestrictionString("tracking_id_1");
        }
        return trackingId1;
    }

    /**
     * Markers searched for by checkVirtualization; a marker found anywhere in an inspected string
     * counts as a hit.
     */
    private static String virtualExposedPackage = "io.va.exposed";
    private static String virtualAppPackage = "io.virtualapp";
    private static String virtualLibName = "libva++.so";
    private static String soPathMarker = "V_SO_PATH";
    private static String exposedAppDataPath = "/data/user/0/io.va.exposed/virtual/data/app/";
    private static String virtualAppDataPath = "/data/user/0/io.virtualapp/virtual/data/app/";

    /**
     * Reports app tampering when the app runs inside VirtualApp or VirtualXposed.
     */
    private static void checkVirtualization(Context context) {
        // Probes the class loader description, the "vxp" system property, this process's memory
        // maps, the app's own paths and the environment. Each hit is reported to Zips separately,
        // so several hits mean several reports. A class loader that is not a BaseDexClassLoader
        // makes the cast throw; the outer catch then logs it and skips the remaining probes.
        logToConsole("[APP-TAMPERING] Checking for virtualization using app context");

        try {
            BaseDexClassLoader classLoader = (BaseDexClassLoader) context.getClassLoader();
            if (classLoader != null) {
                // The class loader path contains the data folder of the virtualizing app.
                String fullInfo = classLoader.toString();
                if (fullInfo.contains(
                        exposedAppDataPath
                )) {
                    logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                            exposedAppDataPath
                    );
                    Zips.reportAppTampering(
                            exposedAppDataPath,
                            "Application virtualized with (App|Xposed)"
                    );
                }
                if (fullInfo.contains(
                        virtualAppDataPath
                )) {
                    logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                            virtualAppDataPath
                    );
                    Zips.reportAppTampering(
                            exposedAppDataPath,
                            "Application virtualized with (App|Xposed)"
                    );
                }
            }

            // The system property is only logged, never reported.
            String vxPropertyValue = System.getProperty("vxp");
            if (vxPropertyValue != null) {
                logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                        vxPropertyValue
                );
            }

            BufferedReader reader = null;
            try {
                // Each line of /proc/<pid>/maps describes one mapped region, such as a loaded
                // library. Read errors are printed and the later probes still run.
                reader =
                        new BufferedReader(
                                new FileReader(
                                        "/proc/" + android.os.Process.myPid() + "/maps"
                                )
                        );

                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains(
                            virtualExposedPackage
                    )) {
                        logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                                line
                        );
                        Zips.reportAppTampering(
                                exposedAppDataPath,
                                "Application virtualized with (App|Xposed)"
                        );
                    }
                    if (line.contains(
                            virtualAppPackage
                    )) {
                        logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                                line
                        );
                        Zips.reportAppTampering(
                                virtualAppPackage,
                                "Application virtualized with (App|Xposed)"
                        );
                    }
                    if (line.contains(
                            virtualLibName
                    )) {
                        logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                                line
                        );
                        Zips.reportAppTampering(
                                virtualLibName,
                                "Application virtualized with (App|Xposed)"
                        );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // The data, native library and source directories reveal whether the app was installed
            // inside another app's data folder.
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                String[] appPathList = new String[]{
                        applicationInfo.dataDir,
                        applicationInfo.nativeLibraryDir,
                        applicationInfo.publicSourceDir,
                        applicationInfo.sourceDir
                };

                for (String path : appPathList) {
                    if (path.contains(
                            virtualExposedPackage
                    )) {
                        logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                                path
                        );
                        Zips.reportAppTampering(
                                virtualExposedPackage,
                                "Application virtualized with (App|Xposed)"
                        );
                    }
                    if (path.contains(
                            virtualAppPackage
                    )) {
                        logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                                path
                        );
                        Zips.reportAppTampering(
                                virtualAppPackage,
                                "Application virtualized with (App|Xposed)"
                        );
                    }
                }
            }

            // Os.environ needs API 21. Entries have the form NAME=value, and the library marker
            // counts only when the same entry also holds the so-path marker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (String environment : Os.environ()) {
                    if (environment.contains(
                            virtualExposedPackage
                    )) {
                        logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                                environment
                        );
                        Zips.reportAppTampering(
                                virtualExposedPackage,
                                "Application virtualized with (App|Xposed)"
                        );
                    }

                    if (environment.contains(
                            virtualAppPackage
                    )) {
                        logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                                environment
                        );
                        Zips.reportAppTampering(
                                virtualAppPackage,
                                "Application virtualized with (App|Xposed)"
                        );
                    }

                    if (environment.contains(soPathMarker) && environment.contains(
                            virtualLibName
                    )) {
                        logToConsole("[APP-TAMPERING] Virtual(App|Xposed) detected: " +
                                environment
                        );
                        Zips.reportAppTampering(
                                soPathMarker,
                                "Application virtualized with (App|Xposed)"
                        );
                    }
                }
            }
        } catch (Exception e) {
            logToConsole("[APP-TAMPERING] Error checking for virtualization : " +
                    e.toString()
            );
        }
    }

    /**
     * Compares the timestamp of the bundled zdb asset with the extracted copy.
     *
     * @return True if the asset should be extracted.
     */
    private static boolean isZdbUpdateNeeded(Context context, String zdbFileName) {
        // Both files start with three bytes and a four-byte int that are skipped, so the timestamp
        // sits at bytes 7 to 10. It is read little-endian through ByteBuffer, because
        // DataInputStream reads ints big-endian.
        boolean updateNeeded;
        if (context.getFileStreamPath(zdbFileName).exists()) {
            DataInputStream zdbAssetInputStream = null;
            DataInputStream zdbInternalStorageInputStream = null;
            try {
                AssetManager assets = context.getAssets();
                String assetPath = "zdetection/" + zdbFileName;
                InputStream in;
                try {
                    in = (InputStream) ((Class<?>) ReflectionHelper.resolve(0, 4, '\u8508'))
                            .getMethod("\u02ca", AssetManager.class, String.class).invoke(null, assets, assetPath);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    throw sneakyThrow(cause != null ? cause : t);
                }
                zdbAssetInputStream = new DataInputStream(in);
                FileInputStream f = context.openFileInput(zdbFileName);
                zdbInternalStorageInputStream = new DataInputStream(f);
                zdbAssetInputStream.readUnsignedByte();
                zdbAssetInputStream.readUnsignedByte();
                zdbAssetInputStream.readUnsignedByte();
                zdbInternalStorageInputStream.readUnsignedByte();
                zdbInternalStorageInputStream.readUnsignedByte();
                zdbInternalStorageInputStream.readUnsignedByte();
                zdbAssetInputStream.readInt();
                zdbInternalStorageInputStream.readInt();
                byte[] assetBuffer = new byte[4];
                zdbAssetInputStream.readFully(assetBuffer);
                int newTimeStamp = ByteBuffer.wrap(assetBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
                zdbInternalStorageInputStream.readFully(assetBuffer);
                int oldTimeStamp = ByteBuffer.wrap(assetBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
                logToConsole("zdb old timestamp : " + oldTimeStamp);
                logToConsole("zdb new timestamp : " + newTimeStamp);
                // Equal timestamps count as up to date. Example: local 100, bundled 100 gives
                // false; local 100, bundled 120 gives true.
                if (oldTimeStamp >= newTimeStamp) {
                    logToConsole("zdb old timestamp is newer, do not extract");
                    updateNeeded = false;
                } else {
                    logToConsole("zdb new timestamp is newer, do extract");
                    updateNeeded = true;
                }
            } catch (Exception e) {
                log(ZLogLevel.DEBUG, "zdb error parsing " + zdbFileName);
                logToConsole("zdb error parsing, do extract");
                updateNeeded = true;
            } finally {
                if (zdbAssetInputStream != null) {
                    try {
                        zdbAssetInputStream.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (zdbInternalStorageInputStream != null) {
                    try {
                        zdbInternalStorageInputStream.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } else {
            // A missing local copy always needs extraction.
            logToConsole("zdb no existing zdb.bin, do extract");
            updateNeeded = true;
        }
        return updateNeeded;
    }

    /**
     * Decodes a string from the encoded table.
     */
    private static String decode(int index, int seed, int length) {
        // Builds 16 minus twice length bytes. The first byte is 99 minus twice the seed, and each
        // further byte is the previous value minus the next table byte plus 3, reading from offset
        // index*15+4. The String(byte[], int) constructor with high byte 0 maps each byte to the
        // char of the same low 8 bits.
        int size = 16 - length * 2;
        byte[] table = encodedTable;
        int start = index * 15 + 4;
        int value = 99 - seed * 2;
        byte[] out = new byte[size];
        int position;
        int count;
        if (table == null) {
            position = start;
            position++;
            value = -start + value + 3;
            count = 0;
        } else {
            position = start;
            count = 0;
        }
        while (true) {
            int next = count + 1;
            out[count] = (byte) value;
            if (next == size) {
                return new String(out, 0);
            }
            byte b = table[position];
            position++;
            value = -b + value + 3;
            count = next;
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure keeps the cast from ever failing at run time, so the throwable is thrown
        // unchanged, checked or not. The RuntimeException return type lets call sites write throw
        // sneakyThrow(...) where a throw statement is required.
        throw (T) thrown;
    }
}
