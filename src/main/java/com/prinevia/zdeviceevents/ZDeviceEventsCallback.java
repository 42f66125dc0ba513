/*
 * Single-method callback that receives a response string.
 */
package com.prinevia.zdeviceevents;

public interface ZDeviceEventsCallback {
    void onCallback(String response);
}
