package com.jalvetro.dexguard.runtime;

/**
 * Holds a shared char, an int and a lock object, with no methods.
 */
public final class isDebuggable {
    public static char valueOf;
    public static int values;
    public static final Object About = new Object();
}
