/*
 * One record per threat type. The type id is fixed when the object is built, while severity is
 * public and can be replaced later. The message starts as null, and nothing in this class assigns
 * it.
 */
package o;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

import common.Logger2;

/**
 * The policy of one threat type: its severity and the message the cloud set for it, if any.
 */
public class ThreatPolicyEntry {
    public ThreatSeverity severity;

    private final int threatId;
    private Message message;

    public ThreatPolicyEntry(int threatId, ThreatSeverity severity) {
        this.threatId = threatId;
        this.severity = severity;
    }

    /**
     * Null when the policy sets no message for this type.
     */
    public Message getMessage() {
        return message;
    }

    /**
     * Adds the type id as a prefix, so lines from different entries can be told apart, for example
     * "ThreatPolicy[7]: text".
     */
    public void log(String text) {
        Logger2.debug("ThreatPolicy[" + threatId + "]: " + text);
    }

    /**
     * Texts the policy shows instead of the built-in ones.
     */
    public static class Message {
        public String alertText;
        public String buttonText;
        public String moreInfoUrl;
    }
}
