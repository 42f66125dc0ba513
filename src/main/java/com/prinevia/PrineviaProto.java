/*
 * Encodes and decodes the protobuf messages exchanged with the native zips engine without
 * generated classes, each message keeping a sorted map from field number to the raw values seen on
 * the wire. Parsing goes through Message.read, and typed getters such as getHeader take a nested
 * field's bytes and parse them again only when asked. Building goes through a Builder that turns
 * each Java value into its wire form as it is set; build hands a copy of that map to the message,
 * whose toByteArray writes it back out. Enum numbers are the constants' ordinals, so the order of
 * constants in each enum is part of the wire format.
 */
package com.prinevia;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Internal;
import com.google.protobuf.WireFormat;
import com.prinevia.zips.internal.ZipsInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The commands and events passed to and from the native zips engine, in protobuf wire format.
 *
 * The two zips protocol generations share fields: a command's or an event's zips body, and the
 * zips name in its header, each have one field, whose setters take the generation their callers
 * build and whose getters decode the one their callers handle.
 */
public final class PrineviaProto {

    private PrineviaProto() {
    }

    /**
     * A message's fields by number, each value kept in its wire form: a Long for a varint, a Double
     * for a fixed64, a ByteString for a string or an embedded message. A getter decodes its field
     * as the type it returns; the zips messages of both generations share this encoding.
     */
    public abstract static class Message {
        /**
         * Sorted by field number, because both read and copy build a TreeMap; each list keeps one
         * field's values in the order they arrived or were added.
         */
        private final Map<Integer, List<Object>> fields;

        protected Message(Map<Integer, List<Object>> fields) {
            this.fields = fields;
        }

        /**
         * Writes the fields in ascending number order, with repeated values in their stored order.
         * The wire type follows the Java type, so a Long becomes a varint, a Double a fixed64 and
         * a ByteString a length-delimited field.
         */
        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            try {
                for (Map.Entry<Integer, List<Object>> field : fields.entrySet()) {
                    for (Object value : field.getValue()) {
                        if (value instanceof Long) {
                            out.writeInt64(field.getKey(), (Long) value);
                        } else if (value instanceof Double) {
                            out.writeDouble(field.getKey(), (Double) value);
                        } else {
                            out.writeBytes(field.getKey(), (ByteString) value);
                        }
                    }
                }
                // CodedOutputStream buffers its output, so without flush the last fields would
                // never reach the ByteArrayOutputStream.
                out.flush();
            } catch (IOException e) {
                // Writes to a ByteArrayOutputStream do not fail with I/O errors, so the checked
                // exception is rethrown unchecked instead of being declared.
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        /**
         * Malformed bytes throw IllegalArgumentException, so parseFrom needs no throws clause.
         */
        protected static Map<Integer, List<Object>> read(byte[] bytes) {
            Map<Integer, List<Object>> fields = new TreeMap<>();
            CodedInputStream in = CodedInputStream.newInstance(bytes);
            try {
                // Loops until readTag returns 0, which marks the end of the bytes. For example,
                // the bytes 08 02 give tag 8, that is field 1 with wire type 0, and leave the map
                // as {1: [2L]}.
                for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                    Object value;
                    switch (WireFormat.getTagWireType(tag)) {
                        case WireFormat.WIRETYPE_VARINT:
                            value = in.readInt64();
                            break;
                        case WireFormat.WIRETYPE_FIXED64:
                            value = in.readDouble();
                            break;
                        case WireFormat.WIRETYPE_LENGTH_DELIMITED:
                            value = in.readBytes();
                            break;
                        default:
                            // Other wire types, such as fixed32, are skipped and not kept, so they
                            // are lost if the message is written out again.
                            in.skipField(tag);
                            continue;
                    }
                    // A field seen several times collects all of its values; repeated fields are
                    // kept this way.
                    fields.computeIfAbsent(WireFormat.getTagFieldNumber(tag), n -> new ArrayList<>()).add(value);
                }
            } catch (IOException e) {
                throw new IllegalArgumentException("Malformed protobuf message", e);
            }
            return fields;
        }

