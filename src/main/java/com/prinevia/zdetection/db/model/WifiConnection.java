/*
 * Holds one Wi-Fi connection record and converts its SSID and BSSID between plain text and a
 * URL-safe Base64 form of ZIAPAndroidInterface.aes_encrypt output, using one key and salt for the
 * whole class; frequency and the two times are never transformed.
 */
package com.prinevia.zdetection.db.model;

import android.util.Base64;

import com.prinevia.zips.ZIAPAndroidInterface;

import java.nio.charset.StandardCharsets;

/**
 * A Wi-Fi network the device was connected to. The SSID and BSSID are stored encrypted; the
 * encryption is deterministic, so an encrypted BSSID can be looked up by equality.
 */
public class WifiConnection {
    private static final byte[] KEY = "zdetection.wifi".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SALT = {'w', 'i', 'f', 'i', 'c', 'o', 'n', 'n'};

    public String ssid;
    public String bssid;
    public int frequency;
    public String connectTime;
    public String disconnectTime;

    public WifiConnection() {
    }

    public WifiConnection(String ssid, String bssid, int frequency, String connectTime, String disconnectTime) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        this.connectTime = connectTime;
        this.disconnectTime = disconnectTime;
    }

    /**
     * Works in place and records nothing about the current form, so calling encrypt twice wraps
     * each value twice; each encrypt needs exactly one matching decrypt.
     */
    public void encrypt() {
        ssid = encrypt(ssid);
        bssid = encrypt(bssid);
    }

    public void decrypt() {
        ssid = decrypt(ssid);
        bssid = decrypt(bssid);
    }

    private static String encrypt(String plain) {
        // A null field stays null in both directions, so a record without a BSSID passes through
        // unchanged.
        if (plain == null) {
            return null;
        }
        byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
        byte[] sealed = ZIAPAndroidInterface.aes_encrypt(KEY, KEY.length, SALT, bytes, bytes.length);
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP adds no line breaks; decrypt has
        // to decode with the same flags.
        return Base64.encodeToString(sealed, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private static String decrypt(String sealed) {
        if (sealed == null) {
            return null;
        }
        byte[] bytes = Base64.decode(sealed, Base64.NO_WRAP | Base64.URL_SAFE);
        return new String(ZIAPAndroidInterface.aes_decrypt(KEY, KEY.length, SALT, bytes, bytes.length), StandardCharsets.UTF_8);
    }
}
