/*
 * Stand-in for the Samsung Knox SDK class
 * com.samsung.android.knox.net.nap.serviceprovider.INetworkAnalyticsService (the SDK is not on
 * Maven Central), written from the calls in com.prinevia. It answers as a device without Knox:
 * nothing binds to it, so it only fixes the callbacks a service provider implements.
 */
package com.samsung.android.knox.net.nap.serviceprovider;

import android.os.Binder;

import java.util.List;

/**
 * The callbacks Knox network platform analytics makes to a bound service provider.
 */
public interface INetworkAnalyticsService {

    int onActivateProfile(String profileName, int userId, String profileConfig);

    void onDataAvailable(String profileName, List<String> dataList);

    int onDeactivateProfile(String profileName, int userId);

    /**
     * The binder a service provider returns from onBind.
     */
    abstract class Stub extends Binder implements INetworkAnalyticsService {
    }
}
