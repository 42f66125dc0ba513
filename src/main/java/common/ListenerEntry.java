/*
 * Immutable pairing of a listener with its event filter; neither field is checked for null here.
 */
package common;

import com.prinevia.zdeviceevents.DeviceEventListener;

/**
 * A device event listener and the event it listens for; a null name means every event.
 */
public final class ListenerEntry {
    public final String eventName;
    public final DeviceEventListener listener;

    public ListenerEntry(String eventName, DeviceEventListener listener) {
        this.eventName = eventName;
        this.listener = listener;
    }
}
