/*
 * Holds shared string constants, and the private constructor blocks instantiation.
 */
package com.gt.service.service.constants;

public class ServiceConstants {

    public static final String OS_ANDROID = "ANDROID";

    private ServiceConstants() {
    }

}
