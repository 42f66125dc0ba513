/*
 * Contract for publishing a device event by name, with or without a payload string.
 */
package common;

/**
 * Sends device events to their listeners.
 */
public interface DeviceEventService {
    void submit(String eventName);

    void submit(String eventName, String payload);
}
