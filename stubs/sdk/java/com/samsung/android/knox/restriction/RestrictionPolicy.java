/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.restriction.RestrictionPolicy
 * (the SDK is not on Maven Central), written from the calls in com.prinevia. It answers as a
 * device without Knox: every operation throws SecurityException.
 */
package com.samsung.android.knox.restriction;

public class RestrictionPolicy {

    public boolean allowVpn(boolean allow) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean allowBluetooth(boolean allow) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean allowSBeam(boolean allow) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean allowWiFi(boolean allow) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean allowSDCardWrite(boolean allow) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean setCellularData(boolean enable) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean setClipboardEnabled(boolean enable) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean setScreenCapture(boolean enable) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean setSdCardState(boolean enable) {
        throw new SecurityException("Knox is not available on this device");
    }
}
