/*
 * Reads facts about the current Wi-Fi connection. Each getter fetches a fresh snapshot through
 * connectionInfo, so two calls in a row may describe different moments. A missing service or
 * connection becomes an empty or zero value, never null. resolveHostName is separate: it does a
 * reverse lookup on any address it is given and does not use its mac argument.
 */
package core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;

/**
 * The current Wi-Fi connection. Values that are not known read as "" (0 for the frequency).
 */
public class WifiInfoReader {
    /**
     * The platform returns this placeholder when the real network name is not available. It is
     * mapped to "" just like null.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    public static String getSsid(Context context) {
        WifiInfo info = connectionInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // A text SSID arrives wrapped in double quotes, and one pair is stripped: "\"Home\""
        // becomes "Home". The length check matters for an SSID that is a single quote character,
        // which both starts and ends with a quote; without it, substring(1, 0) would throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getBssid(Context context) {
        WifiInfo info = connectionInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    public static int getFrequency(Context context) {
        WifiInfo info = connectionInfo(context);
        return info == null ? 0 : info.getFrequency();
    }

    /**
     * The IPv4 address in dotted form.
     */
    public static String getDeviceIp(Context context) {
        WifiInfo info = connectionInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return "";
        }
        // WifiInfo holds the address with its first byte lowest
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * The host name of the address by reverse lookup, or "" when it has none.
     */
    public static String resolveHostName(String ip, String mac) {
        try {
            // getCanonicalHostName can block on the network. When no name is found it returns the
            // address text itself, and the next line turns that into "".
            String host = InetAddress.getByName(ip).getCanonicalHostName();
            return TextUtils.equals(host, ip) ? "" : host;
        } catch (Exception e) {
            // Any other failure, such as an address that cannot be parsed, also gives "".
            return "";
        }
    }

    /**
     * The suppression covers getConnectionInfo, which is deprecated on newer platforms. A null
     * manager gives null, and each getter then falls back to its empty value.
     */
    @SuppressWarnings("deprecation")
    private static WifiInfo connectionInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }
}
