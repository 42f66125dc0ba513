/*
 * Collects app threats into a map that keeps one threat per threat type and malware path, and
 * files each kept threat into at most one of four lists: downloaded suspected APKs, installed
 * suspected APKs, sideloaded apps and out-of-compliance apps. addThreat is the only path that
 * fills these structures, and when a newer threat replaces an older one under the same key, the
 * older one is first pulled out of every list. The active-threat getters read only the IMPORTANT
 * and CRITICAL entries of the lists. The download and package getters drop mitigated threats and
 * duplicates instead. While Knox is activated, installed, sideloaded and out-of-compliance threats
 * enter a list only if Knox reports their package enabled.
 */
package com.prinevia.zdetection.threats;

import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.knox.KnoxManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.FileUtils;
import core.Logger;

/**
 * Contains all the malware threats, the forensic data of each threat and whether the threat is
 * currently mitigated or not.
 */
public class AppThreatClassification {

    private static final String TAG = "AppThreatClassification";

    /**
     * Threats keyed by (threat type + malware path).
     */
    private Map<String, Threat> malwareList = new HashMap<>();

    /**
     * APK_SUSPECTED threats whose path FileUtils places in the data directory; under Knox, only
     * those whose package is enabled.
     */
    private List<Threat> installedMalware = new ArrayList<>();

    /**
     * APK_SUSPECTED threats whose path FileUtils places in the download directory, added with no
     * Knox check.
     */
    private List<Threat> downloadedMalware = new ArrayList<>();

    /**
     * SIDELOADED_APP threats, subject to the same Knox check as installedMalware.
     */
    private List<Threat> installedSideloaded = new ArrayList<>();

    /**
     * OUT_OF_COMPLIANCE_APP threats, subject to the same Knox check as installedMalware.
     */
    private List<Threat> installedOoc = new ArrayList<>();

    AppThreatClassification() {
    }

    /**
     * Prefixes the class tag and passes the message and arguments to Logger at a fixed level.
     */
    private static void info(String msg, Object... args) {
        Logger.log(4, TAG + ": " + msg, args);
    }

    /**
     * Returns the IMPORTANT downloaded threats followed by the CRITICAL ones; any other severity
     * is left out, and that filter is what makes a threat count as active here.
     */
    private List<Threat> getActiveDownloadedMalware() {
        List<Threat> threats = new ArrayList<>();

        threats.addAll(getThreatsBySeverity(downloadedMalware, ThreatSeverity.IMPORTANT));
        threats.addAll(getThreatsBySeverity(downloadedMalware, ThreatSeverity.CRITICAL));

        return threats;
    }

    /**
     * Same IMPORTANT-then-CRITICAL selection as getActiveDownloadedMalware, applied to
     * installedMalware.
     */
    private List<Threat> getActiveInstalledMalware() {

        List<Threat> threats = new ArrayList<>();

        threats.addAll(getThreatsBySeverity(installedMalware, ThreatSeverity.IMPORTANT));
        threats.addAll(getThreatsBySeverity(installedMalware, ThreatSeverity.CRITICAL));

        return threats;
    }

    /**
     * Same IMPORTANT-then-CRITICAL selection, applied to installedOoc.
     */
    private List<Threat> getActiveInstalledOoc() {
        List<Threat> threats = new ArrayList<>();
        threats.addAll(getThreatsBySeverity(installedOoc, ThreatSeverity.IMPORTANT));
        threats.addAll(getThreatsBySeverity(installedOoc, ThreatSeverity.CRITICAL));
        return threats;

    }

    /**
     * Same IMPORTANT-then-CRITICAL selection, applied to installedSideloaded.
     */
    private List<Threat> getActiveInstalledSideLoaded() {

        List<Threat> threats = new ArrayList<>();

        threats.addAll(getThreatsBySeverity(installedSideloaded, ThreatSeverity.IMPORTANT));
        threats.addAll(getThreatsBySeverity(installedSideloaded, ThreatSeverity.CRITICAL));

        return threats;

    }

    /**
     * Keeps list order and compares severity by identity; an empty input gives an empty result.
     */
    private List<Threat> getThreatsBySeverity(List<Threat> original, ThreatSeverity severity) {

        List<Threat> results = new ArrayList<>();

        for (Threat threat : original) {
            if (threat.getThreatSeverity() == severity) {
                results.add(threat);
            }
        }

        return results;

    }

    private boolean isAppSideloaded(Threat threat) {
        return threat.getThreatType() == ThreatType.SIDELOADED_APP;
    }

    private boolean isMalwareDownloaded(
            Threat threat) {
        // Only an APK_SUSPECTED threat can count as downloaded; every other type returns false
        // whatever its path.
        if (threat.getThreatType() == ThreatType.APK_SUSPECTED) {
            if (FileUtils.isInDownloadDirectory(threat.getMalwarePath())) {
                return true;
            }
        }

        return false;
    }

    private boolean isMalwareInstalled(Threat threat) {
        // Only an APK_SUSPECTED threat can count as installed, and only when its path is in the
        // data directory.
        if (threat.getThreatType() == ThreatType.APK_SUSPECTED) {
            if (FileUtils.isInDataDirectory(threat.getMalwarePath())) {
                return true;
            }
        }

        return false;
    }

    private boolean isOocApp(Threat threat) {
        return threat.getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP;
    }

