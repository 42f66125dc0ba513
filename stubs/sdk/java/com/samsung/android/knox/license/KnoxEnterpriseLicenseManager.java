/*
 * Stand-in for the Samsung Knox SDK class
 * com.samsung.android.knox.license.KnoxEnterpriseLicenseManager (the SDK is not on Maven
 * Central), written from the calls in com.prinevia. It answers as a device without Knox: no
 * license can be activated or deactivated.
 */
package com.samsung.android.knox.license;

import android.content.Context;

public class KnoxEnterpriseLicenseManager {

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager();
    }

    /**
     * Throws at once and never sends the broadcast that Knox uses to report the activation result.
     */
    public void activateLicense(String licenseKey) {
        throw new SecurityException("Knox is not available on this device");
    }

    public void deActivateLicense(String licenseKey) {
        throw new SecurityException("Knox is not available on this device");
    }
}
