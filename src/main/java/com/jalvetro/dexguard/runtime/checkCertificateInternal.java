/*
 * Holds static int, char and byte fields plus a lock object, with no methods.
 */
package com.jalvetro.dexguard.runtime;

public final class checkCertificateInternal {
    public static int checkCertificate;
    public static char values;
    public static int valueOf;
    public static final Object blockDebugger = new Object();
    public static char CertificateChecker;
    public static byte About;
}
