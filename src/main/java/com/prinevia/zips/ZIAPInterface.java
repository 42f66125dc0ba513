/*
 * Forwards configuration lookups to native code, first running Zcloud initialisation through
 * no_op_load.
 */
package com.prinevia.zips;

public class ZIAPInterface {
    static {
        Zcloud.no_op_load();
    }

    public static String getConfigValue(String config) {
        return getConfigValueFromNative(config);
    }

    private native static String getConfigValueFromNative(String config);
}