        /**
         * The constant with the given number, or null.
         */
        public static <E extends Internal.EnumLite> E forNumber(E[] constants, long number) {
            // Compares each constant's int number with the long; for example, number 2 in
            // CommandType.values() returns ZIPS_INTERNAL_COMMAND.
            for (E constant : constants) {
                if (constant.getNumber() == number) {
                    return constant;
                }
            }
            return null;
        }

        protected boolean has(int number) {
            // True when the field was read or set, even if its value is a default such as 0 or an
            // empty string.
            return fields.containsKey(number);
        }

        private List<Object> all(int number) {
            // An absent field reads as an empty list, so callers can loop over it without a null
            // check.
            return fields.getOrDefault(number, Collections.emptyList());
        }

        // A field set more than once reads as its last value, as in protobuf.
        private Object last(int number, Object unset) {
            List<Object> values = fields.get(number);
            return values == null ? unset : values.get(values.size() - 1);
        }

        protected String string(int number) {
            // An unset string reads as the empty string; set bytes are decoded as UTF-8.
            return ((ByteString) last(number, ByteString.EMPTY)).toStringUtf8();
        }

        protected long varint(int number) {
            // An unset varint reads as 0. The cast expects the field to have arrived as a varint;
            // a value of another wire type under this number would throw ClassCastException.
            return (Long) last(number, 0L);
        }

        protected double real(int number) {
            return (Double) last(number, 0d);
        }

        protected byte[] message(int number) {
            // An unset message reads as zero bytes, and read of zero bytes gives an empty map, so
            // a nested getter then returns a message whose fields all read as defaults.
            return ((ByteString) last(number, ByteString.EMPTY)).toByteArray();
        }

        protected <T> List<T> messages(int number, Function<Map<Integer, List<Object>>, T> type) {
            List<T> messages = new ArrayList<>();
            // Each occurrence of the field is parsed on its own into a new message, in wire order.
            for (Object value : all(number)) {
                messages.add(type.apply(read(((ByteString) value).toByteArray())));
            }
            return messages;
        }

        /**
         * An unset field or an unknown number reads as the constant numbered 0, as in proto2.
         */
        protected <E extends Internal.EnumLite> E enumeration(int number, E[] constants) {
            // For example, CommandHeader.getType on a header without field 2 reads varint 0 and
            // returns ZIPS_COMMAND; a value of 7 matches no constant and also falls back to
            // ZIPS_COMMAND.
            E value = forNumber(constants, varint(number));
            return value != null ? value : forNumber(constants, 0);
        }

        /**
         * Unknown numbers are left out, as in proto2.
         */
        protected <E extends Internal.EnumLite> List<E> enumerations(int number, E[] constants) {
            List<E> values = new ArrayList<>();
            for (Object value : all(number)) {
                // Each value is cast to Long, so every entry under this number must have arrived
                // as a varint.
                E constant = forNumber(constants, (Long) value);
                if (constant != null) {
                    values.add(constant);
                }
            }
            return values;
        }

        public abstract static class Builder {
            /**
             * Values are stored already in wire form, so the built message's toByteArray needs no
             * further conversion.
             */
            private final Map<Integer, List<Object>> fields = new TreeMap<>();

            protected void set(int number, Object value) {
                // Replaces any earlier values of the field, so calling the same setter a second
                // time keeps only the new value.
                List<Object> values = new ArrayList<>();
                values.add(wire(value));
                fields.put(number, values);
            }

            protected void add(int number, Object value) {
                // Appends rather than replacing, which is how repeated fields are built up.
                fields.computeIfAbsent(number, n -> new ArrayList<>()).add(wire(value));
            }

            protected Map<Integer, List<Object>> copy() {
                Map<Integer, List<Object>> copy = new TreeMap<>();
                // Each list is copied, so builder calls made after build do not change a message
                // already built; the values themselves are immutable Longs and ByteStrings and are
                // shared.
                fields.forEach((number, values) -> copy.put(number, new ArrayList<>(values)));
                return copy;
            }

