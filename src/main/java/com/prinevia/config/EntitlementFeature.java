/*
 * Holds a single constant, so values() and every ordinal check see only RUN_APP_SCAN_LOCAL_ONLY.
 */
package com.prinevia.config;

/**
 * Features a license can switch on.
 */
public enum EntitlementFeature {
    RUN_APP_SCAN_LOCAL_ONLY
}
