/*
 * Parses protobuf event bytes into a wrapper that reads either the event name from the event info
 * or the embedded zIPS event, and serializes events back to bytes.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.PrineviaProto;
import com.prinevia.zips.internal.ZipsInternal;

/**
 * Wraps a parsed protobuf event and exposes its zIPS event and event name.
 */
public class ZEventHelper {

  private PrineviaProto.ProtoEvent event;

  private ZEventHelper(PrineviaProto.ProtoEvent event) {
    this.event = event;
  }

  public static ZEventHelper getEventHelper(byte[] payload) {
    PrineviaProto.ProtoEvent evt = PrineviaProto.ProtoEvent.parseFrom(payload);
    return new ZEventHelper(evt);
  }

  public static byte[] toByteArray(PrineviaProto.ProtoEvent event) {
    return event.toByteArray();
  }

  /**
   * Despite its name, this returns only the event name, not the event itself.
   */
  public ZipsInternal.zips_event_names getZipsInternalEvent() {
    return event.getEventInfo().getEventName();
  }

  /**
   * Returns the whole embedded zIPS event message.
   */
  public ZipsInternal.zIPSEvent getZipsInternalEvent2() {
    return event.getZipsEvent();
  }
}
