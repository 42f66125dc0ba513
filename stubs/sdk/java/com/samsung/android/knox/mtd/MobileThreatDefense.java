/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.mtd.MobileThreatDefense (the
 * SDK is not on Maven Central), written from the calls in com.prinevia. It answers as a device
 * without Knox: every operation throws SecurityException.
 */
package com.samsung.android.knox.mtd;

import android.content.Context;

import java.util.List;

public class MobileThreatDefense {

    public MobileThreatDefense(Context context) {
    }

    public boolean hasPackageRules() {
        throw new SecurityException("Knox is not available on this device");
    }

    public int setPackageRules(String signedRules) {
        throw new SecurityException("Knox is not available on this device");
    }

    public String procReader(String fileName) {
        throw new SecurityException("Knox is not available on this device");
    }

    public List<Integer> getProcessId(String packageName) {
        throw new SecurityException("Knox is not available on this device");
    }

    public String processProcReader(String fileName, int pid) {
        throw new SecurityException("Knox is not available on this device");
    }
}
