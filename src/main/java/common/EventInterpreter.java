/*
 * Sink for the native engine's events: every event name ends in one debug log line, and neither
 * the context nor the payload is read.
 */
package common;

import android.content.Context;

import com.prinevia.zips.internal.ZipsInternal;

/**
 * Receives the internal events of the native engine. No internal event carries anything the Java
 * side acts on, so each one is logged.
 */
public class EventInterpreter {
    public void handle(Context context, ZipsInternal.zips_event_names event, ZipsInternal.zIPSEvent payload) {
        Logger2.debug("EventInterpreter: unhandled event " + event);
    }
}
