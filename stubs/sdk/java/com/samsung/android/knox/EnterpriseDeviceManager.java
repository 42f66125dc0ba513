/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.EnterpriseDeviceManager (the
 * SDK is not on Maven Central), written from the calls in com.prinevia. It answers as a device
 * without Knox: the API level cannot be read, and every policy operation throws
 * SecurityException.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {

    /**
     * Throws here, unlike Knox, where this static call returns the device's Knox API level as an
     * int.
     */
    public static int getAPILevel() {
        throw new UnsupportedOperationException("Knox is not available on this device");
    }

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy();
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy();
    }

    public Firewall getFirewall() {
        return new Firewall();
    }

    public DeviceSecurityPolicy getDeviceSecurityPolicy() {
        return new DeviceSecurityPolicy();
    }

    public WifiPolicy getWifiPolicy() {
        return new WifiPolicy();
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return new BluetoothPolicy();
    }

    public NfcPolicy getNfcPolicy() {
        return new NfcPolicy();
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return new PhoneRestrictionPolicy();
    }

    /**
     * Nested here, while Knox declares WifiPolicy, BluetoothPolicy, NfcPolicy and
     * PhoneRestrictionPolicy as top-level classes in their own packages.
     */
    public static class WifiPolicy {
        public boolean setMinimumRequiredSecurity(int securityLevel) {
            throw new SecurityException("Knox is not available on this device");
        }

        public boolean addBlockedNetwork(String ssid) {
            throw new SecurityException("Knox is not available on this device");
        }

        public boolean removeBlockedNetwork(String ssid) {
            throw new SecurityException("Knox is not available on this device");
        }
    }

    public static class BluetoothPolicy {
        public boolean setAllowBluetoothDataTransfer(boolean allow) {
            throw new SecurityException("Knox is not available on this device");
        }
    }

    public static class NfcPolicy {
        public boolean startNFC(boolean start) {
            throw new SecurityException("Knox is not available on this device");
        }

        public boolean allowNFCStateChange(boolean allow) {
            throw new SecurityException("Knox is not available on this device");
        }
    }

    public static class PhoneRestrictionPolicy {
        public boolean setEmergencyCallOnly(boolean enable) {
            throw new SecurityException("Knox is not available on this device");
        }

        public boolean allowIncomingSms(boolean allow) {
            throw new SecurityException("Knox is not available on this device");
        }

        public boolean allowIncomingMms(boolean allow) {
            throw new SecurityException("Knox is not available on this device");
        }

        public boolean allowOutgoingSms(boolean allow) {
            throw new SecurityException("Knox is not available on this device");
        }

        public boolean allowOutgoingMms(boolean allow) {
            throw new SecurityException("Knox is not available on this device");
        }
    }
}