            // Embedded messages come in as their bytes. Like protobuf, a null value throws.
            private static Object wire(Object value) {
                Objects.requireNonNull(value);
                if (value instanceof String) {
                    return ByteString.copyFromUtf8((String) value);
                }
                if (value instanceof byte[]) {
                    // The array is copied, so later changes to the caller's array do not reach the
                    // message.
                    return ByteString.copyFrom((byte[]) value);
                }
                if (value instanceof Internal.EnumLite) {
                    // An enum is stored as its number, which for the enums here is the ordinal.
                    return (long) ((Internal.EnumLite) value).getNumber();
                }
                // Any other Number, a Double included, is stored as its long value and later
                // written as a varint.
                return ((Number) value).longValue();
            }
        }
    }

    /**
     * Numbered by ordinal: ZIPS_COMMAND is 0, GENERIC_COMMAND 1 and ZIPS_INTERNAL_COMMAND 2.
     * Inserting or reordering constants changes both what is sent and how received numbers are
     * read.
     */
    public enum CommandType implements Internal.EnumLite {
        ZIPS_COMMAND, GENERIC_COMMAND, ZIPS_INTERNAL_COMMAND;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    public enum GenericType implements Internal.EnumLite {
        ;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    /**
     * Numbered by ordinal: ZIPS_INTERNAL_EVENT 0, ZIPS_EVENT 1, GENERIC_EVENT 2.
     */
    public enum EventType implements Internal.EnumLite {
        ZIPS_INTERNAL_EVENT, ZIPS_EVENT, GENERIC_EVENT;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    /**
     * Its only constant is number 0, the same number an unset code reads as.
     */
    public enum EventCode implements Internal.EnumLite {
        EVENT_KNOX_MTD_STATE_UPDATE;

        @Override
        public int getNumber() {
            return ordinal();
        }
    }

    /**
     * A command for the engine: field 1 holds the header, field 2 a general command and field 3
     * the zips body, each as nested bytes.
     */
    public static final class ProtoPayload extends Message {
        private ProtoPayload(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static ProtoPayload parseFrom(byte[] bytes) {
            return new ProtoPayload(read(bytes));
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public CommandHeader getHeader() {
            // The header is parsed again on every call, so a caller that needs several of its
            // fields can keep the result.
            return new CommandHeader(read(message(1)));
        }

        public GeneralCommand getGeneralCommand() {
            return new GeneralCommand(read(message(2)));
        }

        public ZipsZcloud.zIPSCommand getZipsPayload() {
            // A payload without field 3 is parsed from zero bytes, which gives the default zcloud
            // command.
            return ZipsZcloud.zIPSCommand.parseFrom(message(3));
        }

        public static final class Builder extends Message.Builder {
            public Builder setInternalCommand(InternalCommand value) {
                set(1, value.toByteArray());
                return this;
            }

            public Builder setZipsCommand(ZipsInternal.zIPSCommand value) {
                set(3, value.toByteArray());
                return this;
            }

            public ProtoPayload build() {
                return new ProtoPayload(copy());
            }
        }
    }

    /**
     * A command's header as read; InternalCommand writes the same fields.
     */
    public static final class CommandHeader extends Message {
        private CommandHeader(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public String getCommandId() {
            return string(1);
        }

        public CommandType getType() {
            return enumeration(2, CommandType.values());
        }

        public GenericType getGenericType() {
            return enumeration(3, GenericType.values());
        }

        public ZipsZcloud.zips_command_names getZipsCommandName() {
            // Decodes field 4 with the zcloud name list; InternalCommand.setZipsCommandName writes
            // the same number from the internal list.
            return enumeration(4, ZipsZcloud.zips_command_names.values());
        }
    }

    /**
     * Built only to be nested as a payload header. It has no getters, and its fields 1, 2 and 4
     * line up with CommandHeader's id, type and zips command name.
     */
    public static final class InternalCommand extends Message {
        private InternalCommand(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message.Builder {
            public Builder setId(String value) {
                set(1, value);
                return this;
            }

            public Builder setType(CommandType value) {
                set(2, value);
                return this;
            }

            public Builder setZipsCommandName(ZipsInternal.zips_command_names value) {
                set(4, value);
                return this;
            }

            public InternalCommand build() {
                return new InternalCommand(copy());
            }
        }
    }

    /**
     * Has no typed getters, but its parsed fields are kept, so toByteArray still writes them back
     * out.
     */
    public static final class GeneralCommand extends Message {
        private GeneralCommand(Map<Integer, List<Object>> fields) {
            super(fields);
        }
    }

    /**
     * An event from the engine: field 1 holds the header, field 2 the zips event body and field 3
     * a KnoxStateMessage.
     */
    public static final class ProtoEvent extends Message {
        private ProtoEvent(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static ProtoEvent parseFrom(byte[] bytes) {
            return new ProtoEvent(read(bytes));
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public EventHeader getEventInfo() {
            return new EventHeader(read(message(1)));
        }

        public ZipsInternal.zIPSEvent getZipsEvent() {
            // Decodes field 2 as the internal generation's event, although the builder also
            // accepts the zcloud event under the same number.
            return ZipsInternal.zIPSEvent.parseFrom(message(2));
        }

        public static final class Builder extends Message.Builder {
            public Builder setHeader(EventHeader value) {
                set(1, value.toByteArray());
                return this;
            }

            public Builder setInternalEvent(ZipsInternal.zIPSEvent value) {
                set(2, value.toByteArray());
                return this;
            }

            public Builder setZipsEvent(ZipsZcloud.zIPSEvent value) {
                set(2, value.toByteArray());
                return this;
            }

            public Builder setKnoxMessage(KnoxStateMessage value) {
                set(3, value.toByteArray());
                return this;
            }

            public ProtoEvent build() {
                return new ProtoEvent(copy());
            }
        }
    }

    public static final class EventHeader extends Message {
        private EventHeader(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Decodes field 2 with the internal name list; an unset name reads as the constant
         * numbered 0.
         */
        public ZipsInternal.zips_event_names getEventName() {
            return enumeration(2, ZipsInternal.zips_event_names.values());
        }

        public static final class Builder extends Message.Builder {
            public Builder setEventType(EventType value) {
                set(1, value);
                return this;
            }

            public Builder setType(EventType value) {
                set(1, value);
                return this;
            }

            public Builder setInternalEventName(ZipsInternal.zips_event_names value) {
                set(2, value);
                return this;
            }

            public Builder setZipsEventName(ZipsZcloud.zips_event_names value) {
                set(2, value);
                return this;
            }

            public Builder setCode(EventCode value) {
                set(3, value);
                return this;
            }

            public EventHeader build() {
                return new EventHeader(copy());
            }
        }
    }

    /**
     * Wraps one KnoxStateEvent as nested bytes in field 1; ProtoEvent carries this wrapper in
     * field 3.
     */
    public static final class KnoxStateMessage extends Message {
        private KnoxStateMessage(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message.Builder {
            public Builder setEvent(KnoxStateEvent value) {
                set(1, value.toByteArray());
                return this;
            }

            public KnoxStateMessage build() {
                return new KnoxStateMessage(copy());
            }
        }
    }

    public static final class KnoxStateEvent extends Message {
        private KnoxStateEvent(Map<Integer, List<Object>> fields) {
            super(fields);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Numbered by ordinal: ACTIVATED 0, DEACTIVATED 1, ERROR 2, EULA_REJECTED 3.
         */
        public enum State implements Internal.EnumLite {
            ACTIVATED, DEACTIVATED, ERROR, EULA_REJECTED;

            @Override
            public int getNumber() {
                return ordinal();
            }
        }

        public static final class Builder extends Message.Builder {
            public Builder setState(State value) {
                set(1, value);
                return this;
            }

            public Builder setMessage(String value) {
                set(2, value);
                return this;
            }

            public KnoxStateEvent build() {
                return new KnoxStateEvent(copy());
            }
        }
    }
}
