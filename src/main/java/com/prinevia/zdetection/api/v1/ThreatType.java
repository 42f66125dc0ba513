/*
 * Maps integer threat codes to enum constants and back, turns each constant into a display string
 * from Android string resources, and sorts each constant into a ThreatCategory. Each constant
 * carries a fixed int code set in its constructor. getValue goes from constant to code, and
 * getThreatType goes from code to constant through a static map built once when the class is
 * initialized. getLocalizedString and getThreatCategory are separate lookups on a constant: the
 * first needs a Context to reach resources and falls back to the constant name without one, and
 * the second needs only the constant. The map is written only during class initialization and only
 * read afterwards.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ThreatCategory;

import java.util.HashMap;
import java.util.Map;

import common.ResourceIds;

/**
 * If the {@link android.content.Context} parameter of
 * {@link #getLocalizedString(android.content.Context)} is null, then the {@link #name()} is used.
 */
public enum ThreatType
{
    /**
     * Codes 0 to 30 follow declaration order, so for these constants getValue() equals ordinal();
     * that stops holding from DORMANT on.
     */
    TCP_SCAN(0),
    UDP_SCAN(1),
    IP_SCAN(2),
    ARP_SCAN(3),
    ARP_MITM(4),
    SYN_SCAN(5),
    EMAIL_SUSPECTED(6),
    FILE_SUSPECTED(7),
    /**
     * getThreatType also returns UNKNOWN (code 8) for any code that has no constant, so after
     * lookup an unmatched code cannot be told apart from a real code 8.
     */
    UNKNOWN(8),
    MALICIOUS_WEBSITE(9),
    ABNORMAL_PROCESS_ACTIVITY(10),
    ICMP_REDIR_MITM(11),
    RUNNING_AS_ROOT(12),
    APK_SUSPECTED(13),
    SSL_STRIP(14),
    PROXY_CHANGE(15),
    GATEWAY_CHANGE(16),
    DNS_CHANGE(17),
    TCP_SCAN6(18),
    UDP_SCAN6(19),
    IP_SCAN6(20),
    ACCESS_POINT_CHANGE(21),
    SUSPICIOUS_SMS(22),
    FILES_SYSTEM_CHANGED(23),
    UNTRUSTED_PROFILE(24),
    UNKNOWN_SOURCES_ON(25),
    SUSPICIOUS_CELLULAR_TOWER_CHANGE(26),
    TRAFFIC_TAMPERING(27),
    BENEVOLENT_PENTESTING_APP(28),
    SMS_CONFIG_CHANGED(29),
    ROGUE_CELLULAR_TOWER_MITM(30),
    /**
     * DORMANT sits between codes 30 and 31 but carries 100, so its ordinal is 31 while its code is
     * 100. Every later constant's ordinal is one above its code: APPLICATION_CLOSED_BY_USER has
     * ordinal 32 and code 31. Code that stores or sends threats must use getValue(), not
     * ordinal().
     */
    DORMANT(100),

