package com.prinevia.zdetection.threats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;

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

    private void insertThreat(ThreatType type, String uuid, boolean mitigated, JSONObject forensics) {
        ContentValues values = new ContentValues();
        values.put("threatUUID", uuid);
        values.put("threatInternalId", type.getValue());
        values.put("threatTime", 1000L);
        values.put("mitigated", mitigated);
        values.put("threatForensicJSON", forensics.toString());
        context.getContentResolver().insert(ZDetectionProvider.getThreatsUri(context), values);
    }

    @Test
    public void appThreatsAreSortedIntoDownloadedAndSideloaded() throws Exception {
        String download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bad.apk").getPath();
        insertThreat(ThreatType.APK_SUSPECTED, "apk", false, new JSONObject().put("MalwarePath", download).put("MalwareName", "Trojan.X"));
        insertThreat(ThreatType.SIDELOADED_APP, "side", false, new JSONObject().put("SideloadedAppPackage", "com.example.side"));
        insertThreat(ThreatType.SIDELOADED_APP, "old", true, new JSONObject().put("SideloadedAppPackage", "com.example.old"));

        AppThreatClassification classification = new AppThreatClassifier(context).getClassification();

        assertEquals(download, classification.getDownloadedMalware().get(0).getPath());
        assertEquals("[com.example.side]", classification.getInstalledSideLoaded().toString());
        assertEquals(2, classification.getActiveThreats().size());
    }

    @Test
    public void hostThreatIsActiveOnlyWhileItsSettingIsOn() throws Exception {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        insertThreat(ThreatType.USB_DEBUGGING_ON, "adb", false, new JSONObject());
        insertThreat(ThreatType.DEVELOPER_OPTIONS_ON, "dev", false, new JSONObject());
        insertThreat(ThreatType.SYSTEM_TAMPERING, "tamper", true, new JSONObject());

        HostThreatClassification classification = new HostThreatClassifier(context).getClassification();

        assertTrue(classification.isAdbEnabled());
        assertTrue(classification.isCompromised());
        assertEquals(1, classification.getActiveThreats().size());
        assertEquals(ThreatType.USB_DEBUGGING_ON, classification.getActiveThreats().iterator().next().getThreatType());
    }

    @Test
    public void mitigatedNetworkThreatIsNotActive() throws Exception {
        insertThreat(ThreatType.ARP_MITM, "arp", false, new JSONObject().put("Bssid", "aa:bb"));
        insertThreat(ThreatType.SSL_STRIP, "ssl", true, new JSONObject());

        NetworkThreatClassification classification = new NetworkThreatClassifier(context).getClassification();

        assertEquals(2, classification.getThreats().size());
        assertEquals(1, classification.getActiveThreats().size());
        assertFalse(classification.hasActiveCriticalThreat());
    }
}
