/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.net.firewall.FirewallRule (the
 * SDK is not on Maven Central), written from the calls in com.prinevia. It answers as a device
 * without Knox: it only carries a rule for the Firewall, which refuses it.
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

public class FirewallRule {

    /**
     * Knox also has ALLOW and REDIRECT rule types, but only DENY exists here.
     */
    public enum RuleType {
        DENY
    }

    private final RuleType ruleType;
    private final Firewall.AddressType addressType;
    private AppIdentity application;
    private String ipAddress;

    public FirewallRule(RuleType ruleType, Firewall.AddressType addressType) {
        this.ruleType = ruleType;
        this.addressType = addressType;
    }

    public void setApplication(AppIdentity application) {
        this.application = application;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
