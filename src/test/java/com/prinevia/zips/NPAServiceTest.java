/*
 * Binds NPAService, passes it flow records as JSON strings and decodes what reaches
 * Zcloud.notifyCommand, which the nested shadow records instead of calling.
 */
package com.prinevia.zips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinevia.PrineviaProto;
import com.samsung.android.knox.net.nap.serviceprovider.INetworkAnalyticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.PhoneRunner;

/**
 * Knox binds the service and hands it network flow records; each record goes to the native side
 * as one network-flow command. The native side is watched through a shadow of Zcloud's native
 * entry point.
 */
@RunWith(PhoneRunner.class)
@Config(shadows = NPAServiceTest.NativeCommands.class, instrumentedPackages = "com.prinevia.zips.Zcloud")
public class NPAServiceTest {

    /**
     * Zcloud is listed in instrumentedPackages in the Config above so that Robolectric instruments
     * it, which lets this shadow take over its static notifyCommand.
     */
    @Implements(Zcloud.class)
    public static class NativeCommands {
        /**
         * Static and shared by every test in this class, so it is cleared before each send.
         */
        static final List<byte[]> sent = new ArrayList<>();

        @Implementation
        protected static void notifyCommand(byte[] protobuf) {
            sent.add(protobuf);
        }
    }

    @Test
    public void flowRecordsBecomeNetworkFlowCommands() {
        // onBind gives the service's binder, cast to INetworkAnalyticsService, the interface
        // through which records arrive.
        INetworkAnalyticsService binder = (INetworkAnalyticsService) Robolectric.buildService(NPAService.class).create().get()
                .onBind(new Intent("npa"));
        // A record with every field filled; the second record in the call below carries only uid.
        String flow = "{\"uid\":10123,\"pid\":4321,\"puid\":1000,\"ppid\":1,\"sport\":50000,\"dport\":443,\"protocol\":6,"
                + "\"src\":\"10.0.0.5\",\"dst\":\"93.184.216.34\",\"procname\":\"com.example.browser\","
                + "\"parentprocname\":\"zygote\",\"hostname\":\"example.com\",\"iface\":\"wlan0\",\"end\":1700000000}";
        NativeCommands.sent.clear();

        binder.onDataAvailable("Z_NETWORK_COLLECTION", Arrays.asList(flow, "{\"uid\":1}"));

        // the record without all its fields is skipped
        assertEquals(1, NativeCommands.sent.size());
        PrineviaProto.ProtoPayload payload = PrineviaProto.ProtoPayload.parseFrom(NativeCommands.sent.get(0));
        // The header type is checked on the parsed payload, while the flow values themselves are
        // only found in the raw bytes.
        assertEquals(PrineviaProto.CommandType.ZIPS_INTERNAL_COMMAND, payload.getHeader().getType());
        // ISO_8859_1 maps each byte to one char, so the string fields of the protobuf can be
        // searched for without decoding the whole message.
        String bytes = new String(NativeCommands.sent.get(0), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.contains("com.example.browser") && bytes.contains("93.184.216.34") && bytes.contains("wlan0"));
    }
}
