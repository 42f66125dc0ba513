/*
 * Defines the cloud protocol in both directions. zIPSEvent builders carry events to the cloud, one
 * kind of event per field number, while zIPSCommand.parseFrom and the threat messages decode what
 * arrives. Each message class wraps a map from field number to values. Getters read a field by
 * number as a string, varint, real, enumeration or embedded message, and builders write with set
 * or, for list fields, add. The enums implement EnumLite so they can be stored as field values,
 * and most take their number from the ordinal, which makes declaration order part of the wire
 * format.
 */
package com.prinevia.zips.zcloud;

import com.google.protobuf.Internal;
import com.prinevia.PrineviaProto.Message;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The zips cloud protocol: the events sent to the cloud and the threats and commands it reports,
 * encoded as PrineviaProto.Message describes.
 */
public final class ZipsZcloud {

    private ZipsZcloud() {
    }

    /**
     * The numbers are ordinals from 0 to 20. They name events but are not the zIPSEvent field
     * numbers, which each setter fixes itself: EVENT_THREAT_DETECTED is 0 and uses field 1, while
     * EVENT_GOOGLE_PLAY_PROTECT_ENABLED is 15 and uses field 17.
     */
    public enum zips_event_names implements Internal.EnumLite {
        EVENT_THREAT_DETECTED,
        EVENT_THREAT_MITIGATED,
        EVENT_SUBSCRIPTION_ENDED,
        EVENT_OUT_OF_COMPLIANCE_APP_MITIGATED,
        EVENT_SIDELOADED_APP_MITIGATED,
        EVENT_MALICIOUS_APP_MITIGATED,
        EVENT_NETWORK_CHANGED,
        EVENT_UNKNOWN_SOURCES_MITIGATED,
        EVENT_ANDROID_COMPATIBILITY_TESTING_MITIGATED,
        EVENT_ANDROID_BASIC_INTEGRITY_MITIGATED,
        EVENT_USB_DEBUGGING_MITIGATED,
        EVENT_PASSCODE_MITIGATED,
        EVENT_DEVELOPER_OPTIONS_MITIGATED,
        EVENT_SELINUX_DISABLED_MITIGATED,
        EVENT_ENCRYPTION_MITIGATED,
        EVENT_GOOGLE_PLAY_PROTECT_ENABLED,
        EVENT_ADB_VERIFICATION_ENABLED,
        EVENT_OTA_UPDATES_ENABLED,
        EVENT_NON_UPGRADEABLE_OS_VERSION_MITIGATED,
        EVENT_BLUEBORNE_MITIGATED,
        EVENT_VULNERABLE_OS_MITIGATED;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    public enum zips_command_names implements Internal.EnumLite {
        ;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    /**
     * The numbers are the codes of api.v1.ThreatType, which reads them back with getThreatType.
     */
    public enum threat_type implements Internal.EnumLite {
        /**
         * Each number is written out instead of taken from the ordinal, so a constant keeps its
         * wire number if the list is reordered. Today every number also equals its ordinal,
         * running from 0 to 100 with no gaps.
         */
        TCP_SCAN(0), UDP_SCAN(1), IP_SCAN(2), ARP_SCAN(3), ARP_MITM(4), SYN_SCAN(5), EMAIL_SUSPECTED(6),
        FILE_SUSPECTED(7), UNKNOWN(8), MALICIOUS_WEBSITE(9), ABNORMAL_PROCESS_ACTIVITY(10), ICMP_REDIR_MITM(11),
        RUNNING_AS_ROOT(12), APK_SUSPECTED(13), SSL_STRIP(14), PROXY_CHANGE(15), GATEWAY_CHANGE(16),
        DNS_CHANGE(17), TCP_SCAN6(18), UDP_SCAN6(19), IP_SCAN6(20), ACCESS_POINT_CHANGE(21), SUSPICIOUS_SMS(22),
        FILES_SYSTEM_CHANGED(23), UNTRUSTED_PROFILE(24), UNKNOWN_SOURCES_ON(25),
        SUSPICIOUS_CELLULAR_TOWER_CHANGE(26), TRAFFIC_TAMPERING(27), BENEVOLENT_PENTESTING_APP(28),
        SMS_CONFIG_CHANGED(29), ROGUE_CELLULAR_TOWER_MITM(30), APPLICATION_CLOSED_BY_USER(31),
        STAGEFRIGHT_ANOMALY(32), MEDIASERVER_ANOMALY(33), STAGEFRIGHT_EXPLOIT(34), SSL_MITM(35),
        NETWORK_HANDOFF(36), SYSTEM_TAMPERING(37), ROGUE_ACCESS_POINT(38), DEVICE_ROOTED(39),
        STAGEFRIGHT_VULNERABLE(40), VULNERABILITY_MITIGATION(41), SUSPICIOUS_IPA(42), DAEMON_ANOMALY(43),
        USB_DEBUGGING_ON(44), SUSPICIOUS_PROFILE(45), UNCLASSIFIED_CERTIFICATE(46), DEVELOPER_OPTIONS_ON(47),
        INTERNAL_NETWORK_ACCESS(48), ENCRYPTION_NOT_ENABLED(49), PASSCODE_NOT_ENABLED(50),
        ANDROID_NOT_UPDATED(51), IOS_NOT_UPDATED(52), WINDOWS_NOT_UPDATED(53), KERNEL_ANOMALY(54),
        TEST_THREAT_ROGUE_SSL(55), TEST_THREAT_ROGUE_NETWORK(56), TEST_THREAT_DEVICE_COMPROMISED(57),
        TEST_THREAT_MALICIOUS_APP(58), DYNAMIC_LIBRARY_INJECTION(59), COGITO_APK_DETECTION(60),
        SELINUX_DISABLED(61), SUSPICIOUS_ROOT_PROCESS(62), SUSPICIOUS_NETWORK_CONNECTION(63),
        FINGERPRINT_MISMATCH(64), ROGUE_ACCESS_POINT_NEARBY(65), UNSECURED_WIFI_NETWORK(66),
        CAPTIVE_PORTAL(67), TRACEROUTE_MITM(68), BLUEBORNE_VULNERABLE(69), ANDROID_COMPATIBILITY_TESTING(70),
        ANDROID_BASIC_INTEGRITY(71), MALICIOUS_WEBSITE_OPENED(72), ACCESSED_BLOCKED_DOMAIN(73),
        DEVICE_SERVICE_COMPROMISED(74), APP_TAMPERING(75), SIDELOADED_APP(76), TLS_DOWNGRADE(77),
        ZIPS_NOT_RUNNING_ON_CONTAINER(78), DANGERZONE_CONNECTED(79), DANGERZONE_NEARBY(80),
        DYNAMIC_CODE_LOADING(81), SILENT_APP_INSTALLATION(82), SUSPICIOUS_FILE(83),
        GOOGLE_PLAY_PROTECT_DISABLED(84), ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED(85),
        OVER_THE_AIR_UPDATES_DISABLED(86), ALWAYS_ON_VPN_APP_SET(87), VULNERABLE_NON_UPGRADEABLE_IOS_VERSION(88),
        VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION(89), DYNAMIC_CODE_LOADING_NATIVE(90),
        DYNAMIC_CODE_LOADING_JAVA(91), FILE_TYPE_MISMATCH(92), OUT_OF_COMPLIANCE_APP(93), WIFI_SYNC_ENABLED(94),
        DEVICE_ADMIN_ENABLED_APP(95), ACCESSIBILITY_ENABLED_APP(96), LOCAL_VPN_DISABLED_BY_USER(97),
        /**
         * DORMANT has the highest number, 100; a new constant needs its own explicit number,
         * because getNumber never falls back to the ordinal.
         */
        DYNAMIC_THREAT(98), SUSPICIOUS_ANDROID_SERVICE(99), DORMANT(100);

        private final int number;

        threat_type(int number) {
            this.number = number;
        }

        @Override
        public int getNumber() {
            return number;
        }

        /**
         * Overloads the implicit valueOf(String); this version looks a wire number up among
         * values() through Message.forNumber.
         */
        public static threat_type valueOf(int number) {
            return Message.forNumber(values(), number);
        }
    }

    /**
     * Ordinals 0 and 1 are the numbers ThreatResponse.fromProto accepts, so ALERT_USER must stay
     * first and KNOX_DATA_LOSS_PREVENTION second in both enums.
     */
    public enum response_type implements Internal.EnumLite {
        ALERT_USER, KNOX_DATA_LOSS_PREVENTION;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    /**
     * The ordinals here are the numbers OutOfComplianceCharacteristic.fromValue matches, so both
     * enums must declare their constants in the same order.
     */
    public enum out_of_compliance_characteristics implements Internal.EnumLite {
        ;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    /**
     * The outgoing envelope: each setter puts one kind of event in its own field, from 1 to 19,
     * and getThreatDetected reads field 1.
     */
    public static final class zIPSEvent extends Message {
        private zIPSEvent(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public zEventThreatDetected getThreatDetected() {
            // Each call re-reads the bytes of field 1, so two calls return two separate objects.
            return new zEventThreatDetected(read(message(1)));
        }

        public static final class Builder extends Message.Builder {
            /**
             * Takes a built threat; setThreatMitigated below takes a builder instead, and all the
             * other setters take built messages.
             */
            public Builder setThreatDetected(zEventThreatDetected value) {
                set(1, value.toByteArray());
                return this;
            }

            /**
             * The builder is built and serialized at call time, so later changes to it do not
             * reach this event.
             */
            public Builder setThreatMitigated(zEventThreatMitigated.Builder value) {
                set(2, value.build().toByteArray());
                return this;
            }

            /**
             * zEventSubscriptionEnded comes from EmptyBuilder, so newBuilder().build() is the
             * whole call chain for this field.
             */
            public Builder setSubscriptionEnded(zEventSubscriptionEnded value) {
                set(3, value.toByteArray());
                return this;
            }

            public Builder setOutOfComplianceAppMitigated(zEventOutOfComplianceAppMitigated value) {
                set(4, value.toByteArray());
                return this;
            }

            public Builder setSideloadedAppMitigated(zEventSideloadedAppMitigated value) {
                set(5, value.toByteArray());
                return this;
            }

            public Builder setMaliciousAppMitigated(zEventMaliciousAppMitigated value) {
                set(6, value.toByteArray());
                return this;
            }

            public Builder setNetworkChanged(zEventNetworkChanged value) {
                set(7, value.toByteArray());
                return this;
            }

            public Builder setUnknownSourcesMitigated(zEventUnknownSourceMitigated value) {
                set(8, value.toByteArray());
                return this;
            }

            /**
             * Fields 9 and 10 hold the compatibility-testing and basic-integrity events, whose
             * zips_event_names ordinals are 8 and 9.
             */
            public Builder setAndroidCtsMitigated(zEventAndroidCompatibilityTestingMitigated value) {
                set(9, value.toByteArray());
                return this;
            }

            public Builder setAndroidIntegrityMitigated(zEventAndroidBasicIntegrityMitigated value) {
                set(10, value.toByteArray());
                return this;
            }

            public Builder setUsbDebuggingMitigated(zEventUsbDebuggingMitigated value) {
                set(11, value.toByteArray());
                return this;
            }

            /**
             * From here on, field numbers and event ordinals differ in other ways: developer
             * options is event 12 and field 12, SELinux is 13 and 13, but non-upgradeable OS is
             * event 18 and field 14.
             */
            public Builder setDeveloperOptionsMitigated(zEventDeveloperOptionsMitigated value) {
                set(12, value.toByteArray());
                return this;
            }

            public Builder setSelinuxDisabledMitigated(zEventSELinuxDisabledMitigated value) {
                set(13, value.toByteArray());
                return this;
            }

            public Builder setNonUpgradeableOsMitigated(zEventNonUpgradeableOSMitigated value) {
                set(14, value.toByteArray());
                return this;
            }

            public Builder setBlueborneMitigated(zEventBlueborneMitigated value) {
                set(15, value.toByteArray());
                return this;
            }

            public Builder setVulnerableOsMitigated(zEventVulnerableOSMitigated value) {
                set(16, value.toByteArray());
                return this;
            }

            /**
             * Google Play, ADB verification and OTA updates use fields 17 to 19, although their
             * events, 15 to 17, come before the OS-version events in zips_event_names.
             */
            public Builder setGooglePlayEnabled(zEventGooglePlayEnabled value) {
                set(17, value.toByteArray());
                return this;
            }

            public Builder setAdbVerificationEnabled(zEventAdbVerificationEnabled value) {
                set(18, value.toByteArray());
                return this;
            }

            public Builder setOtaUpdatedEnabled(zEventOtaUpdatesEnabled value) {
                set(19, value.toByteArray());
                return this;
            }

            public zIPSEvent build() {
                return new zIPSEvent(copy());
            }
        }
    }

    /**
     * The incoming direction: it is created only by parseFrom from received bytes, since the
     * constructor is private and no builder is declared.
     */
    public static final class zIPSCommand extends Message {
        private zIPSCommand(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static zIPSCommand parseFrom(byte[] bytes) {
            return new zIPSCommand(read(bytes));
        }
    }

    /**
     * A detected threat, either parsed from bytes or built with newBuilder. Fields 1 to 6 have no
     * has method, while fields 7 to 20 are optional and come in has/get pairs, so an absent field
     * can be told apart from a default value.
     */
    public static final class zEventThreatDetected extends Message {
        private zEventThreatDetected(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        /**
         * ZipsInternal.zEventReportAttack turns its field 1 into this type through this method.
         */
        public static zEventThreatDetected parseFrom(byte[] bytes) {
            return new zEventThreatDetected(read(bytes));
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Uses field 1, the same number zEventThreatMitigated.Builder.setThreatUuid writes, so the
         * id read here can be written back unchanged in a mitigation event.
         */
        public String getThreatUuid() {
            return string(1);
        }

        public threat_type getType() {
            // Field 2, which Builder.setType below and zEventThreatMitigated.Builder.setType both
            // write.
            return enumeration(2, threat_type.values());
        }

        public boolean getSubsequentThreat() {
            // A varint of 0 reads as false, and any other value as true.
            return varint(3) != 0;
        }

        public String getForensicsOsVersion() {
            return string(4);
        }

        public List<response_type> getResponsesList() {
            // List field 5: each entry is a response_type whose number ThreatResponse.fromProto
            // turns into the API constant.
            return enumerations(5, response_type.values());
        }

        public List<cogito_family_score> getCogitoFamilyScoresList() {
            // List field 6: messages wraps each embedded entry through cogito_family_score's
            // private map constructor, passed here as cogito_family_score::new.
            return messages(6, cogito_family_score::new);
        }

        public boolean hasOutOfComplianceApp() {
            return has(7);
        }

        public zOutOfComplianceApp getOutOfComplianceApp() {
            // Re-reads field 7 on every call without testing presence, so check
            // hasOutOfComplianceApp first.
            return new zOutOfComplianceApp(read(message(7)));
        }

        public boolean hasAppPackageName() {
            return has(8);
        }

        public String getAppPackageName() {
            // Field 8 is separate from the sideloaded package in field 11, so a threat can carry
            // either one or both.
            return string(8);
        }

        public boolean hasSideloadedAppDeveloper() {
            return has(9);
        }

        public String getSideloadedAppDeveloper() {
            // Fields 9 to 11 hold developer, name and package in that order, the same order
            // zEventSideloadedAppMitigated uses at fields 1 to 3.
            return string(9);
        }

        public boolean hasSideloadedAppName() {
            return has(10);
        }

        public String getSideloadedAppName() {
            return string(10);
        }

        public boolean hasSideloadedAppPackage() {
            return has(11);
        }

        public String getSideloadedAppPackage() {
            return string(11);
        }

        public boolean hasHostAttack() {
            return has(12);
        }

        public zHostAttack getHostAttack() {
            // Field 12 decodes to zHostAttack, the only embedded message that Builder below can
            // also write.
            return new zHostAttack(read(message(12)));
        }

        public boolean hasDynamicForensicJson() {
            return has(13);
        }

        public String getDynamicForensicJson() {
            // Field 13 is returned as a string, as is, without being parsed.
            return string(13);
        }

        public boolean hasFileSystemChange() {
            return has(14);
        }

        public zFileSystemChange getFileSystemChange() {
            // Field 14 embeds a zFileSystemChange that carries the changed path.
            return new zFileSystemChange(read(message(14)));
        }

        public boolean hasSuspiciousProfile() {
            return has(15);
        }

        public zSuspiciousProfile getSuspiciousProfile() {
            return new zSuspiciousProfile(read(message(15)));
        }

        public boolean hasDangerzoneNearbyWifi() {
            return has(16);
        }

        public String getDangerzoneNearbyWifi() {
            // Field 16 is a plain string, not an embedded message.
            return string(16);
        }

        public boolean hasNetworkThreat() {
            return has(17);
        }

        public zNetworkAttack getNetworkThreat() {
            // Field 17 decodes to zNetworkAttack, which holds address, interface and gateway
            // strings.
            return new zNetworkAttack(read(message(17)));
        }

        public boolean hasProxyConf() {
            return has(18);
        }

        public zProxyConf getProxyConf() {
            // Field 18 holds the addresses before and after the proxy change, as a zProxyConf.
            return new zProxyConf(read(message(18)));
        }

        public boolean hasTamperedUrl() {
            return has(19);
        }

        public String getTamperedUrl() {
            // Fields 19 and 20 are plain strings: the tampered URL and the blocked domain.
            return string(19);
        }

        public boolean hasBlockedDomain() {
            return has(20);
        }

        public String getBlockedDomain() {
            return string(20);
        }

        /**
         * Only type (field 2) and host attack (field 12) can be written, so the uuid, responses
         * and every other field stay unset on a threat built here.
         */
        public static final class Builder extends Message.Builder {
            public Builder setType(threat_type value) {
                set(2, value);
                return this;
            }

            /**
             * Stores the built zHostAttack's bytes as field 12, the field getHostAttack reads
             * back.
             */
            public Builder setHostAttack(zHostAttack value) {
                set(12, value.toByteArray());
                return this;
            }

            public zEventThreatDetected build() {
                return new zEventThreatDetected(copy());
            }
        }

        /**
         * Details of a threat on the device itself: eight optional fields, each with a has/get
         * pair.
         */
        public static final class zHostAttack extends Message {
            private zHostAttack(Map<Integer, List<Object>> fields) {
                super(fields);
            }

            /**
             * Code can create a zHostAttack only through this builder, because the constructor is
             * private; a received one arrives through getHostAttack. The builder can set only
             * field 7, the suspected URL.
             */
            public static Builder newBuilder() {
                return new Builder();
            }

            public boolean hasApplication() {
                return has(1);
            }

            public String getApplication() {
                return string(1);
            }

            public boolean hasFilename() {
                return has(2);
            }

            public String getFilename() {
                return string(2);
            }

            public boolean hasMalwareThreatName() {
                return has(3);
            }

            public String getMalwareThreatName() {
                return string(3);
            }

            public boolean hasFileHash() {
                return has(4);
            }

            public String getFileHash() {
                return string(4);
            }

            public boolean hasProcess() {
                return has(5);
            }

            public String getProcess() {
                return string(5);
            }

            public boolean hasMalwareDetectionSource() {
                return has(6);
            }

            public String getMalwareDetectionSource() {
                return string(6);
            }

            public boolean hasSuspectedUrl() {
                return has(7);
            }

            public String getSuspectedUrl() {
                return string(7);
            }

            public boolean hasDetectedLocally() {
                return has(8);
            }

            public boolean getDetectedLocally() {
                // Field 8 is a varint read as a boolean, nonzero meaning true; hasDetectedLocally
                // tells false apart from absent.
                return varint(8) != 0;
            }

            public static final class Builder extends Message.Builder {
                public Builder setSuspectedUrl(String value) {
                    set(7, value);
                    return this;
                }

                public zHostAttack build() {
                    return new zHostAttack(copy());
                }
            }
        }

        /**
         * Created only through zEventThreatDetected.getNetworkThreat. It holds five optional
         * strings: an IP and a MAC in fields 1 and 2, the interface in 3, and the gateway's IP and
         * MAC in 4 and 5.
         */
        public static final class zNetworkAttack extends Message {
            private zNetworkAttack(Map<Integer, List<Object>> fields) {
                super(fields);
            }

            public boolean hasAttackerIp() {
                return has(1);
            }

            public String getAttackerIp() {
                return string(1);
            }

            public boolean hasAttackerMac() {
                return has(2);
            }

            public String getAttackerMac() {
                return string(2);
            }

            public boolean hasInterface() {
                return has(3);
            }

            public String getInterface() {
                return string(3);
            }

            public boolean hasGwIp() {
                return has(4);
            }

            public String getGwIp() {
                return string(4);
            }

            public boolean hasGwMac() {
                return has(5);
            }

            public String getGwMac() {
                return string(5);
            }
        }

        /**
         * One entry of list field 6: a family name in field 1 and a score in field 2.
         */
        public static final class cogito_family_score extends Message {
            private cogito_family_score(Map<Integer, List<Object>> fields) {
                super(fields);
            }

            public String getFamily() {
                return string(1);
            }

            /**
             * real reads field 2 as a double, so the score keeps its fraction.
             */
            public double getScore() {
                return real(2);
            }
        }

        /**
         * Carries one string in field 1, the full path; check hasFileSystemChange on the parent
         * before reading it.
         */
        public static final class zFileSystemChange extends Message {
            private zFileSystemChange(Map<Integer, List<Object>> fields) {
                super(fields);
            }

            public String getFullPath() {
                return string(1);
            }
        }

        /**
         * Carries one string in field 1, the profile name; it has no has method, so check
         * hasSuspiciousProfile on the parent.
         */
        public static final class zSuspiciousProfile extends Message {
            private zSuspiciousProfile(Map<Integer, List<Object>> fields) {
                super(fields);
            }

            public String getProfileName() {
                return string(1);
            }
        }

        /**
         * Fields 1 and 2 each have their own has method, so one address can be present without the
         * other.
         */
        public static final class zProxyConf extends Message {
            private zProxyConf(Map<Integer, List<Object>> fields) {
                super(fields);
            }

            public boolean hasIpBefore() {
                return has(1);
            }

            public String getIpBefore() {
                return string(1);
            }

            public boolean hasIpAfter() {
                return has(2);
            }

            public String getIpAfter() {
                return string(2);
            }
        }
    }

    /**
     * Embedded in field 7 of zEventThreatDetected: package, version and file hash in fields 1 to
     * 3, then a list of policy_characteristics in field 4.
     */
    public static final class zOutOfComplianceApp extends Message {
        private zOutOfComplianceApp(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public String getPackage() {
            return string(1);
        }

        public String getVersion() {
            return string(2);
        }

        public String getFilehash() {
            return string(3);
        }

        public List<policy_characteristics> getPolicyDetailsList() {
            return messages(4, policy_characteristics::new);
        }

        public static final class policy_characteristics extends Message {
            private policy_characteristics(Map<Integer, List<Object>> fields) {
                super(fields);
            }

            public String getPolicyName() {
                return string(1);
            }

            /**
             * List field 2: each number becomes an out_of_compliance_characteristics constant,
             * which OutOfComplianceCharacteristic.fromValue then maps by ordinal.
             */
            public List<out_of_compliance_characteristics> getCharacteristicsList() {
                return enumerations(2, out_of_compliance_characteristics.values());
            }
        }
    }

    /**
     * Reports a threat as mitigated, reusing zEventThreatDetected's field numbers 1 and 2 for id
     * and type, and adds key/value parameters in list field 3.
     */
    public static final class zEventThreatMitigated extends Message {
        private zEventThreatMitigated(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message.Builder {
            public Builder setThreatUuid(String value) {
                set(1, value);
                return this;
            }

            public Builder setType(threat_type value) {
                set(2, value);
                return this;
            }

            public Builder addParams(MitigationParameter value) {
                // Uses add, the list form, so each call adds one more parameter entry to field 3.
                add(3, value.toByteArray());
                return this;
            }

            public zEventThreatMitigated build() {
                return new zEventThreatMitigated(copy());
            }
        }

        /**
         * A pair of strings, key in field 1 and value in field 2, embedded as bytes by addParams.
         */
        public static final class MitigationParameter extends Message {
            private MitigationParameter(Map<Integer, List<Object>> fields) {
                super(fields);
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder extends Message.Builder {
                public Builder setKey(String value) {
                    set(1, value);
                    return this;
                }

                public Builder setValue(String value) {
                    set(2, value);
                    return this;
                }

                public MitigationParameter build() {
                    return new MitigationParameter(copy());
                }
            }
        }
    }

    /**
     * Carries the same package, version and hash as zOutOfComplianceApp, but under different
     * numbers: package 1, reason 2, version 3, hash 4. Values cannot be copied across by field
     * number.
     */
    public static final class zEventOutOfComplianceAppMitigated extends Message {
        private zEventOutOfComplianceAppMitigated(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * The ordinals are the wire numbers, REMOVED 0 and NOT_OUT_OF_COMPLIANCE 1; this enum is a
         * different type from zEventMaliciousAppMitigated.MitigationReason despite the shared
         * name.
         */
        public enum MitigationReason implements Internal.EnumLite {
            REMOVED, NOT_OUT_OF_COMPLIANCE;

            @Override
            public int getNumber() {
                return ordinal();
            }
        }

        public static final class Builder extends Message.Builder {
            public Builder setPackageName(String value) {
                set(1, value);
                return this;
            }

            public Builder setMitigationReason(MitigationReason value) {
                set(2, value);
                return this;
            }

            public Builder setVersion(String value) {
                set(3, value);
                return this;
            }

            public Builder setFilehash(String value) {
                set(4, value);
                return this;
            }

            public zEventOutOfComplianceAppMitigated build() {
                return new zEventOutOfComplianceAppMitigated(copy());
            }
        }
    }

    public static final class zEventMaliciousAppMitigated extends Message {
        private zEventMaliciousAppMitigated(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Its own reasons are REMOVED 0, NOT_MALICIOUS 1 and DELETED 2; REMOVED is 0 in both
         * MitigationReason enums, but the two types are not interchangeable.
         */
        public enum MitigationReason implements Internal.EnumLite {
            REMOVED, NOT_MALICIOUS, DELETED;

            @Override
            public int getNumber() {
                return ordinal();
            }
        }

        public static final class Builder extends Message.Builder {
            public Builder setPackageName(String value) {
                set(1, value);
                return this;
            }

            public Builder setMitigationReason(MitigationReason value) {
                set(2, value);
                return this;
            }

            public zEventMaliciousAppMitigated build() {
                return new zEventMaliciousAppMitigated(copy());
            }
        }
    }

    /**
     * Three strings in fields 1 to 3, the same three values zEventThreatDetected carries in fields
     * 9 to 11.
     */
    public static final class zEventSideloadedAppMitigated extends Message {
        private zEventSideloadedAppMitigated(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message.Builder {
            public Builder setSideloadedAppDeveloper(String value) {
                set(1, value);
                return this;
            }

            public Builder setSideloadedAppName(String value) {
                set(2, value);
                return this;
            }

            public Builder setSideloadedAppPackage(String value) {
                set(3, value);
                return this;
            }

            public zEventSideloadedAppMitigated build() {
                return new zEventSideloadedAppMitigated(copy());
            }
        }
    }

    /**
     * The current network goes in fields 1 and 2 and the previous one in 3 and 4, with the BSSID
     * before the SSID in each pair.
     */
    public static final class zEventNetworkChanged extends Message {
        private zEventNetworkChanged(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message.Builder {
            public Builder setBssid(String value) {
                set(1, value);
                return this;
            }

            public Builder setSsid(String value) {
                set(2, value);
                return this;
            }

            public Builder setLastBssid(String value) {
                set(3, value);
                return this;
            }

            public Builder setLastSsid(String value) {
                set(4, value);
                return this;
            }

            public zEventNetworkChanged build() {
                return new zEventNetworkChanged(copy());
            }
        }
    }

    /**
     * A settings snapshot of four enums, an int interval and a BSSID list; ZipsInternal's
     * zCommandContentProviderSettings.Builder.setLocalSettings embeds it.
     */
    public static final class zEventSendApplicationSettings extends Message {
        private zEventSendApplicationSettings(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Each enum here numbers its constants by ordinal and offers valueOf(int) to turn a stored
         * number back through Message.forNumber; for example, engine_state's number 1 belongs to
         * RUNNING.
         */
        public enum engine_state implements Internal.EnumLite {
            STOPPED, RUNNING;

            @Override
            public int getNumber() {
                return ordinal();
            }

            public static engine_state valueOf(int number) {
                return Message.forNumber(values(), number);
            }
        }

        public enum engine_modification_source implements Internal.EnumLite {
            CONSOLE, DEVICE;

            @Override
            public int getNumber() {
                return ordinal();
            }

            public static engine_modification_source valueOf(int number) {
                return Message.forNumber(values(), number);
            }
        }

        public enum event_detail implements Internal.EnumLite {
            MINIMAL, FULL;

            @Override
            public int getNumber() {
                return ordinal();
            }

            public static event_detail valueOf(int number) {
                return Message.forNumber(values(), number);
            }
        }

        /**
         * Same order as api.v1 ThreatSeverity, HIDDEN 0, IMPORTANT 1, CRITICAL 2; both field 4 and
         * field 5 use it.
         */
        public enum event_severity implements Internal.EnumLite {
            HIDDEN, IMPORTANT, CRITICAL;

            @Override
            public int getNumber() {
                return ordinal();
            }

            public static event_severity valueOf(int number) {
                return Message.forNumber(values(), number);
            }
        }

        public static final class Builder extends Message.Builder {
            /**
             * Field order is state 1, source 2, detail 3, local severity 4, remote severity 5,
             * interval 6 and whitelist 7. ZConfigs lists local severity before detail, so pair the
             * two by name.
             */
            public Builder setDetectionState(engine_state value) {
                set(1, value);
                return this;
            }

            public Builder setDetectionSource(engine_modification_source value) {
                set(2, value);
                return this;
            }

            public Builder setLocalEventDetail(event_detail value) {
                set(3, value);
                return this;
            }

            public Builder setLocalEventSeverity(event_severity value) {
                set(4, value);
                return this;
            }

            public Builder setRemoteEventSeverity(event_severity value) {
                set(5, value);
                return this;
            }

            public Builder setPollingInterval(int value) {
                set(6, value);
                return this;
            }

            public Builder addBssidWhitelist(String value) {
                // List field 7 is written with add rather than set, one BSSID per call.
                add(7, value);
                return this;
            }

            public zEventSendApplicationSettings build() {
                return new zEventSendApplicationSettings(copy());
            }
        }
    }

    /**
     * A command with per-interface toggles in list field 1 and five booleans in fields 2 to 6;
     * each boolean reads a varint, with nonzero meaning true.
     */
    public static final class zCommandAdvDetectionAndDataLossPrevention extends Message {
        private zCommandAdvDetectionAndDataLossPrevention(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public List<ToggleInterface> getToggleInterfacesList() {
            return messages(1, ToggleInterface::new);
        }

        public boolean getRestrictBluetooth() {
            return varint(2) != 0;
        }

        public boolean getRestrictClipboard() {
            return varint(3) != 0;
        }

        public boolean getRestrictSdCard() {
            return varint(4) != 0;
        }

        public boolean getRestrictScreenCapture() {
            return varint(5) != 0;
        }

        public boolean getWipeData() {
            return varint(6) != 0;
        }

        /**
         * One toggle: the interface in field 1 and whether to restrict it in field 2.
         */
        public static final class ToggleInterface extends Message {
            private ToggleInterface(Map<Integer, List<Object>> fields) {
                super(fields);
            }

            public Iface getIface() {
                // enumeration maps field 1's number onto Iface, whose ordinals run from WIFI 0 to
                // BEAM 4.
                return enumeration(1, Iface.values());
            }

            public boolean getRestrict() {
                return varint(2) != 0;
            }

            public enum Iface implements Internal.EnumLite {
                WIFI, NFC, BLUETOOTH, CELLULAR, BEAM;

                @Override
                public int getNumber() {
                    return ordinal();
                }
            }
        }
    }

    /**
     * The builder of a message that carries no fields.
     */
    public interface EmptyBuilder<T> {
        /**
         * Lets newBuilder return a constructor reference, so empty events keep the
         * newBuilder().build() shape of the other messages; each build() returns a new instance.
         */
        T build();
    }

    /**
     * Written to zIPSEvent field 3 by setSubscriptionEnded; the matching name,
     * EVENT_SUBSCRIPTION_ENDED, is number 2.
     */
    public static final class zEventSubscriptionEnded extends Message {
        private zEventSubscriptionEnded() {
            // An empty field map, since this message has nothing to set.
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventSubscriptionEnded> newBuilder() {
            return zEventSubscriptionEnded::new;
        }
    }

    /**
     * Written to zIPSEvent field 8; EVENT_UNKNOWN_SOURCES_MITIGATED is number 7.
     */
    public static final class zEventUnknownSourceMitigated extends Message {
        private zEventUnknownSourceMitigated() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventUnknownSourceMitigated> newBuilder() {
            return zEventUnknownSourceMitigated::new;
        }
    }

    /**
     * Written to zIPSEvent field 9 by setAndroidCtsMitigated;
     * EVENT_ANDROID_COMPATIBILITY_TESTING_MITIGATED is number 8.
     */
    public static final class zEventAndroidCompatibilityTestingMitigated extends Message {
        private zEventAndroidCompatibilityTestingMitigated() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventAndroidCompatibilityTestingMitigated> newBuilder() {
            return zEventAndroidCompatibilityTestingMitigated::new;
        }
    }

    /**
     * Written to zIPSEvent field 10 by setAndroidIntegrityMitigated;
     * EVENT_ANDROID_BASIC_INTEGRITY_MITIGATED is number 9.
     */
    public static final class zEventAndroidBasicIntegrityMitigated extends Message {
        private zEventAndroidBasicIntegrityMitigated() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventAndroidBasicIntegrityMitigated> newBuilder() {
            return zEventAndroidBasicIntegrityMitigated::new;
        }
    }

    /**
     * Written to zIPSEvent field 11; EVENT_USB_DEBUGGING_MITIGATED is number 10.
     */
    public static final class zEventUsbDebuggingMitigated extends Message {
        private zEventUsbDebuggingMitigated() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventUsbDebuggingMitigated> newBuilder() {
            return zEventUsbDebuggingMitigated::new;
        }
    }

    /**
     * Written to zIPSEvent field 12; EVENT_DEVELOPER_OPTIONS_MITIGATED is also number 12.
     */
    public static final class zEventDeveloperOptionsMitigated extends Message {
        private zEventDeveloperOptionsMitigated() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventDeveloperOptionsMitigated> newBuilder() {
            return zEventDeveloperOptionsMitigated::new;
        }
    }

    /**
     * Written to zIPSEvent field 13; EVENT_SELINUX_DISABLED_MITIGATED is also number 13.
     */
    public static final class zEventSELinuxDisabledMitigated extends Message {
        private zEventSELinuxDisabledMitigated() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventSELinuxDisabledMitigated> newBuilder() {
            return zEventSELinuxDisabledMitigated::new;
        }
    }

    /**
     * Written to zIPSEvent field 17 by setGooglePlayEnabled; EVENT_GOOGLE_PLAY_PROTECT_ENABLED is
     * number 15.
     */
    public static final class zEventGooglePlayEnabled extends Message {
        private zEventGooglePlayEnabled() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventGooglePlayEnabled> newBuilder() {
            return zEventGooglePlayEnabled::new;
        }
    }

    /**
     * Written to zIPSEvent field 18; EVENT_ADB_VERIFICATION_ENABLED is number 16.
     */
    public static final class zEventAdbVerificationEnabled extends Message {
        private zEventAdbVerificationEnabled() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventAdbVerificationEnabled> newBuilder() {
            return zEventAdbVerificationEnabled::new;
        }
    }

    /**
     * Written to zIPSEvent field 19 by setOtaUpdatedEnabled; EVENT_OTA_UPDATES_ENABLED is number
     * 17.
     */
    public static final class zEventOtaUpdatesEnabled extends Message {
        private zEventOtaUpdatesEnabled() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventOtaUpdatesEnabled> newBuilder() {
            return zEventOtaUpdatesEnabled::new;
        }
    }

    /**
     * Written to zIPSEvent field 14 by setNonUpgradeableOsMitigated;
     * EVENT_NON_UPGRADEABLE_OS_VERSION_MITIGATED is number 18.
     */
    public static final class zEventNonUpgradeableOSMitigated extends Message {
        private zEventNonUpgradeableOSMitigated() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventNonUpgradeableOSMitigated> newBuilder() {
            return zEventNonUpgradeableOSMitigated::new;
        }
    }

    /**
     * Written to zIPSEvent field 15; EVENT_BLUEBORNE_MITIGATED is number 19.
     */
    public static final class zEventBlueborneMitigated extends Message {
        private zEventBlueborneMitigated() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventBlueborneMitigated> newBuilder() {
            return zEventBlueborneMitigated::new;
        }
    }

    /**
     * Written to zIPSEvent field 16 by setVulnerableOsMitigated; EVENT_VULNERABLE_OS_MITIGATED is
     * number 20, the last event.
     */
    public static final class zEventVulnerableOSMitigated extends Message {
        private zEventVulnerableOSMitigated() {
            super(Collections.emptyMap());
        }

        public static EmptyBuilder<zEventVulnerableOSMitigated> newBuilder() {
            return zEventVulnerableOSMitigated::new;
        }
    }
}
