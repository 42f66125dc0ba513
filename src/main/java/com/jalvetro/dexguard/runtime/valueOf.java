package com.jalvetro.dexguard.runtime;

/**
 * Holds two shared static ints and a lock object, with no methods.
 */
public final class valueOf {
    public static int checkCertificate;
    public static int values;
    public static final Object valueOf = new Object();
}
