/*
 * Registers two listeners on the ZDeviceEvents singleton, submits events with and without payloads
 * and with a response callback, then checks what each listener collected.
 */
package com.prinevia.zdeviceevents;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class ZDeviceEventsTest {

    // Listeners get the events they listen for (all of them with listenAll) and can answer a
    // submitter; an unlistened listener gets nothing more.
    @Test
    public void submittedEventsReachTheirListeners() {
        // getInstance's declared type is not ZDeviceEvents, so it is cast to reach listen,
        // listenAll and the submit methods.
        ZDeviceEvents events = (ZDeviceEvents) ZDeviceEvents.getInstance();
        List<String> wifi = new ArrayList<>();
        List<String> all = new ArrayList<>();
        DeviceEventListener wifiListener = (name, payload, callback) -> {
            wifi.add(payload);
            callback.onCallback("seen " + payload);
        };
        DeviceEventListener allListener = (name, payload, callback) -> all.add(name);
        events.listen("wifi", wifiListener);
        events.listenAll(allListener);

        events.submit("wifi", "{\"ssid\":\"office\"}");
        // The wifi listener is not called for bluetooth; only the listenAll listener records it.
        events.submit("bluetooth");
        String[] answer = new String[1];
        // The answer is read right after this call without any looper idle, so it must arrive
        // before submitForResponse returns.
        events.submitForResponse("wifi", "{}", response -> answer[0] = response);
        events.unlisten(wifiListener);
        // After unlisten, this submit reaches only the listenAll listener, which is why "wifi"
        // appears a third time in all but not in wifi.
        events.submit("wifi");
        // Both listeners are removed so the singleton does not keep them into later tests.
        events.unlisten(allListener);

        assertEquals(Arrays.asList("{\"ssid\":\"office\"}", "{}"), wifi);
        assertEquals(Arrays.asList("wifi", "bluetooth", "wifi", "wifi"), all);
        assertEquals("seen {}", answer[0]);
    }
}
