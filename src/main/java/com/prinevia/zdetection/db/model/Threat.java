/*
 * Represents one detected threat and keeps its details as a flat forensic JSON string. create
 * copies a reported attack message into that JSON, and most getters read it back through a parsed
 * copy that is cached on first use. Alert, summary, button and link text and the severity come
 * from a threat policy entry looked up by threatInternalId, with localized string resources chosen
 * by threat type as the fallback. Marking a threat mitigated goes through the private
 * setMitigated(Context, Map), which sends a cloud event, updates the provider row by UUID,
 * schedules a ThreatMitigatedTask and may turn off VPN features tied to this threat. The public
 * fields hold the record's identity and state; the transient fields only cache values derived from
 * threatForensicJSON.
 */
package com.prinevia.zdetection.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.prinevia.zdetection.SupportedFeatures;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.MalwareClassification;
import com.prinevia.zdetection.api.v1.enums.OutOfComplianceCharacteristic;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.internal.ZipsInternal.zEventReportAttack;
import com.prinevia.zips.zcloud.ZipsZcloud.out_of_compliance_characteristics;
import com.prinevia.zips.zcloud.ZipsZcloud.response_type;
import com.prinevia.zips.zcloud.ZipsZcloud.threat_type;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventAdbVerificationEnabled;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventAndroidBasicIntegrityMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventAndroidCompatibilityTestingMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventBlueborneMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventDeveloperOptionsMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventGooglePlayEnabled;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventMaliciousAppMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventNetworkChanged;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventNonUpgradeableOSMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventOtaUpdatesEnabled;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventOutOfComplianceAppMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventSELinuxDisabledMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventSideloadedAppMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventThreatDetected;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventThreatMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventUnknownSourceMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventUsbDebuggingMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zEventVulnerableOSMitigated;
import com.prinevia.zips.zcloud.ZipsZcloud.zIPSEvent;
import com.prinevia.zips.zcloud.ZipsZcloud.zOutOfComplianceApp;
import com.prinevia.zips.zcloud.ZipsZcloud.zips_event_names;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.ResourceIds;
import core.WifiInfoReader;
import o.ThreatFormatter;
import core.BaseThreat;
import o.ThreatPolicyEntry;
import o.ThreatMitigatedTask;
import common.FileUtils;
import o.TaskScheduler;
import common.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every getter depends on threatInternalId and threatForensicJSON being set first, because
 * the type, category, policy entry and every forensic value come from those two fields.
 */
public class Threat implements BaseThreat {
    private static final String TAG = "Threat";

    /**
     * Returned by getThreatId; create never assigns it, so it is null on a freshly created threat.
     */
    public Long _id;
    /**
     * Set to true only by the private setMitigated after the provider row is updated, and cleared
     * by setMitigated(Context, false); setAppMitigated and setMitigated(Context) do nothing while
     * it is true, but setNetworkMitigated does not check it.
     */
    public boolean mitigated;
    /**
     * Copied from the report's simulated flag when present, otherwise false.
     */
    public boolean simulated;
    /**
     * Copied from the report's subsequent-threat flag; when true, isAlertVisible returns false
     * whatever the response list holds.
     */
    public boolean subsequent;
    /**
     * Written once by onCreated from the JSONObject built in create; the getters read keys such as
     * "PackageName" or "Ssid" from it through getCachedJSON, so a value changed here after the
     * first read is not seen until the cached copy is dropped.
     */
    public String threatForensicJSON;
    /**
     * The protobuf threat_type number from the report; it keys ThreatType.getThreatType, the
     * policy lookup and threat_type.valueOf in doMitigation, so it must be a number all three
     * know.
     */
    public int threatInternalId;
    /**
     * Device wall-clock milliseconds at the moment create ran, not a time carried in the report.
     */
    public long threatTime;
    /**
     * Identifies the threat to the cloud, to the provider row (addressed as .../uuid/<uuid>) and
     * to the VPN service's sinkhole and tunnel bookkeeping.
     */
    public String threatUUID;

    /**
     * Parsed from threatForensicJSON on first access and then reused; it stays null if parsing
     * fails.
     */
    private transient JSONObject mJSONObjectCachedCopy = null;
    /**
     * Filled on demand by getResponseList; an empty list means "not loaded yet", so a threat with
     * no stored responses re-reads the JSON on every call.
     */
    private final transient List<ThreatResponse> mResponse = new ArrayList<>();
    /**
     * Filled on demand by getMalwareClassifications for APK_SUSPECTED threats only; once it holds
     * an entry it is never rebuilt.
     */
    private final transient List<MalwareClassification> mMalwareClassifications = new ArrayList<>();

    /**
     * Names are passed as the "mitigation_reason" parameter string and parsed back with valueOf in
     * doMitigationOld, so renaming a constant changes the value sent and received.
     */
    public enum AppMitigationReason {
        NOT_OUT_OF_COMPLIANCE,
        UNINSTALLED,
        DELETED,
        NOT_MALICIOUS,
        UNKNOWN
    }

    // Called by the scheduled task once the threat row has been marked as mitigated.
    public static void notifyThreatUriChanged(Threat threat, Uri uri) {
        // notifyDataChanged ignores the uri and reports the threat through
        // ZDetectionInternal.notifyThreatMitigated.
        threat.notifyDataChanged(uri);
    }

    /**
     * Builds a threat in a fixed order: base fields first, then app, network and device fields,
     * all writing into one JSONObject, and finally onCreated turns it into threatForensicJSON.
     * Later initializers may overwrite keys set by earlier ones. A JSONException from any put
     * leaves the caller without a threat.
     */
    public static Threat create(Context ctx, ZipsInternal.zEventReportAttack attack) throws JSONException {
        Threat threat = new Threat();
        JSONObject jsonObject = new JSONObject();

        // Must run first because it sets threatInternalId, which info() logging in the later
        // initializers uses through getThreatType.
        threat.initializeBaseFields(ctx, jsonObject, attack);
        threat.initializeAppFields(jsonObject, attack);
        threat.initializeNetworkFields(jsonObject, attack);
        threat.initializeDeviceFields(jsonObject, attack);

        // Only the string is kept; mJSONObjectCachedCopy stays null, so the first getter parses
        // this string back.
        threat.onCreated(jsonObject);
        return threat;
    }

