/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.EnterpriseKnoxManager (the SDK
 * is not on Maven Central), written from the calls in com.prinevia. It answers as a device
 * without Knox: its network analytics refuse every operation.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.net.nap.NetworkAnalytics;

public class EnterpriseKnoxManager {

    public static EnterpriseKnoxManager getInstance(Context context) {
        return new EnterpriseKnoxManager();
    }

    public NetworkAnalytics getNetworkAnalytics() {
        return new NetworkAnalytics();
    }
}
