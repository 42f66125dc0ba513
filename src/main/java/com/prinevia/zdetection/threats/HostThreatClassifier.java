/*
 * Builds a HostThreatClassification in two steps. It first probes the current device state: root,
 * developer mode, adb, Verify Apps, passcode, encryption, vulnerable-OS flags and third-party
 * apps. It then reads the device threats from the threats content provider. A threat is marked
 * active only if it is unmitigated and, for the setting-based types, the setting still shows the
 * problem; a threat logged while adb was on goes inactive once adb is off. Some threat types also
 * raise the compromised, rooted and BlueBorne flags as they are read, and getClassification caches
 * the whole result.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.Zips;

import java.util.List;

import core.ContentQueryConfig;
import core.DatabaseManager;
import core.DeveloperModeCheck;
import core.AdbCheck;
import core.VerifyAppsCheck;
import core.PasscodeCheck;
import core.EncryptionCheck;
import core.VulnerableOsCheck;
import core.NonupgradableOsCheck;
import core.ThirdPartyAppsCheck;
import core.Logger;

/**
 * Classifies the current HOST threats.  This classification considers an existing HOST threat as
 * inactive if the current status has changed, for example, if the threat was adb-enabled, then
 * the user changed this status to false.
 */
public class HostThreatClassifier {
    private static final String TAG = "HostThreatClassifier";
    private final Context context;
    private HostThreatClassification hostThreatClassification;
    /**
     * True only after a full calculate; a database open failure leaves it false, so the next
     * getClassification starts over with a new classification.
     */
    private boolean calculated = false;

    public HostThreatClassifier(Context context) {
        info("HostThreatClassifier()");
        this.context = context;
    }

    private static void info(String msg, Object... args) {
        Logger.log(4, TAG + ": " + msg, args);
    }

    /**
     * Reads flags that calculate sets earlier, so it must run after them. Example: a
     * USB_DEBUGGING_ON threat returns false once adb is disabled and true while it is still
     * enabled. Types not listed here are active whenever they are unmitigated.
     */
    private boolean isActiveThreat(Threat threat) {

        if (threat.isMitigated()) {
            // mitigated
            return false;
        }

        // For the ON-style types, the threat stays active while the setting is on. For the
        // NOT_ENABLED and DISABLED types the test is inverted: the threat goes inactive once the
        // feature is on.
        if (threat.getThreatType() == ThreatType.DEVICE_ROOTED && !this.hostThreatClassification.isRooted()) {
            return false;
        } else if (threat.getThreatType() == ThreatType.DEVELOPER_OPTIONS_ON && !this.hostThreatClassification.isDeveloperMode()) {
            return false;
        } else if (threat.getThreatType() == ThreatType.UNKNOWN_SOURCES_ON && !this.hostThreatClassification.supportsThirdPartyApps()) {
            return false;
        } else if (threat.getThreatType() == ThreatType.USB_DEBUGGING_ON && !this.hostThreatClassification.isAdbEnabled()) {
            return false;
        } else if (threat.getThreatType() == ThreatType.ENCRYPTION_NOT_ENABLED && this.hostThreatClassification.isEncryptedEnabled()) {
            return false;
        } else if (threat.getThreatType() == ThreatType.PASSCODE_NOT_ENABLED && this.hostThreatClassification.isPasscodeEnabled()) {
            return false;
        } else if (threat.getThreatType() == ThreatType.GOOGLE_PLAY_PROTECT_DISABLED && this.hostThreatClassification.isVerifyAppsEnabled()) {
            return false;
        }

        return true;
    }

