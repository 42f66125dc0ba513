/*
 * Holds the runtime's version string as a single public constant.
 */
package com.jalvetro.dexguard.runtime;

public class About {
    public static final String VERSION_STRING = "9.3.3";
}
