/*
 * Holds one shared static int and a lock object, with no methods.
 */
package com.jalvetro.dexguard.runtime;

public final class CheckCondition {
    public static int values;
    public static final Object valueOf = new Object();
}
