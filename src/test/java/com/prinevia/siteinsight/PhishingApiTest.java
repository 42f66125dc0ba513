/*
 * Checks PhishingApi's URL lookups while its native databases hold no entries. Nothing is
 * blacklisted, and only the whitelist built through ZVpnSettings matches.
 */
package com.prinevia.siteinsight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinevia.zdetection.utils.ZVpnSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class PhishingApiTest {

    // Loads libe.so (the stand-in in stubs/native), whose databases hold no URL.
    @Test
    public void urlIsNotBlacklistedWithoutPhishingData() {
        assertFalse(new PhishingApi().checkBlacklisted("http://phish.example.com/login"));
    }

    // The host of a whitelisted library URL whitelists its subdomains; other URLs find no match
    // in the empty native databases or the local scan.
    @Test
    public void hostOfWhitelistedUrlIsWhitelisted() {
        // Only the host of this URL is used for matching, so its path and query do not matter.
        ZVpnSettings.addWhitelistedPrineviaUrl("https://console.example.com/login?next=/home");
        PhishingApi api = new PhishingApi();

        // A subdomain of the whitelisted host matches. The same name under another top-level
        // domain does not.
        assertTrue(api.checkWhitelisted("https://app.console.example.com/page"));
        assertFalse(api.checkWhitelisted("https://console.example.org/"));
        assertFalse(api.checkSafebrowsing("http://a.b.example.net/x/y?q=1"));
        assertFalse(api.checkLocalPhish("http://a.example.net/"));
    }
}
