/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.net.nap.NetworkAnalytics (the
 * SDK is not on Maven Central), written from the calls in com.prinevia. It answers as a device
 * without Knox: every operation throws SecurityException.
 */
package com.samsung.android.knox.net.nap;

import android.os.Bundle;

public class NetworkAnalytics {

    public int start(String profileName, Bundle filter) {
        throw new SecurityException("Knox is not available on this device");
    }

    public int stop(String profileName) {
        throw new SecurityException("Knox is not available on this device");
    }

    public int isProfileActivated(String profileName) {
        throw new SecurityException("Knox is not available on this device");
    }

    public int registerNetworkMonitorProfile(String profile) {
        throw new SecurityException("Knox is not available on this device");
    }

    public int unregisterNetworkMonitorProfile(String profileName) {
        throw new SecurityException("Knox is not available on this device");
    }
}