    APPLICATION_CLOSED_BY_USER(31),
    STAGEFRIGHT_ANOMALY(32),
    MEDIASERVER_ANOMALY(33),
    STAGEFRIGHT_EXPLOIT(34),
    SSL_MITM(35),
    NETWORK_HANDOFF(36),
    SYSTEM_TAMPERING(37),
    ROGUE_ACCESS_POINT(38),
    DEVICE_ROOTED(39),
    STAGEFRIGHT_VULNERABLE(40),
    VULNERABILITY_MITIGATION(41),
    SUSPICIOUS_IPA(42),
    DAEMON_ANOMALY(43),
    USB_DEBUGGING_ON(44),
    SUSPICIOUS_PROFILE(45),
    UNCLASSIFIED_CERTIFICATE(46),
    DEVELOPER_OPTIONS_ON(47),
    INTERNAL_NETWORK_ACCESS(48),
    ENCRYPTION_NOT_ENABLED(49),
    PASSCODE_NOT_ENABLED(50),
    ANDROID_NOT_UPDATED(51),
    IOS_NOT_UPDATED(52),
    WINDOWS_NOT_UPDATED(53),
    KERNEL_ANOMALY(54),
    TEST_THREAT_ROGUE_SSL(55),
    TEST_THREAT_ROGUE_NETWORK(56),
    TEST_THREAT_DEVICE_COMPROMISED(57),
    TEST_THREAT_MALICIOUS_APP(58),
    DYNAMIC_LIBRARY_INJECTION(59),
    COGITO_APK_DETECTION(60),
    SELINUX_DISABLED(61),
    SUSPICIOUS_ROOT_PROCESS(62),
    SUSPICIOUS_NETWORK_CONNECTION(63),
    FINGERPRINT_MISMATCH(64),
    ROGUE_ACCESS_POINT_NEARBY(65),
    UNSECURED_WIFI_NETWORK(66),
    CAPTIVE_PORTAL(67),
    TRACEROUTE_MITM(68),
    BLUEBORNE_VULNERABLE(69),
    ANDROID_COMPATIBILITY_TESTING(70),
    ANDROID_BASIC_INTEGRITY(71),
    MALICIOUS_WEBSITE_OPENED(72),
    ACCESSED_BLOCKED_DOMAIN(73),
    DEVICE_SERVICE_COMPROMISED(74),
    APP_TAMPERING(75),
    SIDELOADED_APP(76),
    TLS_DOWNGRADE(77),
    ZIPS_NOT_RUNNING_ON_CONTAINER(78),
    DANGERZONE_CONNECTED(79),
    DANGERZONE_NEARBY(80),
    DYNAMIC_CODE_LOADING(81),
    SILENT_APP_INSTALLATION(82),
    SUSPICIOUS_FILE(83),
    GOOGLE_PLAY_PROTECT_DISABLED(84),
    ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED(85),
    OVER_THE_AIR_UPDATES_DISABLED(86),
    ALWAYS_ON_VPN_APP_SET(87),
    VULNERABLE_NON_UPGRADEABLE_IOS_VERSION(88),
    VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION(89),
    DYNAMIC_CODE_LOADING_NATIVE(90),
    DYNAMIC_CODE_LOADING_JAVA(91),
    FILE_TYPE_MISMATCH(92),
    OUT_OF_COMPLIANCE_APP(93),
    WIFI_SYNC_ENABLED(94),
    DEVICE_ADMIN_ENABLED_APP(95),
    ACCESSIBILITY_ENABLED_APP(96),
    LOCAL_VPN_DISABLED_BY_USER(97),
    DYNAMIC_THREAT(98),
    /**
     * The codes run without gaps from 0 to 99, plus 100 for DORMANT. A new constant needs a code
     * no other constant uses, because the lookup map keeps only the last constant put under a
     * given key.
     */
    SUSPICIOUS_ANDROID_SERVICE(99);

    /**
     * Set once by the constructor and never reassigned; it is the key under which the constant is
     * stored in threatMap.
     */
    private int value;

    /**
     * Enum constructors may not read non-constant static fields such as threatMap, so registration
     * happens in the static block below rather than here.
     */
    ThreatType(int value)
    {
        this.value = value;
    }

    /**
     * Inverse of getThreatType for every code that has a constant:
     * getThreatType(SSL_STRIP.getValue()) gives SSL_STRIP.
     */
    public final int getValue()
    {
        return this.value;
    }

    /**
     * Reverse index from code to constant. Enum static initializers run after all constants are
     * built, so the block below sees the full values() array.
     */
    private static final Map<Integer, ThreatType> threatMap = new HashMap<Integer, ThreatType>();

    static {
        // values() returns the constants in declaration order; with 101 constants and 101 distinct
        // codes, the map ends up with 101 entries.
        for (ThreatType threat : ThreatType.values()) {
            threatMap.put(threat.getValue(), threat);
        }
    }

