/*
 * Checks that DateFormatter's static stats keep a long counter and a string set across reads and
 * writes, with the app context set on ZDetectionInternal before each test.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import phone.PhoneRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(PhoneRunner.class)
public class DateFormatterTest {

    @Before
    public void setUp() {
        // The stats are written through the app context that ZDetectionInternal holds, so it is
        // set before every test.
        ZDetectionInternal.initAppContext(RuntimeEnvironment.getApplication());
    }

    // The phishing counters of the VPN grow by incStat from whatever was stored before.
    @Test
    public void incStatAddsToTheStoredCount() {
        DateFormatter.setStat("STAT_TEST_COUNT", 5L);
        DateFormatter.incStat("STAT_TEST_COUNT", 2L);
        // The stored 5 plus 2 gives 7.
        assertEquals(7L, DateFormatter.getLStat("STAT_TEST_COUNT"));
    }

    // ZVpnSettings adds to the set it reads, so the stored set must not change until it is set again.
    @Test
    public void setStatKeepsItsOwnCopy() {
        DateFormatter.setStat("STAT_TEST_DOMAINS", Collections.singleton("a.example.com"));
        Set<String> domains = DateFormatter.getSetStat("STAT_TEST_DOMAINS");
        // The set is changed only in memory; the second read below shows whether that change
        // reached storage.
        domains.add("b.example.com");

        Set<String> stored = DateFormatter.getSetStat("STAT_TEST_DOMAINS");
        assertTrue(stored.contains("a.example.com"));
        assertFalse(stored.contains("b.example.com"));
    }
}
