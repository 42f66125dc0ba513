/*
 * Converts between the cloud's response numbers and API constants; 0 and 1 are the ordinals of
 * ALERT_USER and KNOX_DATA_LOSS_PREVENTION in ZipsZcloud.response_type.
 */
package com.prinevia.zdetection.api.v1.enums;

/**
 * What the server asks the device to do about a threat. Each constant carries the number of the
 * matching ZipsZcloud.response_type value.
 */
public enum ThreatResponse
{
    ALERT_USER(0),
    KNOX_DATA_LOSS_PREVENTION(1);

    private final int protoValue;

    ThreatResponse(int protoValue)
    {
        this.protoValue = protoValue;
    }

    /**
     * Maps a response_type number to its constant; an unknown number throws
     * IllegalArgumentException, as valueOf does for an unknown name.
     */
    public static ThreatResponse fromProto(int protoValue)
    {
        // Compares protoValue, not the ordinal, so the constants can be reordered without changing
        // which number maps to which constant.
        for (ThreatResponse response : values()) {
            if (response.protoValue == protoValue) {
                return response;
            }
        }
        throw new IllegalArgumentException("Unknown threat response: " + protoValue);
    }
}
