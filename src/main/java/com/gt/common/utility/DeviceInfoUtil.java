/*
 * Collects device facts: OS release, a device identifier, the first non-loopback IP address, the
 * locale country and the phone model. getUniqueIdentifier hashes platform IDs into a UUID string.
 * getIPAddress walks all network interfaces through checkAllNetworkInterfaces, which calls
 * checkAndGetIp for each address. All methods are static, and the private constructor stops the
 * abstract class from being instantiated or subclassed elsewhere.
 */
package com.gt.common.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * General utility class for gathering different device information
 *
 */
public abstract class DeviceInfoUtil {

    private DeviceInfoUtil() {
        super();
    }

    public static String getOperatingSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Joins ANDROID_ID with the telephony device ID, treating an exception or a null from either
     * as empty. Returns null only when the joined text is blank. Otherwise it returns a name-based
     * UUID of the text's bytes, so the same inputs always give the same string and the raw IDs are
     * not exposed.
     */
    public static String getUniqueIdentifier(Context context) {

        String tmDevice = CoreConstants.EMPTY_STRING, androidId = CoreConstants.EMPTY_STRING;

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            GFYLogger.debug("DeviceDataCollection", "Android id not available");
        }
        if (androidId == null) {
            androidId = CoreConstants.EMPTY_STRING;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            tmDevice = tm.getDeviceId();
        } catch (Exception e) {
            GFYLogger.debug("DeviceDataCollection", "Device id not available");
        }
        if (tmDevice == null) {
            tmDevice = CoreConstants.EMPTY_STRING;
        }

        String deviceID = androidId;

        if (!CoreConstants.EMPTY_STRING.equals(tmDevice)) {
            deviceID = deviceID + tmDevice;
        }

        if (deviceID.trim().equals(CoreConstants.EMPTY_STRING)) {
            return null;
        }

        UUID uuid;
        try {
            // If the named charset is reported unsupported, the platform default charset is used
            // instead, which can change the UUID for non-ASCII input.
            uuid = UUID.nameUUIDFromBytes(deviceID.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            uuid = UUID.nameUUIDFromBytes(deviceID.getBytes());
        }

        return uuid.toString();
    }

    /**
     * useIPv4 selects the address family. Returns the first match, or the empty string when
     * nothing matches or the interface enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> nifcList = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            String foundIp = checkAllNetworkInterfaces(useIPv4, nifcList);
            if (foundIp != null) {
                return foundIp;
            }
        } catch (Exception ex) {
            GFYLogger.error("error", "getIPAddress");
        }
        return CoreConstants.EMPTY_STRING;
    }

    /**
     * Scans interfaces and their addresses in enumeration order and stops at the first match;
     * returns null when there is none.
     */
    private static String checkAllNetworkInterfaces(boolean isUseIpv4,
                                                    List<NetworkInterface> interfaces) {
        String ipToReturn = null;
        for (NetworkInterface nifc : interfaces) {
            List<InetAddress> addressesList = Collections.list(nifc.getInetAddresses());
            for (InetAddress addr : addressesList) {
                ipToReturn = checkAndGetIp(isUseIpv4, addr);
                if (ipToReturn != null) {
                    return ipToReturn;
                }
            }
        }

        return ipToReturn;
    }

    /**
     * Skips loopback addresses and addresses of the other family, returning null for them. IPv6
     * text is upper-cased before the zone is cut, e.g. fe80::1%wlan0 becomes FE80::1.
     */
    private static String checkAndGetIp(boolean isUseIpv4, InetAddress addr) {
        if (!addr.isLoopbackAddress()) {
            String ip = addr.getHostAddress().toUpperCase();
            boolean isIPv4 = addr instanceof Inet4Address;
            if (isUseIpv4) {
                if (isIPv4) {
                    return ip;
                }
            } else {
                if (!isIPv4) {
                    int delim = ip.indexOf('%'); // drop IPv6 zone suffix
                    return delim < 0 ? ip : ip.substring(0, delim);
                }
            }
        }

        return null;
    }

    /**
     * Country code of the configuration locale; it is empty when the locale has no country.
     */
    public static String getDeviceLocale(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Manufacturer and model joined by a semicolon, e.g. X and Y give X;Y.
     */
    public static String getPhoneModel() {
        return Build.MANUFACTURER + ";" + Build.MODEL;
    }

}
