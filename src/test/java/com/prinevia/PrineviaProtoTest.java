/*
 * Builds a ZIPS command inside a ProtoPayload and a ZIPS event inside a ProtoEvent. Each is turned
 * into bytes with a helper's toByteArray and parsed back through getCommandHelper or
 * getEventHelper. Nested messages are compared by their serialized bytes, which checks every field
 * at once. A third test checks that enum lookups by number return null for numbers with no
 * constant.
 */
package com.prinevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prinevia.zips.CommandHelper;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZCommandHelper;
import com.prinevia.zips.zcloud.ZEventHelper;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.Test;

public class PrineviaProtoTest {

    // Built as NPAService's binder and Zcloud.notifyZipsCommand build it.
    @Test
    public void zipsCommandPayloadSurvivesTheWire() {
        ZipsInternal.zIPSCommand command = ZipsInternal.zIPSCommand.newBuilder()
                .setResponseNetworkFlowEvent(ZipsInternal.zCommandNetworkFlowEvent.newBuilder()
                        .setUid(10061).setSport(-1).setDst("203.0.113.7").setTimestamp(1700000000))
                .build();
        // The InternalCommand carries the type, id and command name that the helper reads back.
        // The command itself is a separate field of the payload.
        PrineviaProto.ProtoPayload payload = PrineviaProto.ProtoPayload.newBuilder()
                .setInternalCommand(PrineviaProto.InternalCommand.newBuilder()
                        .setType(PrineviaProto.CommandType.ZIPS_INTERNAL_COMMAND)
                        .setId("cmd-7")
                        .setZipsCommandName(ZipsInternal.zips_command_names.COMMAND_NETWORK_FLOW_EVENT)
                        .build())
                .setZipsCommand(command)
                .build();

        // Serialized and parsed in one step, so the assertions see only what survived the byte
        // form.
        CommandHelper helper = CommandHelper.getCommandHelper(ZCommandHelper.toByteArray(payload));

        assertEquals(PrineviaProto.CommandType.ZIPS_INTERNAL_COMMAND, helper.getCommandType());
        assertEquals("cmd-7", helper.getCommandId());
        assertArrayEquals(command.toByteArray(), helper.getZipsCmd().toByteArray());
    }

    // Built as ZVpnService.reportPhishing and Zcloud.notifyZipsEvent build it.
    @Test
    public void zipsEventSurvivesTheWire() {
        ZipsZcloud.zIPSEvent event = ZipsZcloud.zIPSEvent.newBuilder()
                .setThreatDetected(ZipsZcloud.zEventThreatDetected.newBuilder()
                        .setType(ZipsZcloud.threat_type.MALICIOUS_WEBSITE_OPENED)
                        .setHostAttack(ZipsZcloud.zEventThreatDetected.zHostAttack.newBuilder()
                                .setSuspectedUrl("http://phish.example/login").build())
                        .build())
                .build();
        PrineviaProto.ProtoEvent protoEvent = PrineviaProto.ProtoEvent.newBuilder()
                .setHeader(PrineviaProto.EventHeader.newBuilder()
                        .setEventType(PrineviaProto.EventType.ZIPS_EVENT)
                        .setZipsEventName(ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED)
                        .build())
                .setZipsEvent(event)
                .build();

        ZEventHelper helper = ZEventHelper.getEventHelper(ZEventHelper.toByteArray(protoEvent));

        // getZipsInternalEvent2 gives back the event that the ProtoEvent carried.
        assertArrayEquals(event.toByteArray(), helper.getZipsInternalEvent2().toByteArray());
        ZipsZcloud.zEventThreatDetected detected = event.getThreatDetected();
        assertEquals(ZipsZcloud.threat_type.MALICIOUS_WEBSITE_OPENED, detected.getType());
        assertEquals("http://phish.example/login", detected.getHostAttack().getSuspectedUrl());
    }

    @Test
    public void unknownEnumNumberGivesNull() {
        // Generated protobuf enums return null from valueOf(int) for a number with no constant
        // instead of throwing.
        assertNull(ZipsZcloud.threat_type.valueOf(101));
        assertNull(ZipsZcloud.zEventSendApplicationSettings.event_severity.valueOf(3));
    }
}
