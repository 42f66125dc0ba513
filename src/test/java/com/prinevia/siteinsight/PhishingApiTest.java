package com.prinevia.siteinsight;

import static org.junit.Assert.assertFalse;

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
}
