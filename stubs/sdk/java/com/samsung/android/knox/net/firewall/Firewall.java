/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.net.firewall.Firewall (the SDK
 * is not on Maven Central), written from the calls in com.prinevia. It answers as a device
 * without Knox: every operation throws SecurityException.
 */
package com.samsung.android.knox.net.firewall;

public class Firewall {

    /**
     * Knox also defines IPV6 and IPV4_AND_IPV6, but only IPV4 exists here.
     */
    public enum AddressType {
        IPV4
    }

    /**
     * Knox returns an array of FirewallResponse here; this stub returns nothing.
     */
    public void addRules(FirewallRule[] rules) {
        throw new SecurityException("Knox is not available on this device");
    }

    public void removeRules(FirewallRule[] rules) {
        throw new SecurityException("Knox is not available on this device");
    }

    public void enableFirewall(boolean enable) {
        throw new SecurityException("Knox is not available on this device");
    }
}
