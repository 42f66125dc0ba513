/*
 * Creates and seeds the local SQLite file that the model classes are stored in. SQLiteOpenHelper
 * calls onCreate once, when the file does not exist yet. onCreate builds the four tables and then
 * fills ZConfig with defaults through insertDefaultSettings and insertSetting. initialize is
 * separate: it registers the same model classes with DatabaseManager, so the table and column
 * names here must match what those classes map to.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.WifiConnection;
import com.prinevia.zdetection.db.model.WifiWhitelist;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zips.zcloud.ZipsZcloud;

/**
 * The detection database: threats, the provider settings, the trusted Wi-Fi access points and the
 * Wi-Fi connection history. Each table is named after its model class and has a column per field.
 */
public class ThreatDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "zdetection.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file to decide whether
     * to call onCreate or onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public ThreatDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Registers the model classes with the object mapping.
     */
    public static void initialize() {
        // Each class registered here has a table of the same name that onCreate builds.
        DatabaseManager manager = DatabaseManager.getInstance();
        manager.register(Threat.class);
        manager.register(ZConfig.class);
        manager.register(WifiWhitelist.class);
        manager.register(WifiConnection.class);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is AUTOINCREMENT, so SQLite never reuses the id of a deleted row. threatTime is
        // stored as an INTEGER, and all forensic detail goes into one text column.
        db.execSQL("CREATE TABLE Threat (_id INTEGER PRIMARY KEY AUTOINCREMENT, mitigated INTEGER, simulated INTEGER, "
                + "subsequent INTEGER, threatForensicJSON TEXT, threatInternalId INTEGER, threatTime INTEGER, threatUUID TEXT)");
        // Each setting is a key/value row with an integer value. key has no UNIQUE constraint, so
        // inserting the same key twice adds a second row instead of replacing the first.
        db.execSQL("CREATE TABLE ZConfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value INTEGER)");
        db.execSQL("CREATE TABLE WifiWhitelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, bssid TEXT)");
        db.execSQL("CREATE TABLE WifiConnection (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, bssid TEXT, "
                + "frequency INTEGER, connectTime TEXT, disconnectTime TEXT)");
        // The defaults are inserted inside the same onCreate transaction, so a new database never
        // exists without its settings. This runs only when the file is created, not when it is
        // opened later.
        insertDefaultSettings(db);
    }

    /**
     * This is never reached while DATABASE_VERSION stays 1. A higher version with nothing added
     * here would leave the existing tables exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * One row per setting: detection running, last changed from the console, full local event
     * detail, IMPORTANT as the local and remote event severity and a 15 minute polling interval.
     */
    public static void insertDefaultSettings(SQLiteDatabase db) {
        // Enum settings are stored as their protocol enum numbers from getNumber(), so readers
        // must map each integer back through the same enums. ZConfig has no unique key, so calling
        // this on a seeded database adds a second row for every setting.
        insertSetting(db, ZConfigs.DETECTION_ENGINE_STATE, ZipsZcloud.zEventSendApplicationSettings.engine_state.RUNNING.getNumber());
        insertSetting(db, ZConfigs.DETECTION_MODIFIED_FROM, ZipsZcloud.zEventSendApplicationSettings.engine_modification_source.CONSOLE.getNumber());
        insertSetting(db, ZConfigs.LOCAL_EVENT_DETAIL, ZipsZcloud.zEventSendApplicationSettings.event_detail.FULL.getNumber());
        insertSetting(db, ZConfigs.LOCAL_EVENT_SEVERITY, ZipsZcloud.zEventSendApplicationSettings.event_severity.IMPORTANT.getNumber());
        insertSetting(db, ZConfigs.REMOTE_EVENT_SEVERITY, ZipsZcloud.zEventSendApplicationSettings.event_severity.IMPORTANT.getNumber());
        // This is a plain number, not an enum number like the rows above.
        insertSetting(db, ZConfigs.POLLING_INTERVAL, 15);
    }

    /**
     * Writes one row, keyed by the setting's text key rather than its enum constant name.
     * db.insert signals failure by returning -1, not by throwing.
     */
    private static void insertSetting(SQLiteDatabase db, ZConfigs config, int value) {
        ContentValues values = new ContentValues();
        values.put("key", config.getTextKey());
        values.put("value", value);
        db.insert("ZConfig", null, values);
    }
}
