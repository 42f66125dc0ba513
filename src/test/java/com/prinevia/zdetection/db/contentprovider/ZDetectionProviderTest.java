/*
 * Works through the ZDetectionProvider with the application's ContentResolver, on the threat,
 * setting, Wi-Fi whitelist and Wi-Fi connection URIs. Threats go in through insertThreat and are
 * read back by row, category and type. Their stored forensics are also read straight from the
 * table through ThreatDatabaseHelper. Setting rows are mapped to ZConfig through DatabaseManager.
 * The whitelist and connection tests check which rows each row URI selects for query, update and
 * delete.
 */
package com.prinevia.zdetection.db.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import core.DatabaseManager;
import core.ThreatDatabaseHelper;
import phone.PhoneRunner;

/**
 * The provider as the manifest registers it, created at process start, reached through the
 * ContentResolver on the URIs of its UriMatcher.
 */
@RunWith(PhoneRunner.class)
public class ZDetectionProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /** Stores a threat through the provider, as the library's engine side does; the threat tests share it. */
    public static Uri insertThreat(ThreatType type, String uuid, long time, boolean mitigated, String forensics) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("threatUUID", uuid);
        values.put("threatInternalId", type.getValue());
        values.put("threatTime", time);
        values.put("mitigated", mitigated);
        values.put("threatForensicJSON", forensics);
        return context.getContentResolver().insert(ZDetectionProvider.getThreatsUri(context), values);
    }

    /**
     * Closes the cursor before returning its row count.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    // Threats are stored with compressed forensics and read back by id, by type and by category.
    @Test
    public void threatsAreReadByIdTypeAndCategory() {
        Uri network = insertThreat(ThreatType.ARP_MITM, "net-1", 1000L, false, "{\"Bssid\":\"aa:bb\"}");
        // Same forensics but a device-category type, so the category counts below can tell the two
        // threats apart.
        insertThreat(ThreatType.DEVICE_ROOTED, "dev-1", 1000L, false, "{\"Bssid\":\"aa:bb\"}");

        // Reads the table directly, bypassing the provider, to see the stored form.
        try (Cursor stored = new ThreatDatabaseHelper(context).getReadableDatabase().query("Threat", new String[]{"threatForensicJSON"},
                "threatUUID = ?", new String[]{"net-1"}, null, null, null)) {
            stored.moveToFirst();
            // The stored text differs from the JSON given, yet the provider's read below recovers
            // the BSSID, so the provider decodes on read.
            assertNotEquals("{\"Bssid\":\"aa:bb\"}", stored.getString(0));
        }
        try (Cursor cursor = resolver.query(network, null, null, null, null)) {
            Threat threat = DatabaseManager.getInstance().getResultList(cursor).asSingle(Threat.class);
            assertEquals("net-1", threat.getThreatUUID());
            assertEquals("aa:bb", threat.getBSSID());
        }
        // Each threat falls in exactly one category: ARP_MITM under network, DEVICE_ROOTED under
        // device and neither under apps.
        assertEquals(1, count(ZDetectionProvider.getThreatsNetworkUri(context)));
        assertEquals(1, count(ZDetectionProvider.getThreatsDeviceUri(context)));
        assertEquals(0, count(ZDetectionProvider.getThreatsAppsUri(context)));
        // The type URI takes the numeric type as its last path segment.
        assertEquals(1, count(ZDetectionProvider.getThreatsTypeUri(context).buildUpon()
                .appendPath(Integer.toString(ThreatType.DEVICE_ROOTED.getValue())).build()));

        // Deleting through a single threat's URI must throw, so fail marks a delete that goes
        // through.
        try {
            resolver.delete(network, null, null);
            fail("single threats are not deleted");
        } catch (RuntimeException expected) {
        }
    }

    // Stopping detection by the engine-state setting also records where it was changed from; a
    // value that is no engine state is refused.
    @Test
    public void settingIsUpdatedByKey() {
        // A setting's URI ends in its text key.
        Uri state = ZDetectionProvider.getSettingsUri(context).buildUpon().appendPath(ZConfigs.DETECTION_ENGINE_STATE.getTextKey()).build();
        ContentValues values = new ContentValues();
        values.put("value", ZipsZcloud.zEventSendApplicationSettings.engine_state.STOPPED.getNumber());
        assertEquals(1, resolver.update(state, values, null, null));

        assertEquals(ZipsZcloud.zEventSendApplicationSettings.engine_state.STOPPED.getNumber(), setting(state));
        // Writing the engine state also sets DETECTION_MODIFIED_FROM to DEVICE, and only that
        // update could have set it here.
        assertEquals(ZipsZcloud.zEventSendApplicationSettings.engine_modification_source.DEVICE.getNumber(),
                setting(ZDetectionProvider.getSettingsUri(context).buildUpon().appendPath(ZConfigs.DETECTION_MODIFIED_FROM.getTextKey()).build()));

        // Reuses the values with a number that is no engine_state value, which the provider
        // refuses by throwing.
        values.put("value", 7);
        try {
            resolver.update(state, values, null, null);
            fail("7 is no engine state");
        } catch (RuntimeException expected) {
        }
    }

    /**
     * Reads the single ZConfig row that a setting URI selects and returns its value as an int.
     */
    private int setting(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return DatabaseManager.getInstance().getResultList(cursor).asSingle(ZConfig.class).getValueAsInt();
        }
    }

    // A trusted access point is added, found by its BSSID and removed again.
    @Test
    public void wifiWhitelistEntryIsAddedFoundAndDeleted() {
        // The authority is the package name followed by ".zdetection.provider".
        Uri list = Uri.parse("content://" + context.getPackageName() + ".zdetection.provider/wifiwhitelist");
        ContentValues values = new ContentValues();
        values.put("bssid", "00:11:22:33:44:55");
        Uri entry = resolver.insert(list, values);

        // The entry URI is the list URI with the BSSID appended, so entries are addressed by
        // BSSID.
        assertEquals(list + "/00:11:22:33:44:55", entry.toString());
        assertEquals(1, count(entry));
        assertEquals(1, resolver.delete(entry, null, null));
        assertEquals(0, count(entry));

        // an update through an entry's URI changes that entry alone
        resolver.insert(list, values);
        values.put("bssid", "66:55:44:33:22:11");
        Uri other = resolver.insert(list, values);
        values.put("bssid", "00:11:22:33:44:66");
        // Changes only the row that entry addresses. other still selects its own row afterwards.
        assertEquals(1, resolver.update(entry, values, null, null));
        assertEquals(1, count(other));
    }

    // Wi-Fi connections are stored and looked up by BSSID, newest first.
    @Test
    public void wifiConnectionIsFoundByBssid() {
        ContentValues values = new ContentValues();
        values.put("ssid", "office");
        values.put("bssid", "66:77:88:99:aa:bb");
        values.put("connectTime", "1");
        resolver.insert(ZDetectionProvider.getWifiUri(context), values);
        values.put("connectTime", "2");
        // Same BSSID twice, with connectTime 1 and then 2. The URI returned for the second insert
        // is queried below.
        Uri connection = resolver.insert(ZDetectionProvider.getWifiUri(context), values);

        try (Cursor cursor = resolver.query(connection, null, null, null, null)) {
            // Two rows come back because the URI selects by BSSID, not by row.
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            // The first row is the later connection, so results come newest first.
            assertEquals("2", cursor.getString(cursor.getColumnIndex("connectTime")));
        }
    }
}
