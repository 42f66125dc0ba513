package com.jalvetro.dexguard.runtime;

/**
 * Holds the loop index that decode shares, together with the lock that guards it.
 */
public final class isDebuggableInternal {
    public static int checkCertificate;
    public static final Object values = new Object();
}