    public void calculate() {

        try {

            long milsFrom = System.currentTimeMillis();

            ZDetectionInternal.init(context);
            // The native root check runs after init. An unmitigated DEVICE_ROOTED
            // threat with forensic data can still set rooted to true later, even if this check
            // says false.
            this.hostThreatClassification.setRooted(Zips.isRootedOrJailbroken() == 1);

            // Every probe result is stored before any threat is read, since isActiveThreat
            // consults them.
            new DeveloperModeCheck();
            this.hostThreatClassification.setDeveloperMode(DeveloperModeCheck.isEnabled(context));

            new AdbCheck();
            this.hostThreatClassification.setAdbEnabled(AdbCheck.isEnabled(context));

            new VerifyAppsCheck();
            this.hostThreatClassification.setVerifyAppsEnabled(VerifyAppsCheck.isEnabled(context));

            new PasscodeCheck();
            this.hostThreatClassification.setPasscodeEnabled(PasscodeCheck.isEnabled(context));

            new EncryptionCheck();
            this.hostThreatClassification.setEncryptedEnabled(EncryptionCheck.isEnabled());

            new VulnerableOsCheck();
            // The vulnerable-OS answers come from shared preferences, read after the check object
            // is created, with false when the key is absent.
            SharedPreferences encryptedPrefs = context.getSharedPreferences("vulnerable_os", Context.MODE_PRIVATE);
            boolean isVulnerable = encryptedPrefs.getBoolean("vulnerable_os", false);
            this.hostThreatClassification.setOSVulnerable(isVulnerable);

            new NonupgradableOsCheck();
            encryptedPrefs = context.getSharedPreferences("nonupgradable_vulnerable_os", Context.MODE_PRIVATE);
            isVulnerable = encryptedPrefs.getBoolean("nonupgradable_vulnerable_os", false);
            this.hostThreatClassification.setOSNonupgradableAndVulnerable(isVulnerable);

            new ThirdPartyAppsCheck();
            this.hostThreatClassification.setSupportsThirdPartyApps(ThirdPartyAppsCheck.isEnabled(context));

            ContentQueryConfig config = DatabaseManager.getInstance().getQueryConfig(this.context);

            Uri uri = ZDetectionProvider.getThreatsDeviceUri(this.context);
            ContentQueryConfig.ContentQuery<Threat> query = new ContentQueryConfig.ContentQuery<>(uri, Threat.class, config);

            List<Threat> threats = query.build().list(true);

            for (Threat threat : threats) {

                info("\t" + threat.getThreatType());

                // Any of these types marks the device compromised whether or not the threat is
                // mitigated; DAEMON_ANOMALY counts only at CRITICAL severity.
                if (threat.getThreatType() == ThreatType.SYSTEM_TAMPERING ||
                        threat.getThreatType() == ThreatType.FILES_SYSTEM_CHANGED ||
                        threat.getThreatType() == ThreatType.RUNNING_AS_ROOT ||
                        (threat.getThreatType() == ThreatType.DAEMON_ANOMALY && threat.getThreatSeverity() == ThreatSeverity.CRITICAL)) {

                    this.hostThreatClassification.setCompromised(true);

                }

                // Runs before addThreat for the same threat, so a DEVICE_ROOTED threat with
                // non-empty forensic data raises the rooted flag in time for isActiveThreat to
                // count that threat active. No later threat sets the flag back to false.
                if (threat.getThreatType() == ThreatType.DEVICE_ROOTED) {
                    if (threat.getDynamicForensicJson().length() > 0 && !threat.isMitigated()) {
                        this.hostThreatClassification.setRooted(true);
                    }

                }

                // Set for any BLUEBORNE_VULNERABLE record, mitigated or not.
                if (threat.getThreatType() == ThreatType.BLUEBORNE_VULNERABLE) {
                    this.hostThreatClassification.setBlueBorneVulnerable(true);
                }

                // Every threat is stored; the active result only decides whether it also enters
                // the per-type active map.
                this.hostThreatClassification.addThreat(threat, isActiveThreat(threat));
            }

            long milsTo = System.currentTimeMillis();

            info("calculate(): " + (milsTo - milsFrom) + "ms");
            calculated = true;
        } catch (SQLiteCantOpenDatabaseException ex) {
            info("\tException: " + ex + " could not load the Threat DB");
            calculated = false;
        }
    }


    public HostThreatClassification getClassification() {
        // The new object is assigned before calculate runs, because calculate writes into this
        // field; after a successful run the cached object is returned unchanged.
        if (this.hostThreatClassification == null || !calculated) {
            this.hostThreatClassification = new HostThreatClassification(this.context);
            this.calculate();
        }
        return this.hostThreatClassification;
    }

}
