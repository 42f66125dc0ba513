/*
 * Holds shared static int and char fields and a lock object, with no methods or logic of its own.
 */
package com.jalvetro.dexguard.runtime;

public final class checkCertificate {
    public static int About;
    public static int CertificateChecker;
    public static int CheckCondition;
    public static int blockdebugger;
    public static int checkCertificate;
    public static char valueOf;
    public static char values;
    public static final Object DebugBlocker = new Object();
}
