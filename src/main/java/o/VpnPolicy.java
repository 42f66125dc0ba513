/*
 * Reads the flag through DateFormatter.getBooleanStat. If it was never stored it defaults to
 * false, which allows user control.
 */
package o;

import common.DateFormatter;

/**
 * Whether the user controls the VPN: not while a ZProtect configuration manages it.
 */
public final class VpnPolicy {
    private VpnPolicy() {
    }

    public static boolean allowUserControl() {
        return !DateFormatter.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false);
    }
}
