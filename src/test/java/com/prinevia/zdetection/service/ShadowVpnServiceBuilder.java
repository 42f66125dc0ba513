/*
 * Each String overload of VpnService.Builder is rerouted to the real builder's InetAddress
 * overload, so the Builder's own handling of the parsed address still runs under Robolectric.
 */
package com.prinevia.zdetection.service;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host fix for Robolectric (registered in robolectric.properties): VpnService.Builder's String
 * overloads parse their numeric address with Android's InetAddress.parseNumericAddress, which the
 * JVM's InetAddress lacks. Here the JVM parses the numeric address and the Builder's own
 * InetAddress overload takes it, as on a phone.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /**
     * Robolectric injects the Builder being shadowed; the InetAddress overloads called on it are
     * not shadowed here, so they run their real code and do not loop back into this class.
     */
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder.addAddress(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder.addRoute(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder.addDnsServer(numeric(address));
    }

    /**
     * A literal address is parsed without a name lookup.
     */
    private static InetAddress numeric(String address) {
        try {
            // A string that is not a literal address goes to name resolution instead; only a
            // failed lookup reaches the catch below.
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            // The checked UnknownHostException is wrapped in an IllegalArgumentException, the same
            // type the String overloads throw on Android for an address that is not numeric.
            throw new IllegalArgumentException("Not a numeric address: " + address, e);
        }
    }
}
