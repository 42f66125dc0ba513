/*
 * A two-valued state with no wire number; callers compare the constants directly.
 */
package com.prinevia.zdetection.api.v1.enums;

/**
 * Whether the cloud session is up.
 */
public enum ZCloudState
{
    RUNNING,
    NOT_RUNNING
}
