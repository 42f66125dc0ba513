/*
 * Two levels ordered by ordinal: DEBUG is 0 and WARNING is 1.
 */
package com.prinevia.zdetection.api.v1.enums;

/**
 * Level of an entry in the detection event log.
 */
public enum ZLogLevel
{
    DEBUG,
    WARNING
}