    void addThreat(Threat threat) {

        String packageName = threat.getPackageName();

        boolean installed = isMalwareInstalled(threat);
        boolean downloaded = isMalwareDownloaded(threat);
        boolean isSideloaded = isAppSideloaded(threat);
        boolean isOoc = isOocApp(threat);

        info("addThreat(" + packageName + ")");

        String malwarePath = threat.getMalwarePath();

        // Falls back first to the package's APK path and then to the threat's file path, so that a
        // threat with no malware path still gets a path in its key.
        if (TextUtils.isEmpty(malwarePath)) {
            malwarePath = FileUtils.getApkPath(packageName);

        }

        if (TextUtils.isEmpty(malwarePath)) {
            malwarePath = threat.getFilePath();
        }

        // Joins the type's string form with the path, so one path reported under two threat types
        // gives two separate entries.
        String key = "key:" + threat.getThreatType() + "-" + malwarePath;

        info("\tkey=" + key);

        Threat value = malwareList.get(key);

        // keep only the most recent threat for each key
        if (value != null && value.getAttackTime() >= threat.getAttackTime()) {
            // An equal attack time also keeps the stored threat, so of two reports with the same
            // time the first one wins.
            return;
        }
        info("\tPut it in the threat (" + key + ")");
        malwareList.put(key, threat);
        // Removes the replaced threat from all four lists before filing the new one. Without this,
        // both reports of one key would count as active. If the new threat fits no list, the key
        // drops out of the active lists entirely.
        if (value != null) {
            downloadedMalware.remove(value);
            installedMalware.remove(value);
            installedSideloaded.remove(value);
            installedOoc.remove(value);
        }


        // The download check comes first and skips Knox, so a path FileUtils places in both
        // directories is treated as downloaded. The other three cases are exclusive by type, so
        // the else-if chain only picks the list.
        if (downloaded) {
            downloadedMalware.add(threat);
        } else if (installed || isSideloaded || isOoc) {
            // Without Knox, every installed, sideloaded or out-of-compliance threat is filed. With
            // Knox, a disabled package stays in malwareList but never reaches an active list.
            if (!KnoxManager.isActivated(ZDetectionInternal.getAppContext())) {
                if (installed) {
                    installedMalware.add(threat);
                } else if (isSideloaded) {
                    installedSideloaded.add(threat);
                } else if (isOoc) {
                    installedOoc.add(threat);
                }

            } else {
                if (KnoxManager.getApplicationStateEnabled(ZDetectionInternal
                        .getAppContext(), packageName)) {
                    if (installed) {
                        installedMalware.add(threat);
                    } else if (isSideloaded) {
                        installedSideloaded.add(threat);
                    } else if (isOoc) {
                        installedOoc.add(threat);
                    }
                } else {
                    //Not active threat
                    info("\tNot active threat - Knox has this package disabled: " + packageName);
                }

            }

        }

    }

    /**
     * Two classifications are equal when their key-to-threat maps are equal; the four lists are
     * not compared.
     */
    public boolean equals(AppThreatClassification obj) {
        if (this == obj) return true;
        return malwareList.equals(obj.malwareList);
    }

    /**
     * Concatenates the active lists in the order downloaded, installed, sideloaded,
     * out-of-compliance, each with IMPORTANT before CRITICAL; mitigation is not checked here.
     */
    public Collection<Threat> getActiveThreats() {

        info("getActiveThreats()");

        List<Threat> threats = new ArrayList<>();

        threats.addAll(getActiveDownloadedMalware());
        threats.addAll(getActiveInstalledMalware());
        threats.addAll(getActiveInstalledSideLoaded());
        threats.addAll(getActiveInstalledOoc());

        return threats;

    }

    public List<File> getDownloadedMalware() {
        info("getDownloadedMalware():");

        List<File> result = new ArrayList<>();

        // Paths already returned, so two unmitigated threats on the same file yield one File; the
        // output keeps downloadedMalware order.
        List<String> processed = new ArrayList<>();

        for (Threat threat : downloadedMalware) {

            if (!threat.isMitigated()) {
                info("\tthreat: " + threat.getMalwarePath());
                if (!processed.contains(threat.getMalwarePath())) {
                    info("\tAdding: " + threat.getMalwarePath());

                    processed.add(threat.getMalwarePath());
                    result.add(new File(threat.getMalwarePath()));
                } else {
                    info("\tAlready added this file.");
                }
            }
        }

        return result;

    }

    /**
     * Returns the distinct package names of unmitigated installedMalware threats in first-seen
     * order.
     */
    public List<String> getInstalledMalware() {

        info("getInstalledMalware():");

        List<String> completePackages = new ArrayList<>();

        for (Threat threat : installedMalware) {

            if (!threat.isMitigated()) {
                info("\tthreat: " + threat.getPackageName());
                if (!completePackages.contains(threat.getPackageName())) {
                    completePackages.add(threat.getPackageName());
                }

            }
        }
        return completePackages;

    }

    /**
     * Returns the distinct package names of unmitigated installedSideloaded threats in first-seen
     * order.
     */
    public List<String> getInstalledSideLoaded() {

        info("getInstalledSideLoaded():");

        List<String> completePackages = new ArrayList<>();

        for (Threat threat : installedSideloaded) {

            if (!threat.isMitigated()) {
                info("\tthreat: " + threat.getPackageName());
                if (!completePackages.contains(threat.getPackageName())) {
                    completePackages.add(threat.getPackageName());
                }
            }
        }

        return completePackages;

    }

    /**
     * Returns the HashMap's live values view, so later addThreat calls show through it, including
     * threats that fit none of the lists.
     */
    public Collection<Threat> getThreats() {
        return malwareList.values();
    }

    public boolean hasActiveCriticalThreat() {
        return hasActiveThreat(ThreatSeverity.CRITICAL);
    }

    /**
     * Only IMPORTANT and CRITICAL threats ever reach the active lists, so asking for any other
     * severity yields false.
     */
    public boolean hasActiveThreat(ThreatSeverity severity) {
        List<Threat> results = this.getActiveThreats(severity);
        return results.size() > 0;
    }

    /**
     * Filters getActiveThreats by exact severity and keeps its order.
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

}
