package com.jalvetro.dexguard.runtime;

/**
 * Holds two shared static ints and a lock object, with no methods.
 */
public final class onAttack {
    public static int About;
    public static int values;
    public static final Object CertificateChecker = new Object();
}
