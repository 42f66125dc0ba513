/*
 * Registers ZDetectionProvider under its authority, then goes through the content resolver the
 * same way the library does. One test walks a threat row through insert, read, update and delete.
 * The other reads a default setting from a fresh database.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.zcloud.ZipsZcloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import phone.PhoneRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(PhoneRunner.class)
public class ThreatDatabaseHelperTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ZDetectionInternal.initAppContext(context);
        // The authority must be the package name plus ".zdetection.provider", the one the
        // provider's URIs use; otherwise the resolver calls below find no provider.
        Robolectric.setupContentProvider(ZDetectionProvider.class, context.getPackageName() + ".zdetection.provider");
    }

    // A threat row goes through the provider: stored with compressed forensics, read back, marked
    // mitigated by its uuid and deleted with all threats.
    @Test
    public void threatRowIsInsertedQueriedUpdatedAndDeleted() {
        ContentValues values = new ContentValues();
        values.put("threatUUID", "uuid-1");
        // The type is stored by its numeric value, not by the enum name.
        values.put("threatInternalId", ThreatType.DEVICE_ROOTED.getValue());
        values.put("threatTime", 1000L);
        values.put("mitigated", false);
        values.put("threatForensicJSON", "{\"OsVersion\":\"14\"}");
        context.getContentResolver().insert(ZDetectionProvider.getThreatsUri(context), values);

        Threat threat = ThreatUtil.getThreat(context, "uuid-1");
        // The forensic JSON is read back out of the stored row, so OsVersion survives the round
        // trip.
        assertEquals("14", threat.getOsVersion());
        assertEquals(1000L, threat.getAttackTime());
        assertFalse(threat.isMitigated());

        ContentValues mitigated = new ContentValues();
        mitigated.put("mitigated", true);
        // Appending "uuid" and the uuid addresses this one row; the update passes no selection of
        // its own.
        Uri uuidUri = ZDetectionProvider.getThreatsUri(context).buildUpon().appendPath("uuid").appendPath("uuid-1").build();
        context.getContentResolver().update(uuidUri, mitigated, null, null);
        assertTrue(ThreatUtil.getThreat(context, "uuid-1").isMitigated());

        // A delete on the base threats URI with no selection removes every row, so the lookup by
        // uuid then gives null.
        context.getContentResolver().delete(ZDetectionProvider.getThreatsUri(context), null, null);
        assertNull(ThreatUtil.getThreat(context, "uuid-1"));
    }

    // A new database starts with the default settings, detection switched on.
    @Test
    public void newDatabaseHasDetectionRunning() {
        // A single setting is addressed by appending the config's text key to the settings URI.
        Uri uri = ZDetectionProvider.getSettingsUri(context).buildUpon().appendPath(ZConfigs.DETECTION_ENGINE_STATE.getTextKey()).build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // DatabaseManager maps the cursor to one ZConfig; the cursor is not closed by that call,
        // so it is closed by hand right after.
        ZConfig config = DatabaseManager.getInstance().getResultList(cursor).asSingle(ZConfig.class);
        cursor.close();
        // The default engine state is stored as the number of the RUNNING constant, so it is
        // compared through getValueAsInt.
        assertEquals(ZipsZcloud.zEventSendApplicationSettings.engine_state.RUNNING.getNumber(), config.getValueAsInt());
    }
}
