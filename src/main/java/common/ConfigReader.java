/*
 * Static pass-through to ZIAPInterface.getConfigValue, with no state and no caching on the Java
 * side.
 */
package common;

import com.prinevia.zips.ZIAPInterface;

/**
 * Reads the library's configuration values, which the native layer holds.
 */
public final class ConfigReader {
    private ConfigReader() {
    }

    public static String getString(String key) {
        return ZIAPInterface.getConfigValue(key);
    }
}
