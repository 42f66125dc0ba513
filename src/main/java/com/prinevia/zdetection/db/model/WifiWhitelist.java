/*
 * One mutable public field; equality is object identity, not the bssid value.
 */
package com.prinevia.zdetection.db.model;

/**
 * A Wi-Fi access point the user trusts, by BSSID.
 */
public class WifiWhitelist {
    public String bssid;
}
