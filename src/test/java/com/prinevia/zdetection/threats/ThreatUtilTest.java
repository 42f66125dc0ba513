/*
 * Stores three threats through ZDetectionProviderTest.insertThreat, then checks the static
 * ThreatUtil queries and the bulk delete against them.
 */
package com.prinevia.zdetection.threats;

import static com.prinevia.zdetection.db.contentprovider.ZDetectionProviderTest.insertThreat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class ThreatUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // The library's threat queries over the provider: active and mitigated, by type and category,
    // the latest one, and deleting all threats after mitigating the active ones.
    @Test
    public void threatsAreQueriedAndDeleted() {
        // Three rows: one active network threat, plus two root threats of which the older one is
        // mitigated.
        insertThreat(ThreatType.ARP_MITM, "arp", 2000L, false, "{}");
        insertThreat(ThreatType.DEVICE_ROOTED, "root-old", 1000L, true, "{}");
        insertThreat(ThreatType.DEVICE_ROOTED, "root-new", 3000L, false, "{}");

        assertEquals(2, ThreatUtil.getAllActiveThreats().size());
        // root-old is the only mitigated row, so it is the only entry.
        assertEquals("root-old", ThreatUtil.getAllMitigatedThreats().get(0).getThreatUUID());
        // root-old is left out because it is mitigated, even though its type matches.
        assertEquals(1, ThreatUtil.getActiveThreats(ThreatType.DEVICE_ROOTED).size());
        // Of the three rows, only the ARP threat counts as a network threat.
        assertEquals("arp", ThreatUtil.getAllNetworkThreats().get(0).getThreatUUID());
        // active threats first, newest first
        assertEquals("root-new", ThreatUtil.getLastThreat(context, null).getThreatUUID());
        // With a type given, only threats of that type are considered, so the newer root threat
        // loses.
        assertEquals("arp", ThreatUtil.getLastThreat(context, ThreatType.ARP_MITM).getThreatUUID());

        ThreatUtil.deleteAllThreats(context);
        assertTrue(ThreatUtil.getAllThreats().isEmpty());
    }
}
