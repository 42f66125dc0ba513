/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.AppIdentity (the SDK is not on
 * Maven Central), written from the calls in com.prinevia. It answers as a device without Knox: it
 * only carries an app's package name and signature.
 */
package com.samsung.android.knox;

public class AppIdentity {
    private final String packageName;
    private final String signature;

    public AppIdentity(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }
}
