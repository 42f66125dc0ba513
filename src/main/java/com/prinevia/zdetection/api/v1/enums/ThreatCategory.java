/*
 * Five groups with no wire number attached; only their names and ordinals identify them.
 */
package com.prinevia.zdetection.api.v1.enums;

/**
 * The group a ThreatType belongs to; see ThreatType.getThreatCategory().
 */
public enum ThreatCategory
{
    NETWORK,
    DEVICE,
    APPLICATION,
    UNSUPPORTED,
    UNKNOWN
}
