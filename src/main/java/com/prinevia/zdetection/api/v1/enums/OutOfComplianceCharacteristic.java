/*
 * Turns a characteristic number from the cloud protocol into an API constant by comparing it with
 * each constant's ordinal.
 */
package com.prinevia.zdetection.api.v1.enums;

/**
 * Why an app breaks a compliance policy. The constants follow ZipsZcloud's
 * out_of_compliance_characteristics in the same order, so a proto number is the ordinal here.
 */
public enum OutOfComplianceCharacteristic
{
    ;

    /**
     * Maps a proto number to its constant; an unknown number throws IllegalArgumentException.
     */
    public static OutOfComplianceCharacteristic fromValue(int value)
    {
        // A linear scan over values(), so any number outside 0 to values().length - 1, negative
        // ones included, falls through to the throw.
        for (OutOfComplianceCharacteristic characteristic : values()) {
            if (characteristic.ordinal() == value) {
                return characteristic;
            }
        }
        throw new IllegalArgumentException("Unknown out-of-compliance characteristic: " + value);
    }
}