    /**
     * Sends one consolidated zEventThreatMitigated carrying the UUID, the threat type and every
     * entry of params as a key/value pair, whatever the threat type. A HashMap gives no fixed
     * order, so the pairs may appear in any order in the event.
     */
    private void doMitigation(Context context, Map<String, String> params) {
        info("doMitigation(" + getThreatUUID() + ")");

        // getResponseList may parse the forensic JSON here on first use; the DLP mitigation runs
        // before the cloud event is built.
        if (getResponseList().contains(ThreatResponse.KNOX_DATA_LOSS_PREVENTION)) {
            info("doMitigation() : mitigating ZKNOX actions");
            KnoxManager.mitigateDataLossPreventionActions(context);
        }

        zEventThreatMitigated.Builder mitigatedEvent = zEventThreatMitigated.newBuilder()
                .setThreatUuid(this.getThreatUUID())
                .setType(threat_type.valueOf(threatInternalId));

        // Each map entry becomes one MitigationParameter; an empty map produces an event with no
        // parameters.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            mitigatedEvent.addParams(
                    zEventThreatMitigated.MitigationParameter.newBuilder()
                            .setKey(entry.getKey())
                            .setValue(entry.getValue())
                            .build()
            );
        }

        zIPSEvent event = zIPSEvent.newBuilder()
                .setThreatMitigated(mitigatedEvent)
                .build();

        // Delivery is left to Zcloud; nothing here waits for or checks the result.
        Zcloud.notifyZipsEvent(zips_event_names.EVENT_THREAT_MITIGATED, event);
    }

    /**
     * Sends one or more per-type events chosen by threat type and category. The checks are
     * separate if statements, not an else-if chain, so a threat that matches more than one check
     * sends more than one event, and a return inside an app branch stops every later check.
     * Returning early here does not skip the row update done afterwards by setMitigated.
     */
    @Deprecated
    private void doMitigationOld(Context context, Map<String, String> params) {

        info("doMitigationOld("+getThreatType()+": "+getThreatUUID() + ")");

        if (getResponseList().contains(ThreatResponse.KNOX_DATA_LOSS_PREVENTION)) {
            info("doMitigationOld() : mitigating ZKNOX actions");
            KnoxManager.mitigateDataLossPreventionActions(context);
        }

        //OOC
        if (getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
            // Requires params to carry a valid "mitigation_reason"; a missing or unknown value
            // throws out of this method, unlike the sideloaded branch below, which defaults to
            // UNKNOWN.
            AppMitigationReason oocMitigationReason = AppMitigationReason.valueOf(params.get("mitigation_reason"));
            info("\tPackage: " + getPackageName() );
            info("\tReason: " + oocMitigationReason);

            // Only NOT_OUT_OF_COMPLIANCE maps to its own value; UNINSTALLED, DELETED and UNKNOWN
            // are all reported as REMOVED.
            zEventOutOfComplianceAppMitigated.MitigationReason mitRes = zEventOutOfComplianceAppMitigated.MitigationReason.REMOVED;
            if(oocMitigationReason == AppMitigationReason.NOT_OUT_OF_COMPLIANCE) {
                mitRes = zEventOutOfComplianceAppMitigated.MitigationReason.NOT_OUT_OF_COMPLIANCE;
            }

            // Version and hash come from the stored forensics (AppVersion, AppHash), not from
            // params.
            zEventOutOfComplianceAppMitigated mitigatedEvent =  zEventOutOfComplianceAppMitigated.newBuilder()
                    .setPackageName(getPackageName())
                    .setMitigationReason(mitRes)
                    .setVersion(getAppVersion())
                    .setFilehash(getAppHash())
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setOutOfComplianceAppMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_OUT_OF_COMPLIANCE_APP_MITIGATED, event);

        }


        //sideloaded apps
        if (getThreatType() == ThreatType.SIDELOADED_APP) {
            info("\t" + getSideloadedAppDeveloper() + " " + getSideloadedAppName() + " " + getPackageName());
            zEventSideloadedAppMitigated mitigatedEvent =  zEventSideloadedAppMitigated.newBuilder()
                .setSideloadedAppDeveloper(getSideloadedAppDeveloper())
                .setSideloadedAppName(getSideloadedAppName())
                .setSideloadedAppPackage(getPackageName())
                .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                .setSideloadedAppMitigated(mitigatedEvent)
                .build();

            // Sent before the reason is examined, so it goes out even when the DELETED check below
            // returns.
            Zcloud.notifyZipsEvent(zips_event_names.EVENT_SIDELOADED_APP_MITIGATED, event);

            AppMitigationReason maliciousSideloadedAppMitigationReason;

            // Missing from the map when setMitigated(Context) reached this path through
            // setAppMitigated with a parsed reason; a null or unknown string falls to UNKNOWN in
            // the catch and is then reported as REMOVED.
            String reason = params.get("mitigation_reason");

            try {
                maliciousSideloadedAppMitigationReason = AppMitigationReason.valueOf(reason);
            } catch (Exception e) {
                maliciousSideloadedAppMitigationReason = AppMitigationReason.UNKNOWN;
            }

            // Default REMOVED covers UNINSTALLED and UNKNOWN; for example, reason "UNINSTALLED"
            // matches neither test below and sends REMOVED.
            zEventMaliciousAppMitigated.MitigationReason reasonForMalicious = zEventMaliciousAppMitigated.MitigationReason.REMOVED;
            if(maliciousSideloadedAppMitigationReason == AppMitigationReason.NOT_MALICIOUS) {
                reasonForMalicious = zEventMaliciousAppMitigated.MitigationReason.NOT_MALICIOUS;

            }
            else if(maliciousSideloadedAppMitigationReason == AppMitigationReason.DELETED) {
                reasonForMalicious = zEventMaliciousAppMitigated.MitigationReason.DELETED;
            }

            // For example, setMitigated(Context) picks DELETED when the file was in the download
            // directory and is now gone; the sideloaded event has already gone out, but no
            // malicious-app event is sent and every later type check is skipped.
            if(maliciousSideloadedAppMitigationReason == AppMitigationReason.DELETED) {
                info("\tNot mitigating DELETED on server. Bypassing.");
                return;
            }


            zEventMaliciousAppMitigated maliciousSideloadedAppMitigated =  zEventMaliciousAppMitigated.newBuilder()
                .setPackageName(getPackageName())
                .setMitigationReason(reasonForMalicious)
                .build();

            zIPSEvent maliciousSideloadedAppEvent = zIPSEvent.newBuilder()
                .setMaliciousAppMitigated(maliciousSideloadedAppMitigated)
                .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_MALICIOUS_APP_MITIGATED, maliciousSideloadedAppEvent);
        }

        //malicious app
        if(getThreatType() == ThreatType.APK_SUSPECTED) {
            // Like the out-of-compliance branch, a missing or unknown reason throws instead of
            // defaulting.
            AppMitigationReason maliciousAppMitigationReason = AppMitigationReason.valueOf(params.get("mitigation_reason"));
            info("\tPackageName:" + getPackageName());
            info("\tReason: " + maliciousAppMitigationReason);

            zEventMaliciousAppMitigated.MitigationReason reasonForMalicious = zEventMaliciousAppMitigated.MitigationReason.REMOVED;

            if(maliciousAppMitigationReason == AppMitigationReason.NOT_MALICIOUS) {
                reasonForMalicious = zEventMaliciousAppMitigated.MitigationReason.NOT_MALICIOUS;

            }
            else if(maliciousAppMitigationReason == AppMitigationReason.DELETED) {
                reasonForMalicious = zEventMaliciousAppMitigated.MitigationReason.DELETED;

            }
            // DELETED ends the method here, so the server receives no malicious-app event for a
            // deleted download.
            if(maliciousAppMitigationReason == AppMitigationReason.DELETED) {
                info("\tNot mitigating DELETED on server. Bypassing.");
                return;
            }

            zEventMaliciousAppMitigated maliciousAppMitigated =  zEventMaliciousAppMitigated.newBuilder()
                    .setPackageName(getPackageName())
                    .setMitigationReason(reasonForMalicious)
                    .build();

            zIPSEvent maliciousAppEvent = zIPSEvent.newBuilder()
                    .setMaliciousAppMitigated(maliciousAppMitigated)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_MALICIOUS_APP_MITIGATED, maliciousAppEvent);
        }


        //network changed
        if (getThreatCategory() == ThreatCategory.NETWORK) {

            zEventNetworkChanged networkChangedEvent =  zEventNetworkChanged.newBuilder()
                    .setBssid(params.get("bssid"))
                    .setSsid(params.get("ssid"))
                    .setLastBssid(params.get("last_bssid"))
                    .setLastSsid(params.get("last_ssid"))
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setNetworkChanged(networkChangedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_NETWORK_CHANGED, event);
        }

        //device report
        if (getThreatType() == ThreatType.UNKNOWN_SOURCES_ON) {
            zEventUnknownSourceMitigated mitigatedEvent =  zEventUnknownSourceMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setUnknownSourcesMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_UNKNOWN_SOURCES_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.ANDROID_COMPATIBILITY_TESTING) {
            zEventAndroidCompatibilityTestingMitigated mitigatedEvent =  zEventAndroidCompatibilityTestingMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setAndroidCtsMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_ANDROID_COMPATIBILITY_TESTING_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.ANDROID_BASIC_INTEGRITY) {
            zEventAndroidBasicIntegrityMitigated mitigatedEvent =  zEventAndroidBasicIntegrityMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setAndroidIntegrityMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_ANDROID_BASIC_INTEGRITY_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.USB_DEBUGGING_ON) {
            zEventUsbDebuggingMitigated mitigatedEvent =  zEventUsbDebuggingMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setUsbDebuggingMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_USB_DEBUGGING_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.PASSCODE_NOT_ENABLED) {
            zEventDeveloperOptionsMitigated mitigatedEvent =  zEventDeveloperOptionsMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setDeveloperOptionsMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_PASSCODE_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.DEVELOPER_OPTIONS_ON) {
            zEventDeveloperOptionsMitigated mitigatedEvent =  zEventDeveloperOptionsMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setDeveloperOptionsMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_DEVELOPER_OPTIONS_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.SELINUX_DISABLED) {
            zEventSELinuxDisabledMitigated mitigatedEvent =  zEventSELinuxDisabledMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setSelinuxDisabledMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_SELINUX_DISABLED_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.UNKNOWN_SOURCES_ON) {
            zEventUnknownSourceMitigated mitigatedEvent =  zEventUnknownSourceMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setUnknownSourcesMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_UNKNOWN_SOURCES_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.ENCRYPTION_NOT_ENABLED) {
            zEventDeveloperOptionsMitigated mitigatedEvent =  zEventDeveloperOptionsMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setDeveloperOptionsMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_ENCRYPTION_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.GOOGLE_PLAY_PROTECT_DISABLED) {
            zEventGooglePlayEnabled mitigatedEvent =  zEventGooglePlayEnabled.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setGooglePlayEnabled(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_GOOGLE_PLAY_PROTECT_ENABLED, event);
        }

        if (getThreatType() == ThreatType.ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED) {
            zEventAdbVerificationEnabled mitigatedEvent =  zEventAdbVerificationEnabled.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setAdbVerificationEnabled(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_ADB_VERIFICATION_ENABLED, event);
        }

        if (getThreatType() == ThreatType.OVER_THE_AIR_UPDATES_DISABLED) {
            zEventOtaUpdatesEnabled mitigatedEvent =  zEventOtaUpdatesEnabled.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setOtaUpdatedEnabled(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_OTA_UPDATES_ENABLED, event);
        }

        if (getThreatType() == ThreatType.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION) {
            zEventNonUpgradeableOSMitigated mitigatedEvent =  zEventNonUpgradeableOSMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setNonUpgradeableOsMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_NON_UPGRADEABLE_OS_VERSION_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.BLUEBORNE_VULNERABLE) {
            zEventBlueborneMitigated mitigatedEvent =  zEventBlueborneMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setBlueborneMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_BLUEBORNE_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.ANDROID_NOT_UPDATED) {
            zEventVulnerableOSMitigated mitigatedEvent =  zEventVulnerableOSMitigated.newBuilder()
                    .build();

            zIPSEvent event = zIPSEvent.newBuilder()
                    .setVulnerableOsMitigated(mitigatedEvent)
                    .build();

            Zcloud.notifyZipsEvent(zips_event_names.EVENT_VULNERABLE_OS_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.DEVICE_ADMIN_ENABLED_APP) {
            info("\tMissing mitigation: " + getThreatType());
        }

        if (getThreatType() == ThreatType.ACCESSIBILITY_ENABLED_APP) {
            info("\tMissing mitigation: " + getThreatType());
        }

        if (getThreatType() == ThreatType.ALWAYS_ON_VPN_APP_SET) {
            info("\tMissing mitigation: " + getThreatType());
        }
    }

    /**
     * Returns the cached object itself, so a caller that modifies it changes what later getters
     * read; when the JSON cannot be parsed it returns a new empty object each time.
     */
    public JSONObject forensicsJSON() {
        return getCachedJSON();
    }

    /**
     * A null or malformed threatForensicJSON makes the constructor throw; the catch returns an
     * empty object without caching it, so the next call tries to parse again.
     */
    private JSONObject getCachedJSON() {
        if (mJSONObjectCachedCopy == null) {
            try {
                mJSONObjectCachedCopy = new JSONObject(threatForensicJSON);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
        return mJSONObjectCachedCopy;
    }

    private String getStringFromJSON(String key) {
        JSONObject forensicsJSON = getCachedJSON();
        // Missing keys give "" rather than null, so callers can compare or lowercase the result
        // directly; non-string values come back as text, for example the number 3 as "3".
        return forensicsJSON.optString(key, "");
    }

    /**
     * Text comes from the policy entry's alertText when that is non-empty; otherwise a localized
     * string picked by threat type is used. Either way it is passed through ThreatFormatter and
     * Html.fromHtml. Returns null when there is no app context or the type has no case here. The
     * policy is expected to return an entry for every threatInternalId.
     */
    public CharSequence getAlertText() {

        ThreatPolicyEntry threatPolicyMessage = ZDetectionInternal.getThreatPolicy().getEntry(threatInternalId);
        ThreatPolicyEntry.Message entity = threatPolicyMessage.getMessage();
        String threatDescription = "";
        if (entity != null) {

            threatPolicyMessage.log("\t" + entity.alertText);
            threatDescription = entity.alertText;
        }

        Spanned description;

        // Policy text wins over the built-in resources even for types listed in the switch below.
        if(!TextUtils.isEmpty(threatDescription)) {
            description = Html.fromHtml(ThreatFormatter.format(this, threatDescription));
            return description;
        }

        // Without a context the resource fallback cannot be read, so the result is null even for a
        // mapped type.
        Context ctx = ZDetectionInternal.getAppContext();
        if(ctx == null) {
            return null;
        }

        switch (getThreatType()) {
            case ACCESSIBILITY_ENABLED_APP:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_accessibility_app_enabled)));
                break;
            case ACCESS_POINT_CHANGE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_access_point_change)));
                break;
            case ACCESSED_BLOCKED_DOMAIN:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_access_blocked_domain)));
                break;
            case ALWAYS_ON_VPN_APP_SET:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_always_on_vpn_app_set)));
                break;
            case ANDROID_BASIC_INTEGRITY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_android_integrity)));
                break;
            case ANDROID_COMPATIBILITY_TESTING:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_android_compatibility)));
                break;
            case ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_adb_verify_disabled)));
                break;
            case ANDROID_NOT_UPDATED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_android_not_updated)));
                break;
            case ARP_MITM:
            case ICMP_REDIR_MITM:
            case SSL_STRIP:
            case TRAFFIC_TAMPERING:
            case SSL_MITM:
            case TRACEROUTE_MITM:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_mitm)));
                break;
            // The three malware types share one text, except that the source "DOWNLOADED" (exact,
            // case-sensitive) selects the downloaded-file wording.
            case APK_SUSPECTED:
            case COGITO_APK_DETECTION:
            case SUSPICIOUS_IPA:
                String threatSource = getMalwareSource();
                // getMalwareSource returns "" when the key is absent, so the equals call needs no
                // null check and a missing source picks the generic wording.
                if (threatSource.equals("DOWNLOADED")) {
                    description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_malicious_app_downloaded)));
                } else {
                    description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_malicious_app)));
                }
                break;
            case ARP_SCAN:
            case IP_SCAN:
            case TCP_SCAN:
            case TCP_SCAN6:
            case UDP_SCAN:
            case UDP_SCAN6:
            case IP_SCAN6:
            case SYN_SCAN:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_scan)));
                break;
            case ABNORMAL_PROCESS_ACTIVITY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_abnormal_process_activity)));
                break;
            case BLUEBORNE_VULNERABLE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_blueborne)));
                break;
            case CAPTIVE_PORTAL:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_captive_portal)));
                break;
            case DAEMON_ANOMALY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_daemon_anomaly)));
                break;
            case DEVELOPER_OPTIONS_ON:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_developer_mode_on)));
                break;
            case DEVICE_ADMIN_ENABLED_APP:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_device_admin_enabled)));
                break;
            case DEVICE_ROOTED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_jailbroken)));
                break;
            case DNS_CHANGE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_dns_change)));
                break;
            case RUNNING_AS_ROOT:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_eop)));
                break;
            case ENCRYPTION_NOT_ENABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_encryption_not_enabled)));
                break;
            case FILES_SYSTEM_CHANGED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_file_system_changed)));
                break;
            case FINGERPRINT_MISMATCH:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_fingerprint_mismatch)));
                break;
            case GATEWAY_CHANGE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_gateway_changed)));
                break;
            case GOOGLE_PLAY_PROTECT_DISABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_verify_apps_disabled)));
                break;
            case INTERNAL_NETWORK_ACCESS:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_internal_network_access)));
                break;
            case KERNEL_ANOMALY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_kernel_anomaly)));
                break;
            case MALICIOUS_WEBSITE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_malicious_website)));
                break;
            case MALICIOUS_WEBSITE_OPENED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_malicious_website_opened)));
                break;
            case NETWORK_HANDOFF:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_network_handoff)));
                break;
            case OVER_THE_AIR_UPDATES_DISABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_ota_update_disabled)));
                break;
            case OUT_OF_COMPLIANCE_APP:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_out_of_compliance_app)));
                break;
            case PASSCODE_NOT_ENABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_passcode_not_enabled)));
                break;
            case PROXY_CHANGE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_proxy_change)));
                break;
            case ROGUE_ACCESS_POINT:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_rogue_access_point)));
                break;
            case ROGUE_ACCESS_POINT_NEARBY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_rogue_access_point_nearby)));
                break;
            case SELINUX_DISABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_selinux_disabled)));
                break;
            case SUSPICIOUS_NETWORK_CONNECTION:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_suspicious_network_connection)));
                break;
            case SUSPICIOUS_ROOT_PROCESS:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_suspicious_root_process)));
                break;
            case STAGEFRIGHT_VULNERABLE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_stagefright_vulnerable)));
                break;
            case SYSTEM_TAMPERING:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_system_tampering)));
                break;
            case TLS_DOWNGRADE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_zips_tls_downgrade)));
                break;
            case UNKNOWN_SOURCES_ON:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_unknown_sources)));
                break;
            case UNSECURED_WIFI_NETWORK:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_unsecured_wifi_network)));
                break;
            case USB_DEBUGGING_ON:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_usb_debugging_on)));
                break;
            case VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_android_not_updated_unupgradable)));
                break;
            case SIDELOADED_APP:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_sideloaded_app)));
                break;
            case ZIPS_NOT_RUNNING_ON_CONTAINER:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.alert_zips_not_running_on_container)));
                break;
            // Types without a case, such as DANGERZONE_CONNECTED or TEST_THREAT_ROGUE_SSL, get
            // null here; getHumanThreatSummary has its own text for those.
            default:
                description = null;
        }

        return description;
    }

    public boolean isMitigated() {
        return mitigated;
    }

    /**
     * APK_SUSPECTED threats read MalwareHash, which initializeAppFields writes from the host
     * attack's file hash; other types read AppHash, which is written only for out-of-compliance
     * apps, so they usually get "".
     */
    public String getAppHash() {
        if (getThreatType() == ThreatType.APK_SUSPECTED) {
            return getStringFromJSON("MalwareHash");
        }
        return getStringFromJSON("AppHash");
    }

    /**
     * initializeAppFields may write AppName more than once (app package, sideloaded package, host
     * attack), and the last write wins.
     */
    public String getAppName() {
        return getStringFromJSON("AppName");
    }

    public String getAppVersion() {
        return getStringFromJSON("AppVersion");
    }

    @Override
    public long getAttackTime() {
        return threatTime;
    }

    public String getAttackerIP() {
        return getStringFromJSON("AttackerIp");
    }

    public String getBSSID() {
        return getStringFromJSON("Bssid");
    }
    public String getBlockedDomain() {
        return getStringFromJSON("BlockedDomain");
    }

    /**
     * Returns "" when the policy entry has no message; like the other policy-based getters it logs
     * the value through the entry.
     */
    public String getButtonText() {

        ThreatPolicyEntry threatPolicyMessage = ZDetectionInternal.getThreatPolicy().getEntry(threatInternalId);
        threatPolicyMessage.log("getButtonLabel()");

        String buttonLabel = "";
        ThreatPolicyEntry.Message entity = threatPolicyMessage.getMessage();
        if (entity != null) {

            threatPolicyMessage.log("\t" + entity.buttonText);
            buttonLabel = entity.buttonText;
        }

        return buttonLabel;
    }

    public String getConfIpAfter() {
        return getStringFromJSON("IpAfter");
    }

    public String getDangerZoneNearbyNetwork() {
        return getStringFromJSON("DangerZoneNearbyNetworks");
    }

    /**
     * Stored as the string "true" or "false" by initializeAppFields; lowercasing makes "TRUE"
     * count too, and a missing key reads "" and gives false.
     */
    public boolean getDetectedLocally() {
        return TextUtils.equals(getStringFromJSON("DetectedLocally").toLowerCase(), "true");
    }

    public String getDynamicForensicJson() {
        return getStringFromJSON("DynamicForensicJson");
    }

    public String getFilePath() {
        return getStringFromJSON("FilePath");
    }

    @Override
    public String getHumanThreatType() {
        // ThreatFormatter fills any placeholders in the localized type name from this threat's
        // values.
        return ThreatFormatter.format(this, this.getThreatType().getLocalizedString(ZDetectionInternal.getAppContext()));
    }

    public String getInterface() {
        return getStringFromJSON("Interface");
    }

    public String getMaliciousUrl() {
        return getStringFromJSON("MaliciousUrl");
    }

    /**
     * Returns the first classification whose family matches, or null for no match and for every
     * type other than APK_SUSPECTED.
     */
    public MalwareClassification getMalwareClassification(MalwareClassification.Family family) {
        if (getThreatType() == ThreatType.APK_SUSPECTED) {
            for (MalwareClassification malwareClassification : getMalwareClassifications()) {
                if (malwareClassification.family == family) {
                    return malwareClassification;
                }
             }
        }

        return null;
    }

    /**
     * For APK_SUSPECTED only, builds the list once from "MalwareClassifications". With no array it
     * derives one entry from the malware name up to its first dot with score 1.0, for example
     * "Family.Variant" gives "Family". With an array, a numeric family such as "7" goes through
     * ofNumber(7, score) and any other text through ofName; a missing score gives NaN. Other types
     * get the empty list, and the returned list is the cached one itself.
     */
    public List<MalwareClassification> getMalwareClassifications() {
        if (getThreatType() == ThreatType.APK_SUSPECTED && mMalwareClassifications.size() == 0) {
            JSONArray jsonArray = getCachedJSON().optJSONArray("MalwareClassifications");
            if (jsonArray == null || jsonArray.length() == 0) {
                // An empty MalwareName splits to a single empty string, so the derived entry is
                // ofName("", 1.0).
                String key = getMalwareName().split("\\.")[0];
                mMalwareClassifications.add(MalwareClassification.ofName(key, 1.0D));
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject classificationJobj = jsonArray.optJSONObject(i);
                    String familyId = classificationJobj.optString("family");

                    try {
                        int id = Integer.parseInt(familyId);
                        mMalwareClassifications.add(MalwareClassification.ofNumber(id, classificationJobj.optDouble("score")));
                    } catch (NumberFormatException ignore) {
                        mMalwareClassifications.add(MalwareClassification.ofName(classificationJobj.optString("family"), classificationJobj.optDouble("score")));
                    }
                }
            }
        }
        return mMalwareClassifications;

    }

    public String getMalwareName() {
        return getStringFromJSON("MalwareName");
    }

    /**
     * Only application-category threats have a path; the stored MalwarePath is preferred and the
     * installed APK path of the package is the fallback, and other categories get "".
     */
    public String getMalwarePath() {
        String malwarePath = "";
        if (getThreatCategory() == ThreatCategory.APPLICATION) {
            malwarePath = getStringFromJSON("MalwarePath");

            if (TextUtils.isEmpty(malwarePath)) {
                malwarePath = FileUtils.getApkPath(getPackageName());
            }
        }
        return malwarePath;
    }

    public String getMalwareSource() {
        return getStringFromJSON("MalwareSource");
    }

    @Override
    public String getHumanThreatName() {
        // Produces the same text as getHumanThreatType.
        return ThreatFormatter.format(this, this.getThreatType().getLocalizedString(ZDetectionInternal.getAppContext()));
    }
        
    /**
     * Returns "" when the policy entry has no message.
     */
    public String getMoreInfoURL() {

        ThreatPolicyEntry threatPolicyMessage = ZDetectionInternal.getThreatPolicy().getEntry(threatInternalId);
        ThreatPolicyEntry.Message entity = threatPolicyMessage.getMessage();
        String urlLearnMore = "";
        if (entity != null) {

            threatPolicyMessage.log("\t" + entity.moreInfoUrl);
            urlLearnMore = entity.moreInfoUrl;
        }

        return urlLearnMore;
    }

    /**
     * Characteristics are stored as an array under the policy's own name as the key. A missing key
     * or an unknown enum name ends the loop in the catch, logs it and returns whatever was added
     * before the failure. Other types always get an empty list.
     */
    public List<OutOfComplianceCharacteristic> getOocPolicyCharacteristics(String oocPolicyName) {
        List<OutOfComplianceCharacteristic> oocCharacteristics = new ArrayList<>();
        if (getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
            try {
                JSONArray jsonArray = getCachedJSON().getJSONArray(oocPolicyName);
                for (int i = 0; i < jsonArray.length(); i++) {
                    oocCharacteristics.add(OutOfComplianceCharacteristic.valueOf(jsonArray.getString(i)));
                }
            } catch (Exception e) {
                info("\tNo policyName by the name: " + oocPolicyName);
            }
        }
        return oocCharacteristics;
    }

    public List<String> getOocPolicyNames() {
        List<String> policyNames = new ArrayList<>();
        if (getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
            try {
                // Written only when the report listed at least one policy; a policy whose
                // characteristic list was empty appears here but has no key of its own, so
                // getOocPolicyCharacteristics returns an empty list for it.
                JSONArray jsonArray = getCachedJSON().getJSONArray("ooc_policy_names");
                for (int i = 0; i < jsonArray.length(); i++) {
                        policyNames.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                info("\tNo ooc policies for this threat.");
            }
        }
        return policyNames;
    }

    public String getOsVersion() {
        return getStringFromJSON("OsVersion");
    }

    /**
     * The key depends on type: sideloaded apps use SideloadedAppPackage, device-admin and
     * accessibility apps use AppPackageName, and everything else uses PackageName.
     */
    public String getPackageName() {

        if (getThreatType() == ThreatType.SIDELOADED_APP) {
            return getStringFromJSON("SideloadedAppPackage");
        }
        if(getThreatType() == ThreatType.DEVICE_ADMIN_ENABLED_APP ||
                getThreatType() == ThreatType.ACCESSIBILITY_ENABLED_APP){
            return getStringFromJSON("AppPackageName");
        }

        return getStringFromJSON("PackageName");
    }

    public String getProcessName() {
        return getStringFromJSON("ProcessName");
    }

    /**
     * Rebuilt from the stored names only while the cache is empty. An unknown name stops the loop
     * in the catch, keeping the entries already added; because the list is then non-empty it is
     * not re-read. The returned list is the cached one itself.
     */
    public List<ThreatResponse> getResponseList() {
        if (mResponse.size() == 0) {
            try {
                JSONArray jsonArray = getCachedJSON().getJSONArray("threatResponseList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    mResponse.add(ThreatResponse.valueOf(jsonArray.getString(i)));
                }
            } catch (Exception ignored) {

            }
        }
        return mResponse;
    }

    public String getSSID() {
        return getStringFromJSON("Ssid");
    }

    @Override
    public String getSeverity() {
        // Follows the current policy entry, so the result can change when the policy changes even
        // though the stored threat does not.
        return getThreatSeverity().name();
    }

    public String getSideloadedAppDeveloper() {
        return getStringFromJSON("SideloadedAppDeveloper");
    }

    public String getSideloadedAppName() {
        return getStringFromJSON("SideloadedAppName");
    }

    public ThreatCategory getThreatCategory() {
        // Derived from the type each time; nothing about the category is stored in the forensics.
        return ThreatType.getThreatType(threatInternalId).getThreatCategory();
    }

    public String getThreatForensicJSON() {
        return threatForensicJSON;
    }

    public Long getThreatId() {
        return _id;
    }

    public int getThreatInternalID() {
        return threatInternalId;
    }

    @Override
    public ThreatSeverity getThreatSeverity() {
        // Severity is not stored with the threat; it is read from the policy entry for
        // threatInternalId on every call.
        ThreatPolicyEntry threatPolicyMessage = ZDetectionInternal.getThreatPolicy().getEntry(threatInternalId);
        return threatPolicyMessage.severity;
    }

    @Override
    public com.prinevia.zdetection.api.v1.ThreatType getThreatType() {
        return ThreatType.getThreatType(threatInternalId);
    }

    public String getThreatUUID() {
        return threatUUID;
    }

    private void info(String s) {
        // The prefix calls getThreatType, so logging before threatInternalId is set reports
        // whatever type id 0 maps to.
        Logger2.log("Threat[" + getThreatType() + "]: " + s);
    }

    /**
     * Same matching as getMalwareClassification, returning only whether a match exists.
     */
    public boolean hasMalwareClassification(MalwareClassification.Family family) {
        if (getThreatType() == ThreatType.APK_SUSPECTED) {
            for (MalwareClassification malwareClassification : getMalwareClassifications()) {
                if (malwareClassification.family == family) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Copies app-related report fields into forensics: out-of-compliance package details and
     * policy characteristics, app and sideloaded app package details with their labels,
     * host-attack malware details, and classification scores. Several keys can be written more
     * than once here; AppName, AppPackageName and PackageName end up with the last value written.
     */
    private void initializeAppFields(JSONObject forensics, zEventReportAttack attack) throws JSONException {
        zEventThreatDetected threat = attack.getExternalThreat();

        if (threat.hasOutOfComplianceApp()) {
            zOutOfComplianceApp outOfComplianceApp = threat.getOutOfComplianceApp();
            forensics.put("PackageName", outOfComplianceApp.getPackage());
            forensics.put("AppVersion", outOfComplianceApp.getVersion());
            forensics.put("AppHash", outOfComplianceApp.getFilehash());

            JSONArray oocPolicyNames = new JSONArray();

            for (zOutOfComplianceApp.policy_characteristics characteristics : outOfComplianceApp.getPolicyDetailsList()) {
                oocPolicyNames.put(characteristics.getPolicyName());

                JSONArray characteristicsJsonArray = new JSONArray();
                for (out_of_compliance_characteristics characteristic : characteristics.getCharacteristicsList()) {
                    // Characteristic numbers are turned into OutOfComplianceCharacteristic names,
                    // which getOocPolicyCharacteristics later parses back with valueOf.
                    OutOfComplianceCharacteristic outOfComplianceCharacteristic = OutOfComplianceCharacteristic.fromValue(characteristic.getNumber());
                    characteristicsJsonArray.put(outOfComplianceCharacteristic.name());
                }

                if (characteristicsJsonArray.length() > 0) {
                    // The policy name itself becomes a forensic key, so a policy named like an
                    // existing key, for example "PackageName", would replace that value.
                    forensics.put(characteristics.getPolicyName(), characteristicsJsonArray);
                }
            }

            if(oocPolicyNames.length() > 0) {
                forensics.put("ooc_policy_names", oocPolicyNames);
            }

        }

        if (threat.hasAppPackageName()) {
            forensics.put("AppPackageName", threat.getAppPackageName());
            // The label is looked up on the device at creation time, so it reflects what is
            // installed now rather than anything in the report.
            forensics.put("AppName", FileUtils.getApkLabel(threat.getAppPackageName()));
        }

        if (threat.hasSideloadedAppDeveloper()) {
            forensics.put("SideloadedAppDeveloper", threat.getSideloadedAppDeveloper());
        }

        if (threat.hasSideloadedAppName  ()) {
            forensics.put("SideloadedAppName", threat.getSideloadedAppName());
        }

        if (threat.hasSideloadedAppPackage()) {
            forensics.put("SideloadedAppPackage", threat.getSideloadedAppPackage());
            // Overwrites an AppName written by the app-package branch above.
            forensics.put("AppName", FileUtils.getApkLabel(threat.getSideloadedAppPackage()));
        }

        if (threat.hasHostAttack()) {
            zEventThreatDetected.zHostAttack hostAttack = threat.getHostAttack();

            if (hostAttack.hasApplication()) {
                String packageName = hostAttack.getApplication();
                forensics.put("AppPackageName", packageName);

                // An uninstalled package has no label to read, so the package name itself stands
                // in as AppName.
                if (FileUtils.isPackageInstalled(packageName)) {
                    String appName = FileUtils.getApkLabel(packageName);
                    forensics.put("AppName", appName);
                } else {
                    forensics.put("AppName", packageName);
                }
                // When the report gives no file, the placeholder path "/unknown" is checked
                // instead, which normally does not exist.
                String filename = "/unknown";
                if (hostAttack.hasFilename()) {
                    filename = hostAttack.getFilename();
                }
                File file = new File(filename);
                // A reported file that no longer exists is replaced by the installed APK path when
                // the package is still installed; for example a missing downloaded file of an
                // installed package stores the installed path. If the package is not installed,
                // the reported path is kept even though it does not exist.
                if (!file.exists() && FileUtils.isPackageInstalled(packageName)) {
                    String apkPath = FileUtils.getApkPath(packageName);
                    info("Path does not exist: " + filename);
                    info("Package " + packageName + " is installed at " + apkPath);
                    forensics.put("MalwarePath", apkPath);
                } else {
                    forensics.put("MalwarePath", filename);
                }
            }

            if (hostAttack.hasMalwareThreatName()) {
                forensics.put("MalwareName", hostAttack.getMalwareThreatName());
            }

            if (hostAttack.hasFileHash()) {
                forensics.put("MalwareHash", hostAttack.getFileHash());
            }

            if (hostAttack.hasProcess()) {
                forensics.put("ProcessName", hostAttack.getProcess());
            }

            if (hostAttack.hasApplication()) {
                // Also replaces any PackageName written by the out-of-compliance branch.
                forensics.put("PackageName", hostAttack.getApplication());
            }

            if (hostAttack.hasMalwareDetectionSource()) {
                forensics.put("MalwareSource", hostAttack.getMalwareDetectionSource());
            }

            if (hostAttack.hasSuspectedUrl()) {
                forensics.put("MaliciousUrl", hostAttack.getSuspectedUrl());
            }

            if (hostAttack.hasDetectedLocally()) {
                // Stored as text so getDetectedLocally can compare it as a string.
                forensics.put("DetectedLocally", hostAttack.getDetectedLocally() ? "true" : "false");
            }
        }

        // Stored only when non-empty, because getMalwareClassifications treats a missing array as
        // the cue to derive a classification from the malware name.
        JSONArray malwareClassifications = new JSONArray();
        for (zEventThreatDetected.cogito_family_score classification : threat.getCogitoFamilyScoresList()) {
            JSONObject classificationObject = new JSONObject();
            classificationObject.put("family", classification.getFamily());
            classificationObject.put("score", classification.getScore());
            malwareClassifications.put(classificationObject);
        }

        if (malwareClassifications.length() > 0) {
            forensics.put("MalwareClassifications", malwareClassifications);
        }
    }

    /**
     * Sets the identity fields (time, UUID, type id, simulated and subsequent flags) before
     * writing any forensics, since later steps and logging depend on them. Network details come
     * from the device's current Wi-Fi state at creation time, not from the report.
     */
    private void initializeBaseFields(Context context, JSONObject forensics, zEventReportAttack attack) throws JSONException {
        zEventThreatDetected threat = attack.getExternalThreat();

        threatTime = System.currentTimeMillis();
        threatUUID = threat.getThreatUuid();
        threatInternalId = threat.getType().getNumber();
        if(attack.hasSimulated()) {
            simulated = attack.getSimulated();
        }else {
            simulated = false;
        }

        subsequent = threat.getSubsequentThreat();

        // Always 2; written so stored forensics record the layout that produced them.
        forensics.put("ApiVersion", getApiVersion());

        forensics.put("threatUUID", threat.getThreatUuid());
        forensics.put("threatInternalId", threat.getType());
        forensics.put("OsVersion", threat.getForensicsOsVersion());

        JSONArray responseList = new JSONArray();
        List<response_type> responsesList = threat.getResponsesList();
        for (response_type response : responsesList) {
            // Proto response numbers are converted to ThreatResponse names, which getResponseList
            // parses back with valueOf.
            ThreatResponse threatResponse = ThreatResponse.fromProto(response.getNumber());
            responseList.put(threatResponse.name());
        }
        // Omitted when empty, in which case getResponseList finds no key and isAlertVisible is
        // false.
        if (responseList.length() > 0) {
            forensics.put("threatResponseList", responseList);
        }

        // Empty values are left out, so getSSID, getBSSID and similar getters return "" for them.
        if (!TextUtils.isEmpty(WifiInfoReader.getSsid(context))) {
            forensics.put("Ssid", WifiInfoReader.getSsid(context));
        }
        if (!TextUtils.isEmpty(WifiInfoReader.getBssid(context))) {
            forensics.put("Bssid", WifiInfoReader.getBssid(context));
        }

        if (!TextUtils.isEmpty(WifiInfoReader.getDeviceIp(context))) {
            forensics.put("DeviceIp", WifiInfoReader.getDeviceIp(context));
        }

        // A null MAC becomes "" so the empty check below can run without a null test.
        String macAddress = ((WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

        if(macAddress == null) {
            macAddress = "";
        }

        // DeviceMac is written only when a non-empty MAC was read.
        if (!TextUtils.isEmpty(macAddress)) {

            macAddress = ((WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

            if(macAddress == null) {
                macAddress = "";
            }

            forensics.put("DeviceMac", macAddress);
        }

        // Stored as the raw string from the report; it is not parsed into nested JSON.
        if (threat.hasDynamicForensicJson()) {
            forensics.put("DynamicForensicJson", threat.getDynamicForensicJson());
        }
    }

    /**
     * Adds the changed file path and the suspicious profile name when the report has them.
     */
    private void initializeDeviceFields(JSONObject forensics, zEventReportAttack attack) throws JSONException {
        zEventThreatDetected threat = attack.getExternalThreat();

        if (threat.hasFileSystemChange()) {
            forensics.put("FilePath", threat.getFileSystemChange().getFullPath());

        }

        if (threat.hasSuspiciousProfile()) {
            forensics.put("ProfileName", threat.getSuspiciousProfile().getProfileName());
        }
    }


    /**
     * Copies network-attack details: nearby danger-zone networks, attacker and gateway addresses,
     * proxy IPs before and after, tampered URL and blocked domain. Each key is written only when
     * the report has the matching field.
     */
    private void initializeNetworkFields(JSONObject forensics, zEventReportAttack attack) throws JSONException {
        zEventThreatDetected threat = attack.getExternalThreat();

        if (threat.hasDangerzoneNearbyWifi()) {
            forensics.put("DangerZoneNearbyNetworks", threat.getDangerzoneNearbyWifi());
        }

        if (threat.hasNetworkThreat()) {
            zEventThreatDetected.zNetworkAttack networkAttack = threat.getNetworkThreat();

            String attackerIP = "";
            String attackerMac = "";
            String attackerDomain = "";

            if (networkAttack.hasAttackerIp()) {
                attackerIP = networkAttack.getAttackerIp();
            }
            if (networkAttack.hasAttackerMac()) {
                attackerMac = networkAttack.getAttackerMac();
            }
            // Host resolution runs only when both the attacker IP and MAC are present and
            // non-empty; AttackerHost is stored only if it returns a non-empty name.
            if (!attackerIP.equals("") && !attackerMac.equals("")) {
                attackerDomain = WifiInfoReader.resolveHostName(attackerIP, attackerMac);
            }

            if (networkAttack.hasInterface()) {
                forensics.put("Interface", networkAttack.getInterface());
            }
            if (networkAttack.hasAttackerIp()) {
                forensics.put("AttackerIp", networkAttack.getAttackerIp());
            }
            if (networkAttack.hasAttackerMac()) {
                forensics.put("AttackerMac", networkAttack.getAttackerMac());
            }
            if (!TextUtils.isEmpty(attackerDomain)) {
                forensics.put("AttackerHost", attackerDomain);
            }

            if (networkAttack.hasGwIp()) {
                forensics.put("GatewayIp", networkAttack.getGwIp());
            }
            if (networkAttack.hasGwMac()) {
                forensics.put("GatewayMac", networkAttack.getGwMac());
            }
        }

        if (threat.hasProxyConf()) {
            if (threat.getProxyConf().hasIpBefore()) {
                forensics.put("IpBefore", threat.getProxyConf().getIpBefore());
            }

            if (threat.getProxyConf().hasIpAfter()) {
                // Read back by getConfIpAfter.
                forensics.put("IpAfter", threat.getProxyConf().getIpAfter());
            }
        }

        if (threat.hasTamperedUrl()) {
            forensics.put("TamperedUrl", threat.getTamperedUrl());
        }

        if (threat.hasBlockedDomain()) {
            forensics.put("BlockedDomain", threat.getBlockedDomain());
        }
    }

    public boolean isAlertVisible() {
        // For example, a first detection whose responses include ALERT_USER is visible, while the
        // same threat flagged subsequent is not.
        return !subsequent && getResponseList().contains(ThreatResponse.ALERT_USER);
    }

    public boolean isSimulated() {
        return simulated;
    }

    /**
     * Builds the parameters for an app mitigation and passes them to the private setMitigated;
     * does nothing if the threat is already mitigated. Only the consolidated path sends the extra
     * hash, version and sideloaded keys; the per-type path reads just "mitigation_reason" and
     * takes the other values from the getters.
     */
    public void setAppMitigated(Context context, AppMitigationReason reason) {
        if (!isMitigated()) {
            Map<String, String> params = new HashMap<>();
            params.put("mitigation_reason", reason.name());
            params.put("package_name", getPackageName());

            if(getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
                params.put("app_hash", getAppHash());
                params.put("app_version", getAppVersion());
            }

            if(getThreatType() == ThreatType.SIDELOADED_APP) {
                params.put("sideloaded_app_developer", getSideloadedAppDeveloper());
                params.put("sideloaded_app_name", getSideloadedAppName());
                params.put("sideloaded_app_package", getPackageName());
            }

            setMitigated(context, params);
        }
    }

    /**
     * true goes through the full mitigation path, which does nothing if already mitigated; false
     * only writes mitigated=false to the row and the field, sending no cloud event and leaving the
     * caches untouched.
     */
    public void setMitigated(Context context, boolean value) {
        if (value) {
            setMitigated(context);
        } else {
            Uri uri = ZDetectionProvider.getThreatsUri(context).buildUpon().appendPath("uuid").appendPath(threatUUID).build();

            ContentValues values = new ContentValues();
            values.put("mitigated", false);

            context.getContentResolver().update(uri, values, null, null);

            mitigated = false;
        }
    }

    /**
     * Picks parameters by category and passes them on; does nothing if already mitigated. For
     * apps: a file in the download directory that no longer exists gives DELETED, else an
     * uninstalled package gives UNINSTALLED, else UNKNOWN. Network threats report the current
     * network as "Unknown" and the stored SSID and BSSID as the last network.
     */
    public void setMitigated(Context context) {
        if (!isMitigated()) {
            if (getThreatCategory() == ThreatCategory.APPLICATION) {
                if (FileUtils.isInDownloadDirectory(getMalwarePath()) && !new File(getMalwarePath()).exists()) {
                    setAppMitigated(context, AppMitigationReason.DELETED);
                } else if (!FileUtils.isPackageInstalled(getPackageName())) {
                    setAppMitigated(context, AppMitigationReason.UNINSTALLED);
                } else {
                    setAppMitigated(context, AppMitigationReason.UNKNOWN);
                }
            } else if (getThreatCategory() == ThreatCategory.NETWORK) {
                Map<String, String> params = new HashMap<>();
                params.put("bssid", "Unknown");
                params.put("ssid", "Unknown");
                params.put("last_bssid", getBSSID());
                params.put("last_ssid", getSSID());
                setMitigated(context, params);
            } else {
                setMitigated(context, new HashMap<String, String>());
            }
        }
    }

    /**
     * Does nothing without a context, but does not check the mitigated flag, so repeated calls
     * send repeated events. A null current connection is sent as "Unknown"; a null last connection
     * falls back to the SSID and BSSID stored at detection time.
     */
    public void setNetworkMitigated(Context context, WifiConnection wifiConnection, WifiConnection lastWifiConnection) {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            if (wifiConnection == null) {
                params.put("ssid", "Unknown");
                params.put("bssid", "Unknown");
            } else {
                params.put("ssid", wifiConnection.ssid);
                params.put("bssid", wifiConnection.bssid);
            }
            if (lastWifiConnection == null) {
                params.put("last_bssid", getBSSID());
                params.put("last_ssid", getSSID());
            } else {
                params.put("last_bssid", lastWifiConnection.bssid);
                params.put("last_ssid", lastWifiConnection.ssid);
            }

            setMitigated(context, params);
        }
    }

    /**
     * Runs the cloud event, the provider update, the in-memory flag and the scheduled task, in
     * that order and only with a context; the VPN cleanup below runs whether or not a context was
     * given.
     */
    private void setMitigated(Context context, Map<String, String> params) {
        if (context != null) {
            // A null map is treated as no parameters, so the event is still sent.
            if (params == null) {
                params = new HashMap<>();
            }

            SupportedFeatures.FEATURE consolidatedMitigations = SupportedFeatures.FEATURE.CONSOLIDATED_MITIGATIONS;
            // The flag is read through the app context rather than the context passed in; a
            // missing preference defaults to false and selects the per-type events.
            SharedPreferences preferences = ZDetectionInternal.getAppContext().getSharedPreferences("ziap_features", Context.MODE_PRIVATE);
            if (preferences.getBoolean(consolidatedMitigations.toString(), false)) {
                //consolidated mitigation event
                doMitigation(context, params);

            } else {
                //old behavior - one event per threat type
                doMitigationOld(context, params);
            }

            // The row is addressed by UUID under the threats URI, giving .../uuid/<threatUUID>.
            Uri uri = ZDetectionProvider.getThreatsUri(context).buildUpon().appendPath("uuid").appendPath(threatUUID).build();
            ContentValues values = new ContentValues();
            values.put("mitigated", true);
            context.getContentResolver().update(uri, values, null, null);

            // The field is set after the row update, so isMitigated reads true only once the
            // provider has been asked to change.
            mitigated = true;
            final Uri finalUri = uri;
            // Scheduled with no delay; the task is what later calls notifyThreatUriChanged.
            TaskScheduler.getInstance().schedule(new ThreatMitigatedTask(this, finalUri), 0);

            info("setMitigated(): " + mitigated);
        }

        if (ZVpnService.IsRunning) {
            info("VPN running, checking if we need to disable sinkhole." +
                    " threatuuid=" + getThreatUUID() +
                    " sinkholeuuid=" + ZVpnService.sinkholeOriginalThreatUUID);

            // The sinkhole and unsecured-traffic tunnel are turned off only when this threat is
            // the one that started them, matched by UUID.
            if (getThreatUUID().equals(ZVpnService.sinkholeOriginalThreatUUID)) {
                info("Disabling sinkhole as original threat is mitigated");
                // Inside the callback the parameter named ZVpnService is the running service
                // instance, not the class.
                ZVpnService.runOnVpnService(context, new ZVpnService.ServiceAction() {
                    @Override
                    public void run(ZVpnService ZVpnService) {
                        ZVpnService.disableNetworkSinkhole();
                    }
                });
            }

            if (getThreatUUID().equals(ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID)) {
                info("Disabling tunnel unsecure traffic as original threat is mitigated");
                ZVpnService.runOnVpnService(context, new ZVpnService.ServiceAction() {
                    @Override
                    public void run(ZVpnService ZVpnService) {
                        ZVpnService.disableTunnelUnsecureTraffic();
                    }
                });
            }
        }
    }

    public String toString(String format) {
        // Lets callers fill any template with this threat's values using the same formatter as the
        // alert texts.
        return ThreatFormatter.format(this, format);
    }

    /**
     * Picks a detail_* resource by type, without checking policy text first and without the
     * downloaded-file variant that getAlertText uses. No context, an unmapped type or an empty
     * result falls back to getAlertText; for example ANDROID_NOT_UPDATED has no case here and so
     * shows its alert text.
     */
    @Override
    public CharSequence getHumanThreatSummary() {
        Spanned description = null;

        Context ctx = ZDetectionInternal.getAppContext();
        if(ctx == null) {
            return getAlertText();
        }

        switch (getThreatType()) {
            case ACCESSIBILITY_ENABLED_APP:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_accessibility_app_enabled)));
                break;
            case ACCESS_POINT_CHANGE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_access_point_change)));
                break;
            case ACCESSED_BLOCKED_DOMAIN:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_access_blocked_domain)));
                break;
            case ALWAYS_ON_VPN_APP_SET:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_always_on_vpn_app_set)));
                break;
            case ANDROID_BASIC_INTEGRITY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_android_integrity)));
                break;
            case ANDROID_COMPATIBILITY_TESTING:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_android_compatibility)));
                break;
            case ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_adb_verify_disabled)));
                break;
            case ARP_MITM:
            case ICMP_REDIR_MITM:
            case SSL_STRIP:
            case TRAFFIC_TAMPERING:
            case SSL_MITM:
            case TRACEROUTE_MITM:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_mitm)));
                break;
            case APK_SUSPECTED:
            case COGITO_APK_DETECTION:
            case SUSPICIOUS_IPA:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_malicious_app)));
                break;
            case ARP_SCAN:
            case IP_SCAN:
            case TCP_SCAN:
            case TCP_SCAN6:
            case UDP_SCAN:
            case UDP_SCAN6:
            case IP_SCAN6:
            case SYN_SCAN:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_wifi_scan)));
                break;
            case ABNORMAL_PROCESS_ACTIVITY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_abnormal_process_activity)));
                break;
            case BLUEBORNE_VULNERABLE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_blueborne)));
                break;
            case CAPTIVE_PORTAL:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_captive_portal)));
                break;
            case DAEMON_ANOMALY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_daemon_anomaly)));
                break;
            case DANGERZONE_CONNECTED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_dangerzone_connected)));
                break;
            case DANGERZONE_NEARBY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_dangerzone_nearby)));
                break;
            case DEVELOPER_OPTIONS_ON:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_developer_mode_on)));
                break;
            case DEVICE_ADMIN_ENABLED_APP:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_device_admin_enabled)));
                break;
            case DEVICE_ROOTED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_jailbreak)));
                break;
            case DNS_CHANGE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_dns_change)));
                break;
            case RUNNING_AS_ROOT:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_eop)));
                break;
            case ENCRYPTION_NOT_ENABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_encryption_not_enabled)));
                break;
            case FILES_SYSTEM_CHANGED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_file_system_changed)));
                break;
            case FINGERPRINT_MISMATCH:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_fingerprint_mismatch)));
                break;
            case GATEWAY_CHANGE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_gateway_changed)));
                break;
            case GOOGLE_PLAY_PROTECT_DISABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_verify_apps_disabled)));
                break;
            case INTERNAL_NETWORK_ACCESS:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_internal_network_access)));
                break;
            case KERNEL_ANOMALY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_kernel_anomaly)));
                break;
            case MALICIOUS_WEBSITE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_malicious_website)));
                break;
            case MALICIOUS_WEBSITE_OPENED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_malicious_website_opened)));
                break;
            case NETWORK_HANDOFF:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_network_handoff)));
                break;
            case OVER_THE_AIR_UPDATES_DISABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_ota_update_disabled)));
                break;
            case OUT_OF_COMPLIANCE_APP:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_out_of_compliance_app)));
                break;
            case PASSCODE_NOT_ENABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_passcode_not_enabled)));
                break;
            case PROXY_CHANGE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_proxy_change)));
                break;
            case ROGUE_ACCESS_POINT:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_rogue_access_point)));
                break;
            case ROGUE_ACCESS_POINT_NEARBY:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_rogue_access_point_nearby)));
                break;
            case SELINUX_DISABLED:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_selinux_disabled)));
                break;
            case SUSPICIOUS_NETWORK_CONNECTION:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_suspicious_network_connection)));
                break;
            case SUSPICIOUS_ROOT_PROCESS:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_suspicious_root_process)));
                break;
            case SYSTEM_TAMPERING:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_system_tampering)));
                break;
            case USB_DEBUGGING_ON:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_usb_debugging_on)));
                break;
            case STAGEFRIGHT_VULNERABLE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_stagefright_vulnerable)));
                break;
            case TLS_DOWNGRADE:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_zips_tls_downgrade)));
                break;
            case UNKNOWN_SOURCES_ON:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_unknown_sources)));
                break;
            case UNSECURED_WIFI_NETWORK:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_unsecured_wifi_network)));
                break;
            case SIDELOADED_APP:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_sideloaded_app)));
                break;
            case TEST_THREAT_ROGUE_SSL:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_fake_ssl)));
                break;
            case ZIPS_NOT_RUNNING_ON_CONTAINER:
                description = Html.fromHtml(ThreatFormatter.format(this, ctx.getString(ResourceIds.string.detail_zips_not_running_on_container)));
                break;
            default:
                break;
        }

        // TextUtils.isEmpty treats null as empty, so both the default case and a resource that
        // renders to nothing fall back.
        return TextUtils.isEmpty(description) ? getAlertText() : description;
    }

    private int getApiVersion() {
        return 2;
    }

    /**
     * Keeps only the serialized string and logs it; the parsed cache is built later on demand.
     */
    private void onCreated(JSONObject forensics) {
        info("onCreated(): ");
        threatForensicJSON = forensics.toString();
        info("\tthreatForensicJSON" + threatForensicJSON);

    }

    /**
     * The uri argument is not used; only the threat itself is passed on.
     */
    private void notifyDataChanged(Uri uri) {
        ZDetectionInternal.notifyThreatMitigated(this);
    }

}