    /**
     * Turns a received code back into a constant. For example, 100 gives DORMANT and 31 gives
     * APPLICATION_CLOSED_BY_USER, while 101 or -1 find no entry and give UNKNOWN. It never returns
     * null.
     */
    public static ThreatType getThreatType(int value)
    {
        // The int is boxed for each get. The map holds no null values, so a null first result
        // means only that the code is absent, and the second get repeats the same lookup to return
        // the hit.
        return threatMap.get(value) == null ? UNKNOWN : threatMap.get(value);
    }

    /**
     * @param context used to resolve the string; may be null
     * @return the string that corresponds with the threat value.
     * Returns unknown threat when the value is not recognized.
     */
    public final String getLocalizedString(Context context)
    {
        // Without a Context no resources can be read, so the untranslated constant name is
        // returned, for example "SSL_STRIP" rather than a localized label.
        if (context == null) {
            return this.name();
        } else if (this == TCP_SCAN) {
            // Each branch tests identity against one constant, and the first match wins.
            // Context.getString throws Resources.NotFoundException for an id with no resource, so
            // every id used here must exist in the app's resources.
            return context.getString(ResourceIds.string.tcp_scan);
        } else if (this == UDP_SCAN) {
            return context.getString(ResourceIds.string.udp_scan);
        } else if (this == IP_SCAN) {

            return context.getString(ResourceIds.string.ip_scan);
        } else if (this == ARP_SCAN) {
            return context.getString(ResourceIds.string.arp_scan);
        } else if (this == ARP_MITM) {
            return context.getString(ResourceIds.string.arp_mitm);
        } else if (this == ICMP_REDIR_MITM) {
            return context.getString(ResourceIds.string.icmp_redir_mitm);
        } else if (this == SYN_SCAN) {
            // SYN_SCAN has no string of its own and shows the same text as TCP_SCAN. TCP_SCAN6,
            // IP_SCAN6 and UDP_SCAN6 below likewise reuse the IPv4 scan strings, so the label does
            // not tell IPv4 from IPv6.
            return context.getString(ResourceIds.string.tcp_scan);
        }
        // IPv6
        else if (this == TCP_SCAN6) {
            return context.getString(ResourceIds.string.tcp_scan);
        } else if (this == IP_SCAN6) {
            return context.getString(ResourceIds.string.ip_scan);
        } else if (this == UDP_SCAN6) {
            return context.getString(ResourceIds.string.udp_scan);
        }
        // Threats
        else if (this == UNKNOWN_SOURCES_ON) {
            // Several labels are shared further down: APK_SUSPECTED and COGITO_APK_DETECTION both
            // resolve to malicious_app, and TRACEROUTE_MITM reuses the arp_mitm text. A label
            // alone therefore cannot be mapped back to a single constant.
            return context.getString(ResourceIds.string.unknown_sources_enabled);
        } else if (this == DEVICE_ROOTED) {
            //Root condition on the device
            return context.getString(ResourceIds.string.device_rooted);
        } else if (this == SYSTEM_TAMPERING) {
            return context.getString(ResourceIds.string.system_tampering);
        } else if (this == STAGEFRIGHT_VULNERABLE) {
            return context.getString(ResourceIds.string.stagefright_vulnerability);
        } else if (this == VULNERABILITY_MITIGATION) {
            return context.getString(ResourceIds.string.vulnerability_mitigation);
        } else if (this == MEDIASERVER_ANOMALY) {
            return context.getString(ResourceIds.string.mediaserver_anomaly);
        } else if (this == RUNNING_AS_ROOT) {
            //Gaining root privileges
            return context.getString(ResourceIds.string.elevation_of_privileges);
        } else if (this == APPLICATION_CLOSED_BY_USER) {
            //User closed or killed the application
            return context.getString(ResourceIds.string.zips_closed_by_user);
        } else if (this == APK_SUSPECTED) {
            //Malicious APK was detected.
            return context.getString(ResourceIds.string.malicious_app);
        } else if (this == SUSPICIOUS_PROFILE) {
            //Suspicious Profile was detected.
            return context.getString(ResourceIds.string.suspicious_profile);
        } else if (this == UNTRUSTED_PROFILE) {
            //Untrusted Profile was detected.
            return context.getString(ResourceIds.string.untrusted_profile);
        } else if (this == SSL_STRIP) {
            //SSL Strip attack.
            return context.getString(ResourceIds.string.ssl_strip);
        } else if (this == DNS_CHANGE) {
            //DNS setting has been altered.
            return context.getString(ResourceIds.string.dns_changed);
        } else if (this == MALICIOUS_WEBSITE) {
            // MALICIOUS_WEBSITE and MALICIOUS_WEBSITE_OPENED use separate resources, unlike the
            // shared scan labels above.
            return context.getString(ResourceIds.string.malicious_website);
        } else if (this == MALICIOUS_WEBSITE_OPENED) {
            return context.getString(ResourceIds.string.malicious_website_opened);
        } else if (this == SUSPICIOUS_SMS) {
            return context.getString(ResourceIds.string.suspicious_sms);
        } else if (this == ACCESS_POINT_CHANGE) {
            //The access point has been changed.
            return context.getString(ResourceIds.string.access_point_change);
        } else if (this == PROXY_CHANGE) {
            //A proxy has been set for the device.
            return context.getString(ResourceIds.string.proxy_change);
        } else if (this == GATEWAY_CHANGE) {
            //The gateway of the device has been changed.
            return context.getString(ResourceIds.string.gateway_change);
        } else if (this == ABNORMAL_PROCESS_ACTIVITY) {
            return context.getString(ResourceIds.string.abnormal_process_activity);
        } else if (this == USB_DEBUGGING_ON) {
            return context.getString(ResourceIds.string.usb_debugging_on);
        } else if (this == STAGEFRIGHT_EXPLOIT) {
            return context.getString(ResourceIds.string.stagefright_exploit);
        } else if (this == EMAIL_SUSPECTED) {
            return context.getString(ResourceIds.string.email_suspected);
        } else if (this == FILE_SUSPECTED) {
            return context.getString(ResourceIds.string.file_suspected);
        } else if (this == DAEMON_ANOMALY) {
            return context.getString(ResourceIds.string.daemon_anomaly);
        } else if (this == SSL_MITM) {
            return context.getString(ResourceIds.string.ssl_mitm);
        } else if (this == NETWORK_HANDOFF) {
            return context.getString(ResourceIds.string.network_handoff);
        } else if (this == TRAFFIC_TAMPERING) {
            return context.getString(ResourceIds.string.traffic_tampering);
        } else if (this == ROGUE_ACCESS_POINT) {
            return context.getString(ResourceIds.string.rogue_access_point);
        } else if (this == KERNEL_ANOMALY) {
            return context.getString(ResourceIds.string.kernel_anomaly);
        } else if (this == DEVELOPER_OPTIONS_ON) {
            return context.getString(ResourceIds.string.developer_mode_on);
        } else if (this == SMS_CONFIG_CHANGED) {
            return context.getString(ResourceIds.string.sms_configuration_changed);
        } else if (this == ROGUE_CELLULAR_TOWER_MITM) {
            // ROGUE_CELLULAR_TOWER_MITM and SUSPICIOUS_CELLULAR_TOWER_CHANGE on the next branch
            // both resolve to the general network_threat string.
            return context.getString(ResourceIds.string.network_threat);
        } else if (this == SUSPICIOUS_CELLULAR_TOWER_CHANGE) {
            return context.getString(ResourceIds.string.network_threat);
        } else if (this == FILES_SYSTEM_CHANGED) {
            return context.getString(ResourceIds.string.file_system_change);
        } else if (this == GOOGLE_PLAY_PROTECT_DISABLED) {
            // Resource names do not always match constant names here; GOOGLE_PLAY_PROTECT_DISABLED
            // uses verify_apps_disabled. When changing a label, search by constant, not by
            // resource name.
            return context.getString(ResourceIds.string.verify_apps_disabled);
        } else if (this == ROGUE_ACCESS_POINT_NEARBY) {//wifi
            //Rogue Access Point detected nearby
            return context.getString(ResourceIds.string.rogue_access_point_nearby);
        } else if (this == ZIPS_NOT_RUNNING_ON_CONTAINER) {
            //Zips not running on container
            return context.getString(ResourceIds.string.zips_not_running_on_container);
        } else if (this == ACCESSED_BLOCKED_DOMAIN) {
            //Accessed blocked domain
            return context.getString(ResourceIds.string.access_blocked_domain);
        } else if (this == INTERNAL_NETWORK_ACCESS) {
            //Connected to or used a private/local IP addresses
            return context.getString(ResourceIds.string.internal_network_access);
        } else if (this == ENCRYPTION_NOT_ENABLED) {
            //Data encryption is not enabled
            return context.getString(ResourceIds.string.encryption_not_enabled);
        } else if (this == PASSCODE_NOT_ENABLED) {
            //Passcode is not set on device
            return context.getString(ResourceIds.string.passcode_not_enabled);
        } else if (this == ANDROID_NOT_UPDATED) {
            //Weak or outdated Android operating system version
            return context.getString(ResourceIds.string.vulnerable_android_version);
        } else if (this == VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION) {
            //Weak or outdated Android operating system version
            return context.getString(ResourceIds.string.vulnerable_nonupgradable_android_version);
        } else if (this == COGITO_APK_DETECTION) {
            //Malicious APK was detected.
            return context.getString(ResourceIds.string.malicious_app);
        } else if (this == SELINUX_DISABLED) {
            //Device with SELinux disabled
            return context.getString(ResourceIds.string.selinux_disabled);
        } else if (this == SUSPICIOUS_ROOT_PROCESS) {
            //Suspicious process started as root
            return context.getString(ResourceIds.string.suspicious_root_process);
        } else if (this == SUSPICIOUS_NETWORK_CONNECTION) {
            //Suspicious network connection detected
            return context.getString(ResourceIds.string.suspicious_network_connection);
        } else if (this == FINGERPRINT_MISMATCH) {
            //Android fingerprint mismatch
            return context.getString(ResourceIds.string.fingerprint_mismatch);
        } else if (this == UNSECURED_WIFI_NETWORK) {
            //Connected to an unsecured WiFi network
            return context.getString(ResourceIds.string.unsecured_wifi_network);
        } else if (this == CAPTIVE_PORTAL) {
            //Captive portal detected
            return context.getString(ResourceIds.string.captive_portal);
        } else if (this == BLUEBORNE_VULNERABLE) {
            //Device vulnerable to the BlueBorne attack
            return context.getString(ResourceIds.string.blueborne);
        } else if (this == DANGERZONE_CONNECTED) {
            return context.getString(ResourceIds.string.dangerzone_connected);
        } else if (this == DANGERZONE_NEARBY) {
            return context.getString(ResourceIds.string.dangerzone_nearby);
        } else if (this == TRACEROUTE_MITM) {
            //Traceroute uncovered suspicious connection
            return context.getString(ResourceIds.string.arp_mitm);
        } else if (this == ANDROID_COMPATIBILITY_TESTING) {
            return context.getString(ResourceIds.string.android_compatibility);
        } else if (this == SIDELOADED_APP) {
            //Side loaded app detected
            return context.getString(ResourceIds.string.sideloaded_app);
        } else if (this == ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED) {
            return context.getString(ResourceIds.string.adb_verify_disabled);
        } else if (this == OVER_THE_AIR_UPDATES_DISABLED) {
            return context.getString(ResourceIds.string.ota_updates_disabled);
        } else if (this == OUT_OF_COMPLIANCE_APP) {
            //Out of Compliance app detected
            return context.getString(ResourceIds.string.out_of_compliance_app);
        } else if (this == ANDROID_BASIC_INTEGRITY) {
            return context.getString(ResourceIds.string.android_integrity);
        } else if (this == TLS_DOWNGRADE) {
            return context.getString(ResourceIds.string.zips_tls_downgrade);
        } else if (this == ALWAYS_ON_VPN_APP_SET) {
            return context.getString(ResourceIds.string.always_on_vpn_app_set);
        } else if (this == APP_TAMPERING) {
            //Tampered app detected
            return context.getString(ResourceIds.string.app_tampering);
        } else if (this == DEVICE_ADMIN_ENABLED_APP) {
            return context.getString(ResourceIds.string.device_admin_enabled);
        } else if (this == ACCESSIBILITY_ENABLED_APP) {
            return context.getString(ResourceIds.string.accessibility_app_enabled);
        } else {
            // Any constant without its own branch ends here with the generic unknown_event string,
            // not its name. This covers UNKNOWN, DORMANT, SUSPICIOUS_FILE, the TEST_THREAT_
            // constants and others, so a newly added constant gets this label until a branch is
            // written for it.
            return context.getString(ResourceIds.string.unknown_event);
        }
    }

