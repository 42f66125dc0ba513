/*
 * Holds the result of a host scan: every device threat read, the newest active threat for each
 * threat type, and a set of device-state flags. HostThreatClassifier fills it through the
 * protected setters and addThreat. It sets the state flags before adding threats, because its
 * activity test reads them. isStageFrightVulnerable is the one getter that runs a check itself; it
 * keeps the answer in a static field shared by all instances.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.Logger;
import core.StageFrightResult;
import core.StageFrightTest;

/**
 * Contains all the host threats and whether the threat is currently mitigated or not.
 */
public class HostThreatClassification {

    /**
     * Every threat passed to addThreat, active or not, in arrival order.
     */
    private List<Threat> allThreats = new ArrayList<>();

    /**
     * Newest active threat for each ThreatType, so there is at most one entry per type.
     */
    private Map<ThreatType, Threat> activeThreats = new HashMap<>();

    private Context context;

    HostThreatClassification(Context context) {
        this.context = context;
    }

    // default values
    private boolean isDeveloperMode = false;
    private boolean thirdPartyApps = false;
    private boolean isRooted = false;

    private boolean isCompromised = false;

    private boolean hasActiveCriticalThreat = false;
    private boolean hasActiveElevatedThreat = false;

    private boolean isAdbEnabled = false;
    private boolean isEncryptedEnabled = false;
    /**
     * Starts true, unlike the other flags, so until setVerifyAppsEnabled runs, the classifier
     * judges a GOOGLE_PLAY_PROTECT_DISABLED threat inactive.
     */
    private boolean isVerifiedAppsEnabled = true;

    private boolean isPasscodeEnabled = false;
    private boolean isOSVulnerable = false;
    private boolean isOSNonupgradableAndVulnerable = false;
    private boolean isBlueBorneVulnerable = false;

    /**
     * a cached result for the stage fright vulnerable test.
     */
    private static Boolean isStageFrightVulnerable;

    /**
     * A strictly newer attack time replaces the stored threat of that type; an equal time keeps
     * the first. The critical and elevated flags are only ever set to true here, never back to
     * false.
     */
    protected void addThreat(Threat threat, boolean active) {
        this.allThreats.add(threat);

        if (active) {
            Threat old = this.activeThreats.get(threat.getThreatType());

            if (old == null || threat.getAttackTime() > old.getAttackTime()) {
                this.activeThreats.put(threat.getThreatType(), threat);
                if (threat.getThreatSeverity() == ThreatSeverity.CRITICAL) {
                    this.hasActiveCriticalThreat = true;
                } else if (threat.getThreatSeverity() == ThreatSeverity.IMPORTANT) {
                    this.hasActiveElevatedThreat = true;
                }

            }
        }
    }

    /**
     * Compares only allThreats, element by element and in order.
     */
    public boolean equals(HostThreatClassification obj) {
        if (this == obj) return true;
        return allThreats.equals(obj.allThreats);
    }

    /**
     * Filters the per-type active threats by exact severity; the order follows the HashMap and is
     * not fixed.
     */
    public List<Threat> getActiveThreats(ThreatSeverity severity) {
        List<Threat> results = new ArrayList<>();
        for (Threat threat : this.getActiveThreats()) {
            if (threat.getThreatSeverity() == severity) {
                results.add(threat);
            }
        }
        return results;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Threat> getThreats() {
        return allThreats;
    }

    public boolean hasActiveCriticalThreat() {
        return hasActiveCriticalThreat;
    }

    public boolean hasActiveElevatedThreat() {
        return hasActiveElevatedThreat;
    }

    public boolean isAdbEnabled() {
        return isAdbEnabled;
    }

    public boolean isBlueBorneVulnerable() {
        return isBlueBorneVulnerable;
    }

    public boolean isCompromised() {
        return isCompromised;
    }

    public boolean isDeveloperMode() {
        return isDeveloperMode;
    }

    public boolean isEncryptedEnabled() {
        return isEncryptedEnabled;
    }

    public boolean isOSNonupgradableAndVulnerable() {
        return isOSNonupgradableAndVulnerable;
    }

    public boolean isOSVulnerable() {
        return isOSVulnerable;
    }

    public boolean isPasscodeEnabled() {
        return isPasscodeEnabled;
    }

    public boolean isRooted() {
        return isRooted;
    }

    /**
     * The first call on any instance runs the test with that instance's context, and later calls
     * on any instance reuse the cached value. A test error is only logged, and isVulnerable() is
     * cached anyway.
     */
    public boolean isStageFrightVulnerable() {
        if (isStageFrightVulnerable == null) {
            StageFrightResult stageFrightResult = StageFrightTest.run(context);
            if (stageFrightResult.error != null) {
                Logger.log(4, "HostThreatClassification: StageFright Vulnerability test did NOT run!");
            }
            isStageFrightVulnerable = new Boolean(stageFrightResult.isVulnerable());
        }
        return isStageFrightVulnerable;
    }

    public boolean isVerifyAppsEnabled() {
        return isVerifiedAppsEnabled;
    }

    protected void setAdbEnabled(boolean adbEnabled) {
        this.isAdbEnabled = adbEnabled;
    }

    protected void setBlueBorneVulnerable(boolean blueBorneVulnerable) {
        this.isBlueBorneVulnerable = blueBorneVulnerable;
    }

    protected void setCompromised(boolean compromised) {
        this.isCompromised = compromised;
    }

    protected void setDeveloperMode(boolean developerMode) {
        this.isDeveloperMode = developerMode;
    }

    protected void setEncryptedEnabled(boolean encrypted) {
        this.isEncryptedEnabled = encrypted;
    }

    public void setOSNonupgradableAndVulnerable(boolean OSNonupgradableAndVulnerable) {
        this.isOSNonupgradableAndVulnerable = OSNonupgradableAndVulnerable;
    }

    protected void setOSVulnerable(boolean OSVulnerable) {
        this.isOSVulnerable = OSVulnerable;
    }

    protected void setPasscodeEnabled(boolean passcodeEnabled) {
        this.isPasscodeEnabled = passcodeEnabled;
    }

    protected void setRooted(boolean rooted) {
        this.isRooted = rooted;
    }

    protected void setSupportsThirdPartyApps(boolean thirdPartyApps) {
        this.thirdPartyApps = thirdPartyApps;
    }

    protected void setVerifyAppsEnabled(boolean verifiedAppsEnabled) {
        this.isVerifiedAppsEnabled = verifiedAppsEnabled;
    }

    /**
     * Read by the classifier to decide whether an UNKNOWN_SOURCES_ON threat is still active.
     */
    public boolean supportsThirdPartyApps() {
        return this.thirdPartyApps;
    }

    /**
     * Returns the HashMap's live values view; the order is not fixed.
     */
    public Collection<Threat> getActiveThreats() {
        return this.activeThreats.values();
    }
}
