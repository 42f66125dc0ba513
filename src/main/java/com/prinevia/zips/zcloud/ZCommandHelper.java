/*
 * Serializes a protobuf payload message to its wire-format bytes.
 */
package com.prinevia.zips.zcloud;

import com.prinevia.PrineviaProto;

public class ZCommandHelper {

    public static byte[] toByteArray(PrineviaProto.ProtoPayload payload) {
        return payload.toByteArray();
    }
}
