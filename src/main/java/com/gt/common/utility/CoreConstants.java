/*
 * Shared string constants; the private constructor prevents instances.
 */
package com.gt.common.utility;

public class CoreConstants {
    public static final String EMPTY_STRING = "";
    public static final String JS_CALBACK_REFERENCE = "android";

    private CoreConstants() {

    }
}
