/*
 * Fills the threat provider through ZDetectionProviderTest.insertThreat, passing type, uuid, time,
 * mitigated flag and forensic JSON. Each test then builds one classifier on the application
 * context and checks how it sorts the stored rows.
 */
package com.prinevia.zdetection.threats;

import static com.prinevia.zdetection.db.contentprovider.ZDetectionProviderTest.insertThreat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.prinevia.zdetection.api.v1.ThreatType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import phone.PhoneRunner;

/**
 * The three classifiers over the threats stored in the provider: mitigated threats and threats
 * whose condition is gone are not active.
 */
@RunWith(PhoneRunner.class)
public class ThreatClassifiersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appThreatsAreSortedIntoDownloadedAndSideloaded() throws Exception {
        // The APK path lies in the public Downloads folder, and the classifier reports it among
        // downloaded malware with the path unchanged.
        String download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bad.apk").getPath();
        insertThreat(ThreatType.APK_SUSPECTED, "apk", 1000L, false, new JSONObject().put("MalwarePath", download).put("MalwareName", "Trojan.X").toString());
        insertThreat(ThreatType.SIDELOADED_APP, "side", 1000L, false, new JSONObject().put("SideloadedAppPackage", "com.example.side").toString());
        // Mitigated, so this app must appear neither in getInstalledSideLoaded nor among the
        // active threats.
        insertThreat(ThreatType.SIDELOADED_APP, "old", 1000L, true, new JSONObject().put("SideloadedAppPackage", "com.example.old").toString());

        AppThreatClassification classification = new AppThreatClassifier(context).getClassification();

        assertEquals(download, classification.getDownloadedMalware().get(0).getPath());
        assertEquals("[com.example.side]", classification.getInstalledSideLoaded().toString());
        // Two active threats: the suspected APK and the unmitigated sideloaded app.
        assertEquals(2, classification.getActiveThreats().size());
    }

    @Test
    public void hostThreatIsActiveOnlyWhileItsSettingIsOn() throws Exception {
        // ADB_ENABLED at 1 keeps the USB debugging threat's condition in place; developer options
        // are never switched on here, so that threat does not count as active.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        insertThreat(ThreatType.USB_DEBUGGING_ON, "adb", 1000L, false, "{}");
        insertThreat(ThreatType.DEVELOPER_OPTIONS_ON, "dev", 1000L, false, "{}");
        // Mitigated, so it stays out of the active threats whatever the settings say.
        insertThreat(ThreatType.SYSTEM_TAMPERING, "tamper", 1000L, true, "{}");

        HostThreatClassification classification = new HostThreatClassifier(context).getClassification();

        assertTrue(classification.isAdbEnabled());
        assertTrue(classification.isCompromised());
        assertEquals(1, classification.getActiveThreats().size());
        // The single active threat is the one whose setting is on.
        assertEquals(ThreatType.USB_DEBUGGING_ON, classification.getActiveThreats().iterator().next().getThreatType());
    }

    @Test
    public void mitigatedNetworkThreatIsNotActive() throws Exception {
        insertThreat(ThreatType.ARP_MITM, "arp", 1000L, false, new JSONObject().put("Bssid", "aa:bb").toString());
        // Mitigated, so getThreats counts it but getActiveThreats does not.
        insertThreat(ThreatType.SSL_STRIP, "ssl", 1000L, true, "{}");

        NetworkThreatClassification classification = new NetworkThreatClassifier(context).getClassification();

        assertEquals(2, classification.getThreats().size());
        assertEquals(1, classification.getActiveThreats().size());
        // The remaining active ARP threat on its own does not make hasActiveCriticalThreat true.
        assertFalse(classification.hasActiveCriticalThreat());
    }
}
