/*
 * Process-wide event bus linking Java listeners with a native library. getInstance lazily creates
 * one shared instance, unless setInstance has already stored another; construction loads the
 * native libraries and registers this object with native code. A submit delivers the event to
 * matching local listeners on the caller's thread, then queues the same event to native code on a
 * background thread. Native code reaches local listeners through submitToJava and gets back a
 * response string. Listeners registered with a null event name receive every event.
 */
package com.prinevia.zdeviceevents;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.DeviceEventService;
import common.ListenerEntry;

@Keep
public class ZDeviceEvents implements DeviceEventService {
    private static final String TAG = "ZDeviceEvents";
    private static DeviceEventService singleton;
    /**
     * Guarded by synchronizing on the list itself; an entry whose event name is null matches any
     * event.
     */
    private final List<ListenerEntry> deviceEventListeners = new ArrayList();
    /**
     * One worker thread, so native submissions run one at a time in the order they were queued.
     */
    private final ExecutorService jniThreads = Executors.newSingleThreadExecutor();

    private ZDeviceEvents() {
        // Failures to load either library are caught and ignored, so construction still goes on to
        // registerJava.
        try {
            System.loadLibrary("e");
        } catch (Error e) {
        }

        try {
            System.loadLibrary("dd-sdk-lib");
        } catch (Error e) {
        }

        // Runs after both loads, since registerJava is a native method.
        this.registerJava();
    }

    private Boolean submitViaNative(String eventName, String payload, ZDeviceEventsCallback callback) {
        return this.submitFromJava(eventName, payload, callback);
    }

    private void add(String eventName, DeviceEventListener listener) {
        synchronized(this.deviceEventListeners) {
            this.deviceEventListeners.add(new ListenerEntry(eventName, listener));
        }
    }

    /**
     * Locking on the class means concurrent first calls create only one instance; the result may
     * be whatever setInstance stored rather than a ZDeviceEvents.
     */
    public static DeviceEventService getInstance() {
        synchronized(ZDeviceEvents.class) {
            if (singleton == null) {
                singleton = new ZDeviceEvents();
            }

            return singleton;
        }
    }

    private native boolean deregisterJava();

    private native boolean registerJava();

    private native boolean submitFromJava(String eventName, String payload, ZDeviceEventsCallback callback);

    private void remove(DeviceEventListener listener) {
        synchronized(this.deviceEventListeners) {
            for (Iterator<ListenerEntry> iterator = this.deviceEventListeners.iterator(); iterator.hasNext(); ) {
                ListenerEntry entry = iterator.next();
                // Uses equals and does not check the event name, so every entry for this listener
                // is removed.
                if (entry.listener.equals(listener)) {
                    iterator.remove();
                }
            }
        }

    }

    public static void setInstance(DeviceEventService instance) {
        synchronized(ZDeviceEvents.class) {
            singleton = instance;
        }
    }

    private void submitLocal(String eventName, String payload, ZDeviceEventsCallback callback) {
        // Listeners run on the caller's thread with the list locked; iteration is over a copy, so
        // listen or unlisten called from onEvent takes effect from the next submit.
        synchronized(this.deviceEventListeners) {
            Iterator<ListenerEntry> iterator = new ArrayList<>(this.deviceEventListeners).iterator();

            while (iterator.hasNext()) {
                ListenerEntry entry = iterator.next();
                // Null-name entries match any event; entries with a null listener are skipped.
                if ((entry.eventName == null || entry.eventName.equals(eventName)) && entry.listener != null) {
                    entry.listener.onEvent(eventName, payload, callback);
                }
            }

        }
    }

    // Called from native code; returns the response a local listener gave, or null.
    @Keep
    private String submitToJava(String eventName, String payload) {
        // A one-element array lets the lambda record a reply. If several listeners call back, the
        // last write wins. If none calls back before submitLocal returns, the result is null, and
        // later writes do not change it.
        String[] response = new String[1];
        if (payload == null) {
            // A null payload from native code becomes an empty JSON object before delivery.
            payload = "{}";
        }

        this.submitLocal(eventName, payload, value -> setFirstElement(response, value));
        return response[0];
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Unregisters from native code when the instance is garbage-collected.
        this.deregisterJava();
    }

    public void listen(String eventName, DeviceEventListener listener) {
        this.add(eventName, listener);
    }

    public void listenAll(DeviceEventListener listener) {
        this.add((String) null, listener);
    }

    @Override
    public void submit(String eventName) {
        // For example, submit("x") becomes submit("x", "{}"), which calls submitForResponse with a
        // callback that ignores replies.
        this.submit(eventName, "{}");
    }

    public void submitForResponse(String eventName, String payload, ZDeviceEventsCallback callback) {
        // Local listeners finish before the native hand-off is queued. The method returns before
        // native code handles the event, and unlike submitToJava it passes a null payload through
        // unchanged.
        this.submitLocal(eventName, payload, callback);
        this.jniThreads.submit(() -> this.submitViaNative(eventName, payload, callback));
    }

    public void unlisten(DeviceEventListener listener) {
        this.remove(listener);
    }

    private static void setFirstElement(String[] target, String value) {
        target[0] = value;
    }

    @Override
    public void submit(String eventName, String payload) {
        // Any reply from a local listener or from native code is discarded.
        this.submitForResponse(eventName, payload, response -> noOp(response));
    }

    private static void noOp(String response) {
    }
}
