/*
 * Holds one shared static int and a lock object, with no methods.
 */
package com.jalvetro.dexguard.runtime;

public final class DebugBlocker {
    public static int valueOf;
    public static final Object values = new Object();
}
