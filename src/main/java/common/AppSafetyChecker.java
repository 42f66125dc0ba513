/*
 * Decides app safety for the native engine by looking for an active APK_SUSPECTED threat through
 * ThreatUtil. A single shared instance holds a synchronized per-uid cache, and checking is
 * switched by the collect setting for the same threat type.
 */
package common;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the native engine whether an app is safe: an app is safe unless it has an active
 * malicious app threat. The engine keeps the answers per uid in {@link #uidSafetyCache}.
 */
public final class AppSafetyChecker {
    public static final AppSafetyChecker instance = new AppSafetyChecker();

    /**
     * Wrapped with synchronizedMap so uid entries can be read and written from several threads.
     */
    public final Map<Integer, Boolean> uidSafetyCache = Collections.synchronizedMap(new HashMap<Integer, Boolean>());

    private AppSafetyChecker() {
    }

    /**
     * Takes a package or process name; a process suffix after ':' is ignored.
     */
    public boolean isPackageSafe(String processName) {
        // With no app context or no name there is nothing to look up, so the app counts as safe.
        if (ZDetectionInternal.getAppContext() == null || processName == null) {
            return true;
        }
        // For example "pkg:svc" gives "pkg", and a name without ':' is kept whole.
        String packageName = processName.split(":")[0];
        return ThreatUtil.getActiveAppThreat(packageName, ThreatType.APK_SUSPECTED) == null;
    }

    /**
     * Checking is on while malicious apps are collected.
     */
    public boolean isEnabled(Context context) {
        return DateFormatter.getInstance(context).getCollectStat(ThreatType.APK_SUSPECTED);
    }
}
