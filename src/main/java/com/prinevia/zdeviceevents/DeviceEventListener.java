/*
 * Callback contract for receiving a named event with its payload and a callback for replying.
 */
package com.prinevia.zdeviceevents;

public interface DeviceEventListener {
    void onEvent(String eventName, String payload, ZDeviceEventsCallback callback);
}
