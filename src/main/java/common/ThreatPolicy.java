/*
 * Per-threat policy store that hands out default entries on demand. Asking for an unknown threat
 * id creates an IMPORTANT entry, caches it and returns that same instance on every later call. The
 * disabled-id set starts empty, serverUrl stays null until assigned, and the constructor ignores
 * its context.
 */
package common;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import o.ThreatPolicyEntry;

/**
 * How each threat type is shown and whether it is collected. The policy comes from the cloud;
 * until one is received every type is collected with IMPORTANT severity and no policy message,
 * and there is no policy server.
 */
public class ThreatPolicy {
    public String serverUrl;

    private final Map<Integer, ThreatPolicyEntry> entries = new HashMap<>();
    private final Set<Integer> disabledThreatIds = new HashSet<>();

    public ThreatPolicy(Context context) {
    }

    public ThreatPolicyEntry getThreatInfo(int threatId) {
        return getEntry(threatId);
    }

    /**
     * Synchronized so that two threads asking for the same new id share one cached entry.
     */
    public synchronized ThreatPolicyEntry getEntry(int threatId) {
        ThreatPolicyEntry entry = entries.get(threatId);
        if (entry == null) {
            entry = new ThreatPolicyEntry(threatId, ThreatSeverity.IMPORTANT);
            entries.put(threatId, entry);
        }
        return entry;
    }

    public Collection<Integer> getDisabledThreatIds() {
        return disabledThreatIds;
    }
}
