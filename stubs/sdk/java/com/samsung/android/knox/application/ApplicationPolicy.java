/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.application.ApplicationPolicy
 * (the SDK is not on Maven Central), written from the calls in com.prinevia. It answers as a
 * device without Knox: every operation throws SecurityException.
 */
package com.samsung.android.knox.application;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.knox.AppIdentity;

import java.util.List;

/**
 * Every method throws SecurityException whatever its argument, while Knox throws it only when the
 * caller lacks the needed permission or license and otherwise applies the policy and returns its
 * result.
 */
public class ApplicationPolicy {
    /**
     * The task of opening a web URL, for setDefaultApplication.
     */
    public static final Intent OPEN_URL_TASK = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));

    public boolean setDisableApplication(String packageName) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean setEnableApplication(String packageName) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean getApplicationStateEnabled(String packageName) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean uninstallApplication(String packageName, boolean keepData) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean addAppPackageNameToBlackList(String packageName) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean removeAppPackageNameFromBlackList(String packageName) {
        throw new SecurityException("Knox is not available on this device");
    }

    public int addPackageToBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        throw new SecurityException("Knox is not available on this device");
    }

    public List<String> getPackagesFromBatteryOptimizationWhiteList() {
        throw new SecurityException("Knox is not available on this device");
    }

    public List<String> getPackagesFromForceStopBlackList() {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean addPackagesToForceStopBlackList(List<String> packageNames) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean setDefaultApplication(Intent task, ComponentName component) {
        throw new SecurityException("Knox is not available on this device");
    }

    public int applyRuntimePermissions(AppIdentity appIdentity, List<String> permissions, int state) {
        throw new SecurityException("Knox is not available on this device");
    }
}
