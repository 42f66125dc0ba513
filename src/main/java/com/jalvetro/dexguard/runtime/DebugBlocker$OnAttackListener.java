/*
 * Holds three shared static ints and a lock object, with no methods.
 */
package com.jalvetro.dexguard.runtime;

public final class DebugBlocker$OnAttackListener {
    public static int About;
    public static int valueOf;
    public static int values;
    public static final Object CertificateChecker = new Object();
}