    /**
     * Depends only on the constant. Listed constants get NETWORK, DEVICE, APPLICATION or
     * UNSUPPORTED, and every other constant gets ThreatCategory.UNKNOWN; the result is never null.
     */
    public final ThreatCategory getThreatCategory()
    {
        // Declared without a value. Java's definite-assignment check makes every branch, including
        // default, assign it before the return.
        ThreatCategory threatCategory;

        // The switch matches constants, not codes, so the numeric values play no part here. Java
        // rejects duplicate case labels, so each constant falls into exactly one category.
        switch (this) {
            case NETWORK_HANDOFF:
            case ROGUE_CELLULAR_TOWER_MITM:
            case TRAFFIC_TAMPERING:
            case PROXY_CHANGE:
            case DNS_CHANGE:
            case GATEWAY_CHANGE:
            case ACCESS_POINT_CHANGE:
            case ROGUE_ACCESS_POINT:
            case TRACEROUTE_MITM:
            case SUSPICIOUS_CELLULAR_TOWER_CHANGE:
            case SSL_MITM:
            case SSL_STRIP:
            case ARP_MITM:
            case ROGUE_ACCESS_POINT_NEARBY:
            case TCP_SCAN:
            case UDP_SCAN:
            case IP_SCAN:
            case ARP_SCAN:
            case SYN_SCAN:
            case TCP_SCAN6:
            case UDP_SCAN6:
            case IP_SCAN6:
            case ICMP_REDIR_MITM:
            case UNSECURED_WIFI_NETWORK:
            case CAPTIVE_PORTAL:
            case INTERNAL_NETWORK_ACCESS:
            case SUSPICIOUS_NETWORK_CONNECTION:
            case TLS_DOWNGRADE:
            case DANGERZONE_CONNECTED:
            case DANGERZONE_NEARBY:
                // Scans, man-in-the-middle findings, proxy, DNS, gateway and access-point changes,
                // and cellular-tower and Wi-Fi conditions all fall into this group.
                threatCategory = ThreatCategory.NETWORK;
                break;
            case FILE_TYPE_MISMATCH:
            case SMS_CONFIG_CHANGED:
            case SUSPICIOUS_SMS:
            case MALICIOUS_WEBSITE:
            case RUNNING_AS_ROOT:
            case DYNAMIC_LIBRARY_INJECTION:
            case BENEVOLENT_PENTESTING_APP:
            case DEVELOPER_OPTIONS_ON:
            case USB_DEBUGGING_ON:
            case UNCLASSIFIED_CERTIFICATE:
            case UNTRUSTED_PROFILE:
            case SUSPICIOUS_PROFILE:
            case WINDOWS_NOT_UPDATED:
            case IOS_NOT_UPDATED:
            case ANDROID_NOT_UPDATED:
            case FILES_SYSTEM_CHANGED:
            case ABNORMAL_PROCESS_ACTIVITY:
            case APPLICATION_CLOSED_BY_USER:
            case DAEMON_ANOMALY:
            case MEDIASERVER_ANOMALY:
            case STAGEFRIGHT_ANOMALY:
            case VULNERABILITY_MITIGATION:
            case STAGEFRIGHT_VULNERABLE:
            case DEVICE_ROOTED:
            case SYSTEM_TAMPERING:
            case UNKNOWN_SOURCES_ON:
            case FILE_SUSPECTED:
            case EMAIL_SUSPECTED:
            case STAGEFRIGHT_EXPLOIT:
            case KERNEL_ANOMALY:
            case ENCRYPTION_NOT_ENABLED:
            case PASSCODE_NOT_ENABLED:
            case SELINUX_DISABLED:
            case SUSPICIOUS_ROOT_PROCESS:
            case FINGERPRINT_MISMATCH:
            case BLUEBORNE_VULNERABLE:
            case ANDROID_COMPATIBILITY_TESTING:
            case MALICIOUS_WEBSITE_OPENED:
            case ACCESSED_BLOCKED_DOMAIN:
            case DEVICE_SERVICE_COMPROMISED:
            case ANDROID_BASIC_INTEGRITY:
            case APP_TAMPERING:
            case ZIPS_NOT_RUNNING_ON_CONTAINER:
            case DORMANT:
            case GOOGLE_PLAY_PROTECT_DISABLED:
            case ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED:
            case OVER_THE_AIR_UPDATES_DISABLED:
            case ALWAYS_ON_VPN_APP_SET:
            case VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION:
            case DYNAMIC_CODE_LOADING_NATIVE:
            case DYNAMIC_CODE_LOADING_JAVA:
            case SUSPICIOUS_FILE:
                // DORMANT counts as DEVICE here, even though getLocalizedString gives it only the
                // unknown_event label.
                threatCategory = ThreatCategory.DEVICE;
                break;
            case APK_SUSPECTED:
            case COGITO_APK_DETECTION:
            case SUSPICIOUS_IPA:
            case SIDELOADED_APP:
            case OUT_OF_COMPLIANCE_APP:
            case SILENT_APP_INSTALLATION:
            case DEVICE_ADMIN_ENABLED_APP:
            case ACCESSIBILITY_ENABLED_APP:
                // APK_SUSPECTED and COGITO_APK_DETECTION share this category, just as they share a
                // localized label.
                threatCategory = ThreatCategory.APPLICATION;
                break;

            case WIFI_SYNC_ENABLED:
            case DYNAMIC_CODE_LOADING:
            case TEST_THREAT_ROGUE_SSL:
            case TEST_THREAT_MALICIOUS_APP:
            case TEST_THREAT_ROGUE_NETWORK:
            case VULNERABLE_NON_UPGRADEABLE_IOS_VERSION:
            case TEST_THREAT_DEVICE_COMPROMISED:
                // UNSUPPORTED is an explicit category, distinct from the default below. These
                // seven constants are named in the switch but kept out of the three main groups.
                threatCategory = ThreatCategory.UNSUPPORTED;
                break;
            default:
                // Reached only by the four constants that no case lists: UNKNOWN,
                // LOCAL_VPN_DISABLED_BY_USER, DYNAMIC_THREAT and SUSPICIOUS_ANDROID_SERVICE. A
                // newly added constant also lands here until a case is written for it.
                threatCategory = ThreatCategory.UNKNOWN;
                break;
        }
        return threatCategory;
    }
}
