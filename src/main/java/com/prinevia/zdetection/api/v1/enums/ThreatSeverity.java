/*
 * Same order as ZipsZcloud's event_severity: HIDDEN 0, IMPORTANT 1, CRITICAL 2.
 */
package com.prinevia.zdetection.api.v1.enums;

/**
 * Declared from least to most severe: threat filters compare ordinals, so a filter with a
 * minimum of IMPORTANT also receives CRITICAL threats.
 */
public enum ThreatSeverity
{
    HIDDEN,
    IMPORTANT,
    CRITICAL
}
