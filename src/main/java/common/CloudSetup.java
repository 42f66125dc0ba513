/*
 * Holds the single cloud setup: a shared detection state, a LoginHandler made on demand, the
 * engine holder and the application context used to read the "zcloud" preferences. initialize must
 * run before loadCredentials, which otherwise returns without doing anything. The static helpers
 * take their own context instead. updateState merges partial changes into a new state and hands
 * the old and new states to ZDetectionInternal.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.zdd.ZDD;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.internal.LoginHandler;
import com.prinevia.zdetection.internal.ZDetectionInternal;

/**
 * The cloud side of detection: its state, its login and the cloud settings kept in the "zcloud"
 * preferences.
 */
public final class CloudSetup {
    private static final CloudSetup instance = new CloudSetup();

    /**
     * Starts as not running, not detecting and with no error, so updateState has a full old state
     * to merge with.
     */
    public DetectionStateChange state = new DetectionStateChange(ZCloudState.NOT_RUNNING, ZEngineState.NOT_DETECTING, ZErrorState.NO_ERROR);
    public LoginHandler loginHandler;
    public final Engine engine = new Engine();

    private Context context;

    private CloudSetup() {
    }

    public static CloudSetup getInstance() {
        return instance;
    }

    /**
     * The address of the cloud this device reports to, or null when none is saved.
     */
    public static String getCloudId(Context context) {
        return context == null ? null : prefs(context).getString("CLOUD_ID", null);
    }

    public static void setAcceptor(Context context, String acceptor) {
        if (context != null) {
            prefs(context).edit().putString("ACCEPTOR", acceptor).apply();
        }
    }

    public void initialize(Context context) {
        // Keeps the application context rather than the caller's, so a passed Activity is not held
        // by this singleton.
        this.context = context.getApplicationContext();
        // Repeated initialize calls keep the first LoginHandler.
        if (loginHandler == null) {
            loginHandler = new LoginHandler();
        }
    }

    /**
     * Loads the saved license, unless one was set at run time, and the saved acceptor, unless one
     * was set.
     */
    public void loadCredentials() {
        if (context == null) {
            return;
        }
        if (!EntitlementSettings.licenseSet) {
            EntitlementSettings.loadSavedLicense(context);
        }
        if (EntitlementSettings.acceptor == null) {
            EntitlementSettings.acceptor = prefs(context).getString("ACCEPTOR", null);
        }
    }

    /**
     * Replaces the parts of the state that are not null and tells ZDetectionInternal.
     */
    public void updateState(ZCloudState cloudState, ZEngineState engineState, ZErrorState errorState, String reason) {
        DetectionStateChange old = state;
        // Each null argument keeps the old part. For example, from the initial state, passing only
        // an engine state gives NOT_RUNNING, the new engine state and NO_ERROR.
        DetectionStateChange next = new DetectionStateChange(
                cloudState != null ? cloudState : old.cloudState,
                engineState != null ? engineState : old.engineState,
                errorState != null ? errorState : old.errorState);
        // The reason shows only in the log, after a space, and is dropped when null.
        Logger2.debug("CloudSetup: updateState " + next + (reason != null ? " " + reason : ""));
        ZDetectionInternal.updateDetectionState(old, next);
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the preferences file to this app's uid.
        return context.getSharedPreferences("zcloud", Context.MODE_PRIVATE);
    }

    /**
     * The detection engines loaded from the cloud; zdd is null until one is loaded.
     */
    public static final class Engine {
        public ZDD zdd;
    }
}
