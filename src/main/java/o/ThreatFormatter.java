/*
 * Fills template text by plain literal replacement, one placeholder after another, replacing every
 * occurrence of each.
 */
package o;

import com.prinevia.zdetection.db.model.Threat;

/**
 * Fills the threat's details into a text. Known placeholders: {app_name}, {package_name},
 * {malware_name}, {ssid}, {bssid}, {url}, {domain}.
 */
public final class ThreatFormatter {
    private ThreatFormatter() {
    }

    /**
     * A null text gives "".
     */
    public static String format(Threat threat, String text) {
        if (text == null) {
            return "";
        }
        // String.replace throws NullPointerException on a null replacement, so every getter used
        // here must return a non-null string. Because the replacements run in sequence, a value
        // that contains a later placeholder is replaced too: an app name holding {url} ends up
        // showing the URL.
        return text.replace("{app_name}", threat.getAppName())
                .replace("{package_name}", threat.getPackageName())
                .replace("{malware_name}", threat.getMalwareName())
                .replace("{ssid}", threat.getSSID())
                .replace("{bssid}", threat.getBSSID())
                .replace("{url}", threat.getMaliciousUrl())
                .replace("{domain}", threat.getBlockedDomain());
    }
}
