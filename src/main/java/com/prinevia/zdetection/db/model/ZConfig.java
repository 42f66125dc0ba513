/*
 * A mutable key/value row; getValueAsInt returns value unchanged, with no conversion.
 */
package com.prinevia.zdetection.db.model;

/**
 * One provider setting: key is a ZConfigs text key, value its number.
 */
public class ZConfig {
    public String key;
    public int value;

    public int getValueAsInt() {
        return value;
    }
}
