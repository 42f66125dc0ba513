/*
 * Copies the app's generated R ids for the detection library's strings and one layout into
 * constants under the same nested names, so code here writes ResourceIds.string.x where the app
 * would write R.string.x. Each field holds exactly the value of the R field of the same name;
 * nothing is computed or remapped. Because every field names its R field, removing or renaming a
 * resource in the app stops this class from compiling, and a new string the library needs must get
 * a line here as well as in the app's resources.
 */
package common;

import com.gt.filomobilebranch.R;

/**
 * The resource ids of the detection library, in the app's resources.
 */
public final class ResourceIds {
    /**
     * Only a namespace for the nested holders; it is never instantiated.
     */
    private ResourceIds() {
    }

    /**
     * Named in lower case like R.string, so swapping R for ResourceIds at a call site changes
     * nothing else in the expression.
     */
    public static final class string {
        private string() {
        }

        /**
         * Entries are in ASCII name order, where underscore sorts before lower-case letters, so
         * access_blocked_domain comes before accessibility_app_enabled; a new entry placed in that
         * order keeps the list easy to check against R.
         */
        public static final int abnormal_process_activity = R.string.abnormal_process_activity;
        public static final int access_blocked_domain = R.string.access_blocked_domain;
        public static final int access_point_change = R.string.access_point_change;
        public static final int accessibility_app_enabled = R.string.accessibility_app_enabled;
        public static final int adb_verify_disabled = R.string.adb_verify_disabled;
        /**
         * Many names come in threes sharing a stem, a bare one, alert_ and detail_, as with
         * blueborne, alert_blueborne and detail_blueborne. The stems do not always agree, as noted
         * on the lines below, so look a name up here rather than build it by adding a prefix.
         */
        public static final int alert_abnormal_process_activity = R.string.alert_abnormal_process_activity;
        public static final int alert_access_blocked_domain = R.string.alert_access_blocked_domain;
        public static final int alert_access_point_change = R.string.alert_access_point_change;
        public static final int alert_accessibility_app_enabled = R.string.alert_accessibility_app_enabled;
        public static final int alert_adb_verify_disabled = R.string.alert_adb_verify_disabled;
        public static final int alert_always_on_vpn_app_set = R.string.alert_always_on_vpn_app_set;
        public static final int alert_android_compatibility = R.string.alert_android_compatibility;
        public static final int alert_android_integrity = R.string.alert_android_integrity;
        /**
         * Neither a bare android_not_updated nor a detail_ form of this stem exists in this list,
         * and the same holds for the unupgradable variant on the next line.
         */
        public static final int alert_android_not_updated = R.string.alert_android_not_updated;
        public static final int alert_android_not_updated_unupgradable = R.string.alert_android_not_updated_unupgradable;
        public static final int alert_blueborne = R.string.alert_blueborne;
        public static final int alert_captive_portal = R.string.alert_captive_portal;
        public static final int alert_daemon_anomaly = R.string.alert_daemon_anomaly;
        public static final int alert_developer_mode_on = R.string.alert_developer_mode_on;
        public static final int alert_device_admin_enabled = R.string.alert_device_admin_enabled;
        /**
         * The stem differs in tense: the bare entry is dns_changed, the detail entry is
         * detail_dns_change.
         */
        public static final int alert_dns_change = R.string.alert_dns_change;
        public static final int alert_encryption_not_enabled = R.string.alert_encryption_not_enabled;
        /**
         * No bare eop entry exists; detail_eop shares this short stem, while the bare names
         * include elevation_of_privileges.
         */
        public static final int alert_eop = R.string.alert_eop;
        /**
         * The bare form is file_system_change, without the final d; detail_file_system_changed
         * keeps it.
         */
        public static final int alert_file_system_changed = R.string.alert_file_system_changed;
        public static final int alert_fingerprint_mismatch = R.string.alert_fingerprint_mismatch;
        /**
         * The bare form is gateway_change, while the alert and detail names end in changed.
         */
        public static final int alert_gateway_changed = R.string.alert_gateway_changed;
        public static final int alert_internal_network_access = R.string.alert_internal_network_access;
        /**
         * The stems differ: this is alert_jailbroken, the detail entry is detail_jailbreak, and
         * neither bare form exists.
         */
        public static final int alert_jailbroken = R.string.alert_jailbroken;
        public static final int alert_kernel_anomaly = R.string.alert_kernel_anomaly;
        public static final int alert_malicious_app = R.string.alert_malicious_app;
        public static final int alert_malicious_app_downloaded = R.string.alert_malicious_app_downloaded;
        public static final int alert_malicious_website = R.string.alert_malicious_website;
        public static final int alert_malicious_website_opened = R.string.alert_malicious_website_opened;
        /**
         * No bare mitm entry exists; the bare names ending in mitm are arp_mitm, icmp_redir_mitm
         * and ssl_mitm, each without an alert_ or detail_ form.
         */
        public static final int alert_mitm = R.string.alert_mitm;
        public static final int alert_network_handoff = R.string.alert_network_handoff;
        /**
         * Singular here and in detail_ota_update_disabled, plural in the bare
         * ota_updates_disabled.
         */
        public static final int alert_ota_update_disabled = R.string.alert_ota_update_disabled;
        public static final int alert_out_of_compliance_app = R.string.alert_out_of_compliance_app;
        public static final int alert_passcode_not_enabled = R.string.alert_passcode_not_enabled;
        public static final int alert_proxy_change = R.string.alert_proxy_change;
        public static final int alert_rogue_access_point = R.string.alert_rogue_access_point;
        public static final int alert_rogue_access_point_nearby = R.string.alert_rogue_access_point_nearby;
        /**
         * Stands alone: there is no bare scan or detail_scan, and the scan-named entries elsewhere
         * are arp_scan, ip_scan, tcp_scan, udp_scan and detail_wifi_scan.
         */
        public static final int alert_scan = R.string.alert_scan;
        public static final int alert_selinux_disabled = R.string.alert_selinux_disabled;
        public static final int alert_sideloaded_app = R.string.alert_sideloaded_app;
        /**
         * The bare names are stagefright_vulnerability and stagefright_exploit, not
         * stagefright_vulnerable; detail_stagefright_vulnerable matches this one.
         */
        public static final int alert_stagefright_vulnerable = R.string.alert_stagefright_vulnerable;
        public static final int alert_suspicious_network_connection = R.string.alert_suspicious_network_connection;
        public static final int alert_suspicious_root_process = R.string.alert_suspicious_root_process;
        public static final int alert_system_tampering = R.string.alert_system_tampering;
        /**
         * The bare form carries an extra suffix: unknown_sources_enabled.
         */
        public static final int alert_unknown_sources = R.string.alert_unknown_sources;
        public static final int alert_unsecured_wifi_network = R.string.alert_unsecured_wifi_network;
        public static final int alert_usb_debugging_on = R.string.alert_usb_debugging_on;
        public static final int alert_verify_apps_disabled = R.string.alert_verify_apps_disabled;
        public static final int alert_zips_not_running_on_container = R.string.alert_zips_not_running_on_container;
        public static final int alert_zips_tls_downgrade = R.string.alert_zips_tls_downgrade;
        /**
         * Bare names resume here; several of them, such as app_tampering, arp_mitm and arp_scan,
         * have neither an alert_ nor a detail_ entry.
         */
        public static final int always_on_vpn_app_set = R.string.always_on_vpn_app_set;
        public static final int android_compatibility = R.string.android_compatibility;
        public static final int android_integrity = R.string.android_integrity;
        public static final int app_tampering = R.string.app_tampering;
        public static final int arp_mitm = R.string.arp_mitm;
        public static final int arp_scan = R.string.arp_scan;
        public static final int blueborne = R.string.blueborne;
        public static final int captive_portal = R.string.captive_portal;
        public static final int daemon_anomaly = R.string.daemon_anomaly;
        /**
         * dangerzone_connected and dangerzone_nearby have detail_ entries but no alert_ ones.
         */
        public static final int dangerzone_connected = R.string.dangerzone_connected;
        public static final int dangerzone_nearby = R.string.dangerzone_nearby;
        /**
         * Start of the detail_ entries; their stems mostly follow the alert_ ones, with the
         * exceptions noted above and a few detail-only stems below.
         */
        public static final int detail_abnormal_process_activity = R.string.detail_abnormal_process_activity;
        public static final int detail_access_blocked_domain = R.string.detail_access_blocked_domain;
        public static final int detail_access_point_change = R.string.detail_access_point_change;
        public static final int detail_accessibility_app_enabled = R.string.detail_accessibility_app_enabled;
        public static final int detail_adb_verify_disabled = R.string.detail_adb_verify_disabled;
        public static final int detail_always_on_vpn_app_set = R.string.detail_always_on_vpn_app_set;
        public static final int detail_android_compatibility = R.string.detail_android_compatibility;
        public static final int detail_android_integrity = R.string.detail_android_integrity;
        public static final int detail_blueborne = R.string.detail_blueborne;
        public static final int detail_captive_portal = R.string.detail_captive_portal;
        public static final int detail_daemon_anomaly = R.string.detail_daemon_anomaly;
        public static final int detail_dangerzone_connected = R.string.detail_dangerzone_connected;
        public static final int detail_dangerzone_nearby = R.string.detail_dangerzone_nearby;
        public static final int detail_developer_mode_on = R.string.detail_developer_mode_on;
        public static final int detail_device_admin_enabled = R.string.detail_device_admin_enabled;
        public static final int detail_dns_change = R.string.detail_dns_change;
        public static final int detail_encryption_not_enabled = R.string.detail_encryption_not_enabled;
        public static final int detail_eop = R.string.detail_eop;
        /**
         * No bare or alert_ entry has the fake_ssl stem.
         */
        public static final int detail_fake_ssl = R.string.detail_fake_ssl;
        public static final int detail_file_system_changed = R.string.detail_file_system_changed;
        public static final int detail_fingerprint_mismatch = R.string.detail_fingerprint_mismatch;
        public static final int detail_gateway_changed = R.string.detail_gateway_changed;
        public static final int detail_internal_network_access = R.string.detail_internal_network_access;
        public static final int detail_jailbreak = R.string.detail_jailbreak;
        public static final int detail_kernel_anomaly = R.string.detail_kernel_anomaly;
        public static final int detail_malicious_app = R.string.detail_malicious_app;
        public static final int detail_malicious_website = R.string.detail_malicious_website;
        public static final int detail_malicious_website_opened = R.string.detail_malicious_website_opened;
        public static final int detail_mitm = R.string.detail_mitm;
        public static final int detail_network_handoff = R.string.detail_network_handoff;
        public static final int detail_ota_update_disabled = R.string.detail_ota_update_disabled;
        public static final int detail_out_of_compliance_app = R.string.detail_out_of_compliance_app;
        public static final int detail_passcode_not_enabled = R.string.detail_passcode_not_enabled;
        public static final int detail_proxy_change = R.string.detail_proxy_change;
        public static final int detail_rogue_access_point = R.string.detail_rogue_access_point;
        public static final int detail_rogue_access_point_nearby = R.string.detail_rogue_access_point_nearby;
        public static final int detail_selinux_disabled = R.string.detail_selinux_disabled;
        public static final int detail_sideloaded_app = R.string.detail_sideloaded_app;
        public static final int detail_stagefright_vulnerable = R.string.detail_stagefright_vulnerable;
        public static final int detail_suspicious_network_connection = R.string.detail_suspicious_network_connection;
        public static final int detail_suspicious_root_process = R.string.detail_suspicious_root_process;
        public static final int detail_system_tampering = R.string.detail_system_tampering;
        public static final int detail_unknown_sources = R.string.detail_unknown_sources;
        public static final int detail_unsecured_wifi_network = R.string.detail_unsecured_wifi_network;
        public static final int detail_usb_debugging_on = R.string.detail_usb_debugging_on;
        public static final int detail_verify_apps_disabled = R.string.detail_verify_apps_disabled;
        /**
         * No bare wifi_scan or alert_ form of this stem exists.
         */
        public static final int detail_wifi_scan = R.string.detail_wifi_scan;
        public static final int detail_zips_not_running_on_container = R.string.detail_zips_not_running_on_container;
        public static final int detail_zips_tls_downgrade = R.string.detail_zips_tls_downgrade;
        public static final int developer_mode_on = R.string.developer_mode_on;
        public static final int device_admin_enabled = R.string.device_admin_enabled;
        /**
         * device_rooted has no alert_ or detail_ entry with the same stem.
         */
        public static final int device_rooted = R.string.device_rooted;
        public static final int dns_changed = R.string.dns_changed;
        public static final int elevation_of_privileges = R.string.elevation_of_privileges;
        public static final int email_suspected = R.string.email_suspected;
        public static final int encryption_not_enabled = R.string.encryption_not_enabled;
        public static final int file_suspected = R.string.file_suspected;
        public static final int file_system_change = R.string.file_system_change;
        public static final int fingerprint_mismatch = R.string.fingerprint_mismatch;
        public static final int gateway_change = R.string.gateway_change;
        public static final int icmp_redir_mitm = R.string.icmp_redir_mitm;
        public static final int internal_network_access = R.string.internal_network_access;
        public static final int ip_scan = R.string.ip_scan;
        public static final int kernel_anomaly = R.string.kernel_anomaly;
        /**
         * Ten knox_mtd_ entries follow, none with an alert_ or detail_ form.
         */
        public static final int knox_mtd_disable_beam_interface = R.string.knox_mtd_disable_beam_interface;
        public static final int knox_mtd_disable_bluetooth_interface = R.string.knox_mtd_disable_bluetooth_interface;
        public static final int knox_mtd_disable_cellular_interface = R.string.knox_mtd_disable_cellular_interface;
        public static final int knox_mtd_disable_nfc_interface = R.string.knox_mtd_disable_nfc_interface;
        public static final int knox_mtd_disable_wifi_interface = R.string.knox_mtd_disable_wifi_interface;
        public static final int knox_mtd_restrict_bluetooth_sharing = R.string.knox_mtd_restrict_bluetooth_sharing;
        public static final int knox_mtd_restrict_clipboard = R.string.knox_mtd_restrict_clipboard;
        public static final int knox_mtd_restrict_screen_capture = R.string.knox_mtd_restrict_screen_capture;
        public static final int knox_mtd_restrict_sdcard_transfer = R.string.knox_mtd_restrict_sdcard_transfer;
        public static final int knox_mtd_wipe_device_data = R.string.knox_mtd_wipe_device_data;
        public static final int malicious_app = R.string.malicious_app;
        public static final int malicious_website = R.string.malicious_website;
        public static final int malicious_website_opened = R.string.malicious_website_opened;
        public static final int mediaserver_anomaly = R.string.mediaserver_anomaly;
        public static final int network_handoff = R.string.network_handoff;
        /**
         * Two network_sinkhole_ variants, block_all and block_single, with no alert_ or detail_
         * forms.
         */
        public static final int network_sinkhole_block_all = R.string.network_sinkhole_block_all;
        public static final int network_sinkhole_block_single = R.string.network_sinkhole_block_single;
        public static final int network_threat = R.string.network_threat;
        public static final int ota_updates_disabled = R.string.ota_updates_disabled;
        public static final int out_of_compliance_app = R.string.out_of_compliance_app;
        public static final int passcode_not_enabled = R.string.passcode_not_enabled;
        /**
         * The six phishingHtml entries are the only camelCase names here, still in ASCII order:
         * Body, ButtonBack, ButtonContinue, Checkbox, ImgShield, Title.
         */
        public static final int phishingHtmlBody = R.string.phishingHtmlBody;
        public static final int phishingHtmlButtonBack = R.string.phishingHtmlButtonBack;
        public static final int phishingHtmlButtonContinue = R.string.phishingHtmlButtonContinue;
        public static final int phishingHtmlCheckbox = R.string.phishingHtmlCheckbox;
        public static final int phishingHtmlImgShield = R.string.phishingHtmlImgShield;
        public static final int phishingHtmlTitle = R.string.phishingHtmlTitle;
        public static final int proxy_change = R.string.proxy_change;
        public static final int rogue_access_point = R.string.rogue_access_point;
        public static final int rogue_access_point_nearby = R.string.rogue_access_point_nearby;
        public static final int selinux_disabled = R.string.selinux_disabled;
        public static final int sideloaded_app = R.string.sideloaded_app;
        public static final int sms_configuration_changed = R.string.sms_configuration_changed;
        public static final int ssl_mitm = R.string.ssl_mitm;
        public static final int ssl_strip = R.string.ssl_strip;
        public static final int stagefright_exploit = R.string.stagefright_exploit;
        public static final int stagefright_vulnerability = R.string.stagefright_vulnerability;
        public static final int suspicious_network_connection = R.string.suspicious_network_connection;
        public static final int suspicious_profile = R.string.suspicious_profile;
        public static final int suspicious_root_process = R.string.suspicious_root_process;
        public static final int suspicious_sms = R.string.suspicious_sms;
        public static final int system_tampering = R.string.system_tampering;
        public static final int tcp_scan = R.string.tcp_scan;
        /**
         * Like every field here this is a resource id; the text itself has to be read through the
         * app's Resources.
         */
        public static final int tenant_id = R.string.tenant_id;
        public static final int traffic_tampering = R.string.traffic_tampering;
        public static final int udp_scan = R.string.udp_scan;
        public static final int unknown_event = R.string.unknown_event;
        public static final int unknown_sources_enabled = R.string.unknown_sources_enabled;
        public static final int unsecured_wifi_network = R.string.unsecured_wifi_network;
        public static final int untrusted_profile = R.string.untrusted_profile;
        public static final int usb_debugging_on = R.string.usb_debugging_on;
        public static final int verify_apps_disabled = R.string.verify_apps_disabled;
        public static final int vulnerability_mitigation = R.string.vulnerability_mitigation;
        public static final int vulnerable_android_version = R.string.vulnerable_android_version;
        public static final int vulnerable_nonupgradable_android_version = R.string.vulnerable_nonupgradable_android_version;
        /**
         * zips_closed_by_user has no alert_ or detail_ form, unlike the two zips_ entries after
         * it.
         */
        public static final int zips_closed_by_user = R.string.zips_closed_by_user;
        public static final int zips_not_running_on_container = R.string.zips_not_running_on_container;
        public static final int zips_tls_downgrade = R.string.zips_tls_downgrade;
    }

    /**
     * Mirrors R.layout in name, as string mirrors R.string.
     */
    public static final class layout {
        private layout() {
        }

        /**
         * The only layout id this class carries; inflating it needs a context with the app's
         * resources.
         */
        public static final int permissioncheck = R.layout.permissioncheck;
    }
}
