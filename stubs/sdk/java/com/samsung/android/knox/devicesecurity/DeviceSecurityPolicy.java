/*
 * Stand-in for the Samsung Knox SDK class
 * com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy (the SDK is not on Maven Central),
 * written from the calls in com.prinevia. It answers as a device without Knox: every operation
 * throws SecurityException.
 */
package com.samsung.android.knox.devicesecurity;

public class DeviceSecurityPolicy {

    /**
     * Nothing is ever erased here, and the flags are ignored.
     */
    public boolean wipeDevice(int flags) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean setExternalStorageEncryption(boolean encrypt) {
        throw new SecurityException("Knox is not available on this device");
    }

    public boolean setInternalStorageEncryption(boolean encrypt) {
        throw new SecurityException("Knox is not available on this device");
    }
}
