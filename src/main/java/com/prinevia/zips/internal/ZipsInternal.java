/*
 * Declares the message types exchanged with the native engine. Commands wrap either a network flow
 * record or a settings snapshot in zIPSCommand, and events come back as zIPSEvent or
 * zEventReportAttack. Each builder writes values by field number into a Message.Builder. A nested
 * message is embedded as the byte array of a message already built, and zEventReportAttack's field
 * 1 holds a threat in the cloud protocol's encoding.
 */
package com.prinevia.zips.internal;

import com.google.protobuf.Internal;
import com.prinevia.PrineviaProto.Message;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.util.List;
import java.util.Map;

/**
 * The protocol between this library and the native zips engine on the device, encoded as
 * PrineviaProto.Message describes.
 */
public final class ZipsInternal {

    private ZipsInternal() {
    }

    /**
     * getNumber returns the ordinal, so inserting or reordering constants changes the numbers
     * sent: COMMAND_NETWORK_FLOW_EVENT is 0 and COMMAND_CONTENT_PROVIDER_SETTINGS is 1.
     */
    public enum zips_command_names implements Internal.EnumLite {
        COMMAND_NETWORK_FLOW_EVENT, COMMAND_CONTENT_PROVIDER_SETTINGS;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    public enum zips_event_names implements Internal.EnumLite {
        ;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    public static final class zIPSCommand extends Message {
        private zIPSCommand(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message.Builder {
            /**
             * Takes the unbuilt builder and builds it here; the serialized bytes become field 1.
             */
            public Builder setResponseNetworkFlowEvent(zCommandNetworkFlowEvent.Builder value) {
                set(1, value.build().toByteArray());
                return this;
            }

            /**
             * Unlike the setter above, takes a message that is already built; its bytes become
             * field 2.
             */
            public Builder setResponseContentProviderSettings(zCommandContentProviderSettings value) {
                set(2, value.toByteArray());
                return this;
            }

            public zIPSCommand build() {
                return new zIPSCommand(copy());
            }
        }
    }

    /**
     * Fields 1 to 14 follow the setter order below. The timestamp is an int here but a long in
     * zCommandContentProviderSettings, so one value cannot serve both without narrowing.
     */
    public static final class zCommandNetworkFlowEvent extends Message {
        private zCommandNetworkFlowEvent(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message.Builder {
            public Builder setUid(int value) {
                set(1, value);
                return this;
            }

            public Builder setPid(int value) {
                set(2, value);
                return this;
            }

            public Builder setPuid(int value) {
                set(3, value);
                return this;
            }

            public Builder setPpid(int value) {
                set(4, value);
                return this;
            }

            public Builder setSport(int value) {
                set(5, value);
                return this;
            }

            public Builder setDport(int value) {
                set(6, value);
                return this;
            }

            public Builder setProtocol(int value) {
                set(7, value);
                return this;
            }

            public Builder setSrc(String value) {
                set(8, value);
                return this;
            }

            public Builder setDst(String value) {
                set(9, value);
                return this;
            }

            public Builder setProcName(String value) {
                set(10, value);
                return this;
            }

            public Builder setParentProcName(String value) {
                set(11, value);
                return this;
            }

            public Builder setHostname(String value) {
                set(12, value);
                return this;
            }

            public Builder setIface(String value) {
                set(13, value);
                return this;
            }

            /**
             * Field 14 holds a 32-bit value, so the caller must narrow any long timestamp first.
             */
            public Builder setTimestamp(int value) {
                set(14, value);
                return this;
            }

            public zCommandNetworkFlowEvent build() {
                return new zCommandNetworkFlowEvent(copy());
            }
        }
    }

    /**
     * A settings snapshot: the cloud protocol's settings message embedded as field 1 and a 64-bit
     * timestamp as field 2.
     */
    public static final class zCommandContentProviderSettings extends Message {
        private zCommandContentProviderSettings(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message.Builder {
            /**
             * Builds the passed ZipsZcloud builder and embeds its bytes, so the engine receives
             * the cloud protocol's settings layout inside an internal command.
             */
            public Builder setLocalSettings(ZipsZcloud.zEventSendApplicationSettings.Builder value) {
                set(1, value.build().toByteArray());
                return this;
            }

            public Builder setTimestamp(long value) {
                set(2, value);
                return this;
            }

            public zCommandContentProviderSettings build() {
                return new zCommandContentProviderSettings(copy());
            }
        }
    }

    public static final class zEventReportAttack extends Message {
        private zEventReportAttack(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        /**
         * Field 1's bytes are parsed as the cloud protocol's zEventThreatDetected, so a threat
         * reported by the engine has the same shape as one from the cloud.
         */
        public ZipsZcloud.zEventThreatDetected getExternalThreat() {
            return ZipsZcloud.zEventThreatDetected.parseFrom(message(1));
        }

        /**
         * Tells an absent field 2 apart from one set to false, which the boolean returned by
         * getSimulated cannot show.
         */
        public boolean hasSimulated() {
            return has(2);
        }

        public boolean getSimulated() {
            return varint(2) != 0;
        }
    }

    public static final class zIPSEvent extends Message {
        private zIPSEvent(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static zIPSEvent parseFrom(byte[] bytes) {
            // Parses raw bytes into a field map. This type is separate from ZipsZcloud.zIPSEvent
            // despite the same name, so bytes must go to the parser of the protocol that produced
            // them.
            return new zIPSEvent(read(bytes));
        }
    }
}
