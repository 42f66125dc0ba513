/*
 * Serves a content provider over the threat, settings, Wi-Fi whitelist and Wi-Fi connection tables
 * held by ThreatDatabaseHelper. Every entry point matches the URI against the integer codes
 * registered in onCreate and switches on that code, so the codes in getType, insert,
 * internal_query, delete, update and getNotifyUri must stay in step. Each write ends in
 * notifyChange on a collection URI chosen by getNotifyUri, and query registers returned cursors on
 * that same URI so observers refresh. When the notified URI is the settings or Wi-Fi whitelist
 * collection, a SettingsSyncTask is started on a new thread to push the current settings through
 * Zcloud.
 */
package com.prinevia.zdetection.db.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ZConfigs;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.WifiConnection;
import com.prinevia.zdetection.db.model.WifiWhitelist;
import com.prinevia.zdetection.db.model.ZConfig;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.util.Collection;
import java.util.HashSet;

import core.DatabaseManager;
import common.DatabaseSession;
import core.CursorResultList;
import common.ThreatCursorWrapper;
import common.Logger2;
import core.ThreatDatabaseHelper;

public class ZDetectionProvider extends ContentProvider {

	public static final String SETTINGS_PATH_SINGLE = "settings";

	private static final String THREAT_PATH_SINGLE_ID = "threats/id";
	private static final String THREAT_PATH_SINGLE_UUID = "threats/uuid";
	public static final String THREAT_PATH = "threats";
	public static final String THREAT_PATH_TYPE = THREAT_PATH+"/type";
	public static final String THREAT_PATH_DEVICE = THREAT_PATH+"/device";
	public static final String THREAT_PATH_NETWORK = THREAT_PATH+"/network";
	public static final String THREAT_PATH_APPS = THREAT_PATH+"/apps";

	private static final String WIFI_WHITELIST_PATH = "wifiwhitelist";
	private static final String WIFI_WHITELIST_PATH_SINGLE = WIFI_WHITELIST_PATH+"/*"; //access via bssid

	public static final String WIFI_PATH = "wifi";
	/**
	 * Matches wifi/bssid/<bssid>, so the BSSID is path segment 2 rather than 1.
	 */
	public static final String WIFI_PATH_BSSID = WIFI_PATH+"/bssid/*"; //access via bssid



	/**
	 * Registered under code 10. Inserting here stores nothing but still sends the settings
	 * notification, which starts a settings sync.
	 */
	public static final String SETTINGS_UPDATE_INTERNAL = "settings_update_internal";

	/**
	 * Created in onCreate; package-private because SettingsSyncTask reads through it too.
	 */
	ThreatDatabaseHelper dbHelper;

	static {
		// Runs once when the class loads, before onCreate builds the first ThreatDatabaseHelper.
		ThreatDatabaseHelper.initialize();
	}

	private UriMatcher uriMatcher;
	/**
	 * Builds the authority from the host package name plus .zdetection.provider, e.g.
	 * com.example.app gives com.example.app.zdetection.provider. If reading the package name
	 * throws, the fixed fallback string is kept.
	 */
	private static String getAuthority(Context context){
		String tmp = "com.prinevia.zdetection.zdetection.provider";
		try{
			tmp= context.getPackageName()+".zdetection.provider";
		}
		catch(Exception xe){}

		return tmp;
	}
	public static Uri getThreatsUri(Context context){
		return Uri.parse("content://"+getAuthority(context)+"/"+THREAT_PATH);
	}

	public static Uri getThreatsTypeUri(Context context){
		return Uri.parse("content://"+getAuthority(context)+"/"+THREAT_PATH_TYPE);
	}

	public static Uri getThreatsNetworkUri(Context context){
		return Uri.parse("content://"+getAuthority(context)+"/"+THREAT_PATH_NETWORK);
	}

	public static Uri getThreatsAppsUri(Context context){
		return Uri.parse("content://"+getAuthority(context)+"/"+THREAT_PATH_APPS);
	}

	public static Uri getThreatsDeviceUri(Context context){
		return Uri.parse("content://"+getAuthority(context)+"/"+THREAT_PATH_DEVICE);
	}

	public static Uri getSettingsUri(Context context){
		return Uri.parse("content://"+getAuthority(context)+"/"+SETTINGS_PATH_SINGLE);
	}

	public static Uri getSettingsUpdateInternalUri(Context context){
		return Uri.parse("content://"+getAuthority(context)+"/"+SETTINGS_UPDATE_INTERNAL);
	}

	public static Uri getWifiUri(Context context){
		return Uri.parse("content://"+getAuthority(context)+"/"+WIFI_PATH);
	}

	@Override
	public boolean onCreate() {
		boolean ok = false;

		Zcloud.no_op_load();
		ZDetectionInternal.initAppContext(getContext());

		log("start: onCreate");
		// Each path gets a fixed integer code, and the same numbers are switched on throughout
		// this class. A path not listed here matches NO_MATCH (-1), which every switch sends to
		// its default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(getAuthority(getContext()), SETTINGS_PATH_SINGLE, 1);
		uriMatcher.addURI(getAuthority(getContext()), SETTINGS_PATH_SINGLE+"/*", 2);

		uriMatcher.addURI(getAuthority(getContext()), WIFI_WHITELIST_PATH, 5);
		uriMatcher.addURI(getAuthority(getContext()), WIFI_WHITELIST_PATH_SINGLE, 6);

		uriMatcher.addURI(getAuthority(getContext()), THREAT_PATH, 7);
		// Only one wildcard segment is accepted after id or uuid, so threats/id/42 matches code 8
		// but threats/id/42/x matches nothing.
		uriMatcher.addURI(getAuthority(getContext()), THREAT_PATH_SINGLE_ID+"/*", 8);
		uriMatcher.addURI(getAuthority(getContext()), THREAT_PATH_SINGLE_UUID+"/*", 9);

		uriMatcher.addURI(getAuthority(getContext()), SETTINGS_UPDATE_INTERNAL, 10);

		uriMatcher.addURI(getAuthority(getContext()), THREAT_PATH_NETWORK, 11);
		uriMatcher.addURI(getAuthority(getContext()), THREAT_PATH_APPS, 13);
		uriMatcher.addURI(getAuthority(getContext()), THREAT_PATH_DEVICE, 12);

		uriMatcher.addURI(getAuthority(getContext()), WIFI_PATH, 14);
		uriMatcher.addURI(getAuthority(getContext()), WIFI_PATH_BSSID, 15);

		// Matches threats/type/<threatInternalId>; internal_query reads the id from path segment
		// 2.
		uriMatcher.addURI(getAuthority(getContext()), THREAT_PATH_TYPE+"/*", 16);

		// Every query, insert, update and delete below opens its database through this helper.
		dbHelper = new ThreatDatabaseHelper(getContext());
		ok = true;
		log("end: onCreate");
		return ok;
	}

	@Override
	public String getType(Uri uri) {

		// Single-row routes return a cursor.item type and collection routes a cursor.dir type.
		// Codes with no case, including 10 to 13, return null.
		String type = null;

		switch (uriMatcher.match(uri)) {

		case 1:
			type = "vnd.android.cursor.dir/vnd.com.prinevia.zdetection.provider.settings";
			break;

		case 2: //getting by key
			type = "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.settings";
			break;

		case 5:
			type = "vnd.android.cursor.dir/vnd.com.prinevia.zdetection.provider.wifiwhitelist";
			break;

		case 6: //getting by key
			type = "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.wifiwhitelist";
			break;

		case 7:
        case 16:
			type = "vnd.android.cursor.dir/vnd.com.prinevia.zdetection.provider.threat";
			break;

		case 8: //getting by _id
			type = "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.threat";
			break;

		case 9: //getting by uuid
			type = "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.threat";
			break;


		case 14:
			type = "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.wifi";
			break;

		case 15:
			type = "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.wifi";
			break;


		default:

			break;

		}

		return type;

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		log("start: insert: "+uri);
		try {
			log("start: insertInternal");
			long number = -1;
			// Codes 5 and 6 both insert into WifiWhitelist, so a BSSID in the URI path is ignored
			// and the row comes only from values.
			switch (uriMatcher.match(uri)) {

			case 5:
			case 6:
				DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).insert(WifiWhitelist.class, values);
				log("end: insertInternal");
				// The returned URI is built from the bssid value in values, not from the inserted
				// row id.
				ret = Uri.parse((Uri.parse("content://"+getAuthority(getContext())+"/"+WIFI_WHITELIST_PATH))+"/"+values.getAsString("bssid"));
				break;

			case 16:
			case 7:
			case 8:
			case 9:
				// The forensic JSON in values is replaced by its compressed form before the
				// insert, so the caller's ContentValues object is changed as well.
				String threatForensic = values.getAsString("threatForensicJSON");

				String compressedStr = ThreatCursorWrapper.compress(threatForensic);


				values.put("threatForensicJSON", compressedStr);
				number = DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).insert(Threat.class, values);
				log("end: insertInternal");
				ret = Uri.parse((Uri.parse("content://"+getAuthority(getContext())+"/"+THREAT_PATH))+"/id/"+number);
				break;

			case 10: //nothing is stored; only the settings update uri is returned
				log("end: insertInternal");
				ret = Uri.parse(("content://"+getAuthority(getContext())+"/"+SETTINGS_UPDATE_INTERNAL));
				break;

			case 14:
				number = DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).insert(WifiConnection.class, values);
				log("end: insertInternal");
				ret = Uri.parse((Uri.parse("content://"+getAuthority(getContext())+"/"+WIFI_PATH))+"/bssid/"+values.getAsString("bssid"));
				break;

			default:
				// Unknown codes throw rather than return null; SQLiteConstraintException is the
				// only exception caught below.
				throw new RuntimeException("Uri "+uri+" does not allow inserts");
			}
			// Reached only after a successful insert, so a constraint failure returns null with no
			// notification and no settings sync.
			notifyChange(getNotifyUri(uri));
		} catch (SQLiteConstraintException e) {
			ret = null;
		}
		log("end: insert: "+uri);
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		log("start: query: "+uri);
		Cursor cur = internal_query(uri, projection, selection, selectionArgs, sortOrder);
		if (cur != null) {
			cur.setNotificationUri(getContext().getContentResolver(), getNotifyUri(uri));
		}
		log("end: query: "+uri);
		return  cur;
	}

	/**
	 * Package-private so SettingsSyncTask can log through it. The thread name is included because
	 * the sync runs on its own thread.
	 */
	static void log(String msg){
		Logger2.debug("ZDetectionProvider("+Thread.currentThread().getName()+"): "+msg);
	}

	private Cursor internal_query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		log("start: internal_query: "+uri);
		Cursor cur = null;
		Collection<Integer> policy;
		switch (uriMatcher.match(uri)) {
		case 1:
			log("end: internal_query: "+uri);
			// The caller's arguments are not applied on this route. Only routes 7 and 11 to 13 use
			// selection and selectionArgs, and no route uses projection or sortOrder.
			cur =  new DatabaseSession.QueryBuilder<ZConfig>(ZConfig.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase())).query().cursor;
			break;

		case 2:
		{
			log("end: internal_query: "+uri);
			DatabaseSession.QueryBuilder<ZConfig> query = new DatabaseSession.QueryBuilder<ZConfig>(ZConfig.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase()));
			query.selection = "key = ?";
			// For settings/<key>, path segment 0 is settings and segment 1 is the key.
			query.selectionArgs = new String[] {uri.getPathSegments().get(1)};
			cur = query.query().cursor;
			break;
		}


		case 5:
			log("end: internal_query: "+uri);
			cur = new DatabaseSession.QueryBuilder<WifiWhitelist>(WifiWhitelist.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase())).
					query().cursor;
			break;

		case 6:
		{
			log("end: internal_query: "+uri);
			DatabaseSession.QueryBuilder<WifiWhitelist> query = new DatabaseSession.QueryBuilder<WifiWhitelist>(WifiWhitelist.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase()));
			query.selection = "bssid = ?";
			query.selectionArgs = new String[] {uri.getPathSegments().get(1)};
			cur = query.query().cursor;
			break;
		}

		case 7:
		{
			DatabaseSession.QueryBuilder<Threat> query = new DatabaseSession.QueryBuilder<Threat>(Threat.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase()));

			// Threats whose internal id the current policy disables are filtered out. With
			// disabled ids {3, 5} and caller selection mitigated = 0, the selection becomes
			// threatInternalId NOT IN (3,5) AND mitigated = 0. With no disabled ids and no
			// selection, no selection is set and all rows return.
			policy = ZDetectionInternal.getThreatPolicy().getDisabledThreatIds();
			boolean temUnknownOrAbnormalNetworkBehaviorThreat = policy.size() > 0 ;
			StringBuilder bld = new StringBuilder();

			if (temUnknownOrAbnormalNetworkBehaviorThreat) {
				bld.append("threatInternalId NOT IN (").append(TextUtils.join(",", policy)).append(")");
			}
			if (!TextUtils.isEmpty(selection)) {
				if (temUnknownOrAbnormalNetworkBehaviorThreat) {
					bld.append(" AND ");
				}
				bld.append(selection);
			}
			if (!TextUtils.isEmpty(bld.toString())) {
				query.selection = bld.toString();
				// selectionArgs are passed only when some selection text exists. They fill only
				// placeholders in the caller's part, because the NOT IN list is written inline.
				query.selectionArgs = selectionArgs;
			}
			log("end: internal_query: "+uri);
			// Sorts by mitigated ascending first, then by newest threatTime within each group.
			query.orderBy = "mitigated, threatTime DESC";
			cur = query.query().cursor;
			cur = new ThreatCursorWrapper(cur);
			break;
		}
		case 8:
		{
			log("end: internal_query: "+uri);
			DatabaseSession.QueryBuilder<Threat> query = new DatabaseSession.QueryBuilder<Threat>(Threat.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase()));
			query.selection = "_id = ?";
			// For threats/id/42 the segments are threats, id and 42, so index 2 is the _id.
			query.selectionArgs = new String[] {uri.getPathSegments().get(2)};
			cur = query.query().cursor;
			cur = new ThreatCursorWrapper(cur);
			break;
		}

		case 9:
		{
			log("end: internal_query: "+uri);
			DatabaseSession.QueryBuilder<Threat> query = new DatabaseSession.QueryBuilder<Threat>(Threat.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase()));
			query.selection = "threatUUID = ?";
			query.selectionArgs = new String[] {uri.getPathSegments().get(2)};
			cur = query.query().cursor;
			cur = new ThreatCursorWrapper(cur);
			break;
		}

		case 11:
		case 12:
		case 13:
			{

		DatabaseSession.QueryBuilder<Threat> query = new DatabaseSession.QueryBuilder<Threat>(Threat.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase()));

		// Builds an allow-list rather than a deny-list: every ThreatType not disabled by policy
		// whose category matches the route, network for 11, application for 13 and device for 12.
		policy = ZDetectionInternal.getThreatPolicy().getDisabledThreatIds();
		HashSet<Integer> currentThreatlist = new HashSet<Integer>();
		for (ThreatType tt: ThreatType.values()) {
			if(!policy.contains(tt.getValue())) {
				// match is run again for each ThreatType. Only 11, 12 and 13 reach this block, so
				// code 12 is handled by the final else.
				if(uriMatcher.match(uri) == 11) {
					if (tt.getThreatCategory() == ThreatCategory.NETWORK) {
						currentThreatlist.add(tt.getValue());
					}
				} else if(uriMatcher.match(uri) == 13) {
					if (tt.getThreatCategory() == ThreatCategory.APPLICATION) {
						currentThreatlist.add(tt.getValue());
					}
				} else {
					if (tt.getThreatCategory() == ThreatCategory.DEVICE) {
						currentThreatlist.add(tt.getValue());
					}
				}
			}
		}

			StringBuilder bld = new StringBuilder();
			// If no ThreatType qualifies, the list is empty and IN () matches no row. For example,
			// network ids {1, 2} and selection mitigated = 0 give threatInternalId  IN (1,2) AND
			// mitigated = 0.
			bld.append("threatInternalId ").append(" IN (").append(TextUtils.join(",", currentThreatlist)).append(")");

			if (!TextUtils.isEmpty(selection)) {
				bld.append(" AND ");
				bld.append(selection);
			}
				log("\t6");
				query.selection = bld.toString();
				query.selectionArgs = selectionArgs;
				log("end: internal_query: "+uri);
				query.orderBy = "mitigated, threatTime DESC";
				cur = query.query().cursor;
				cur = new ThreatCursorWrapper(cur);
			}
			break;

		case 15:
		{
			log("end: internal_query: "+uri);
			DatabaseSession.QueryBuilder<WifiConnection> query = new DatabaseSession.QueryBuilder<WifiConnection>(WifiConnection.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase()));
			query.selection = "bssid = ?";
			// For wifi/bssid/<bssid> the BSSID is segment 2; rows come newest connectTime first.
			query.selectionArgs = new String[] {uri.getPathSegments().get(2)};
			query.orderBy = "connectTime DESC";
			cur = query.query().cursor;
			break;
		}

		case 16:
		{
			log("end: internal_query: "+uri);
			DatabaseSession.QueryBuilder<Threat> query = new DatabaseSession.QueryBuilder<Threat>(Threat.class, DatabaseManager.getInstance().withDatabase(dbHelper.getReadableDatabase()));
			query.selection = "threatInternalId = ?";
			// Unlike the category routes, this type lookup does not apply the disabled-threat
			// policy.
			query.selectionArgs = new String[] {uri.getPathSegments().get(2)};
			cur = query.query().cursor;
			cur = new ThreatCursorWrapper(cur);
			break;
		}


		default:
			// Unregistered paths throw here, so query never returns a cursor for them.
			throw new RuntimeException("Unknown URI");
		}
		return cur;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		log("start: delete: "+uri);
		// The notification is sent even when no row was deleted; an exception from deleteInternal
		// skips it.
		int ret = (int) deleteInternal(uri, selection, selectionArgs);

		notifyChange(getNotifyUri(uri));
		log("end: delete: "+uri);
		return ret;
	}

	private long deleteInternal(Uri uri, String selection, String[] selectionArgs) {

		log("start: deleteInternal: "+uri);
		long ret = 0;
		switch (uriMatcher.match(uri)) {

		case 5:
			log("end: deleteInternal: "+uri);
			// Code 5 applies the caller's selection and selectionArgs. Code 6 ignores them and
			// deletes only the BSSID in path segment 1.
			ret =  DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).delete(WifiWhitelist.class,  selection, selectionArgs);
			break;

		case 6:
			log("end: deleteInternal: "+uri);
			ret = DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).delete(WifiWhitelist.class,  "bssid = ?", uri.getPathSegments().get(1));
			break;

		case 7:
			if (uri.getPathSegments().size() == 1) {
				log("Deleting all threats...");

				int n = 0;
				CursorResultList<Threat> threats = null;
				try {
					// Rows are read and deleted one entity at a time through deleteEntity, with a
					// running count, so the result is the number of rows the cursor yielded.
					threats = new DatabaseSession.QueryBuilder<Threat>(Threat.class, DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase())).query();
					for (Threat threat : threats) {
						n++;
						DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).deleteEntity(threat);
					}
				} finally {
					// The finally block closes the cursor even when a deleteEntity call throws.
					if (threats != null && !threats.cursor.isClosed()) {
						threats.cursor.close();
					}
				}
				log("Deleted: "+n);
                log("end: deleteInternal: "+uri);
				ret = n;
			} else {
				throw new RuntimeException("Uri "+uri+" does not allow individual deletes.");
			}
			break;


		default:
				// Settings, single-threat, category and Wi-Fi connection URIs all land here and
				// throw.
				throw new RuntimeException("Uri "+uri+" does not allow deletes."+ " Match="+uriMatcher.match(uri));
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		log("start: update: "+uri);
		long number = -1;
		log("start: updateInternal: "+uri);
		switch (uriMatcher.match(uri)) {

		case 2:
			log("updateInternal: pathsegment"+uri.getPathSegments().get(1));
			// Throws for an unknown key or an invalid enum value before any row is written; the
			// key comes from path segment 1.
			validateSetting(uri.getPathSegments().get(1), values.getAsInteger("value"));
			//a change of the engine state also sets the modified-from setting
			if (uri.getPathSegments().get(1).equals(ZConfigs.DETECTION_ENGINE_STATE.getTextKey())) {
				ContentValues cv = new ContentValues();
				cv.put("value", 1);
				// This extra row is written first and without validateSetting. Its count is only
				// logged, and the method returns the count of the engine state update below.
				int updated = (int) DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).update(ZConfig.class, cv, "key = ?", ZConfigs.DETECTION_MODIFIED_FROM.getTextKey());
				log("Update detection modified from rows"+updated);
			}
			log("end: updateInternal: "+uri);
			number = DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).update(ZConfig.class, values, "key = ?", uri.getPathSegments().get(1));
			break;

		case 6:
			log("end: updateInternal: "+uri);
			number = DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).update(WifiWhitelist.class, values, "bssid = ?", uri.getPathSegments().get(1));
			break;

		case 9:
			log("end: updateInternal: "+uri);
			// This route calls SQLiteDatabase.update directly on the table Threat. Values are
			// written as given, and threatForensicJSON is not compressed as it is on insert.
			number = dbHelper.getWritableDatabase().update("Threat", values, "threatUUID = ?", new String[] {uri.getPathSegments().get(2)});
			break;

		case 14:
			log("end: updateInternal: "+uri);
			// Code 14 updates WifiConnection rows chosen by the caller's selection; code 15 is not
			// accepted for update.
			number = DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).update(WifiConnection.class, values, selection, selectionArgs);
			break;

		default:
			throw new RuntimeException("Uri "+uri+" does not allow updates");
		}
		int ret = (int) number;
		// Every successful update notifies, and for settings or whitelist routes this starts a
		// SettingsSyncTask.
		notifyChange(getNotifyUri(uri));
		log("end: update: "+uri);
		return ret;

	}

	/**
	 * Checks that key names a ZConfigs entry and that value converts to a non-null constant of the
	 * enum for that key. Each block below fails only for its own key; for other keys its condition
	 * is false and bok stays true. For example, for DETECTION_ENGINE_STATE a value for which
	 * engine_state.valueOf returns null throws, while POLLING_INTERVAL accepts any int.
	 */
	private static void validateSetting(String key, int value){

		boolean bok = false;
		ZConfigs config = null;
		for(ZConfigs in : ZConfigs.values()){
			if(in.getTextKey().equals(key)){
				bok = true;
				config = in;
			}
		}
		if (!bok) {
			throw new RuntimeException("Invalid settings key: "+key);
		}

		bok = false;
		ZConfigs curConfig = ZConfigs.DETECTION_ENGINE_STATE;
		ZipsZcloud.zEventSendApplicationSettings.engine_state stateEnum = ZipsZcloud.zEventSendApplicationSettings.engine_state.valueOf(value);
		bok = !(config == curConfig && stateEnum == null);
		if (!bok) {
			throw new RuntimeException("Invalid settings value for key:"+config);
		}

		bok = false;
		curConfig = ZConfigs.DETECTION_MODIFIED_FROM;
		ZipsZcloud.zEventSendApplicationSettings.engine_modification_source sourceEnum = ZipsZcloud.zEventSendApplicationSettings.engine_modification_source.valueOf(value);
		bok = !(config == curConfig && sourceEnum == null);
		if (!bok) {
			throw new RuntimeException("Invalid settings value for key:"+config);
		}

		bok = false;
		curConfig = ZConfigs.LOCAL_EVENT_DETAIL;
		ZipsZcloud.zEventSendApplicationSettings.event_detail detailEnum = ZipsZcloud.zEventSendApplicationSettings.event_detail.valueOf(value);
		bok = !(config == curConfig && detailEnum == null);
		if (!bok) {
			throw new RuntimeException("Invalid settings value for key:"+config);
		}

		bok = false;
		curConfig = ZConfigs.LOCAL_EVENT_SEVERITY;
		ZipsZcloud.zEventSendApplicationSettings.event_severity severityLocalEnum = ZipsZcloud.zEventSendApplicationSettings.event_severity.valueOf(value);
		bok = !(config == curConfig && severityLocalEnum == null);
		if (!bok) {
			throw new RuntimeException("Invalid settings value for key:"+config);
		}

		bok = false;
		curConfig = ZConfigs.REMOTE_EVENT_SEVERITY;
		ZipsZcloud.zEventSendApplicationSettings.event_severity severityRemoteEnum = ZipsZcloud.zEventSendApplicationSettings.event_severity.valueOf(value);
		bok = !(config == curConfig && severityRemoteEnum == null);
		if (!bok) {
			throw new RuntimeException("Invalid settings value for key:"+config);
		}

	}

	private Uri getNotifyUri(Uri uri){
		Uri notifyUri = null;
		// Maps each route to its collection URI, so cursors register and writes notify at the same
		// level. Codes 11 to 13 and unmatched URIs fall to the bare authority URI.
		switch (uriMatcher.match(uri)) {

		case 1:
		case 2:
		case 10:
			notifyUri = Uri.parse("content://"+getAuthority(getContext())+"/"+SETTINGS_PATH_SINGLE);
			break;

		case 5:
		case 6:
			notifyUri = Uri.parse("content://"+getAuthority(getContext())+"/"+WIFI_WHITELIST_PATH);
			break;


		case 8:
		case 9:
		case 16:
		case 7:
			notifyUri = Uri.parse("content://"+getAuthority(getContext())+"/"+THREAT_PATH);
			break;

		case 14:
		case 15:
			notifyUri = Uri.parse("content://"+getAuthority(getContext())+"/"+WIFI_PATH);

	        break;


		default:
			notifyUri = Uri.parse("content://"+getAuthority(getContext()));
			break;
		}
		return notifyUri;
	}

	private void notifyChange(Uri notifyUri){
		log("Start: Notifying listeners about content provider changes: notifyUri="+notifyUri);

		// Observers on this URI are told of the change first. The sync below starts only for the
		// settings, appwhitelist and Wi-Fi whitelist URIs.
		getContext().getContentResolver().notifyChange(notifyUri, null);

		//notify zips if settings have been changed
		if( notifyUri.equals(Uri.parse("content://"+getAuthority(getContext())+"/"+SETTINGS_PATH_SINGLE))  ||
				notifyUri.equals(Uri.parse("content://"+getAuthority(getContext())+"/"+"appwhitelist")) ||
				notifyUri.equals(Uri.parse("content://"+getAuthority(getContext())+"/"+WIFI_WHITELIST_PATH))
				){

            try{
                // The sync runs on a new thread, so this call returns without waiting for the
                // settings to be read or sent.
                new Thread(new SettingsSyncTask(this)).start();
            }catch(Exception xe) {

                //reset the settings to their defaults and try once more

                Logger2.warn("Resetting content provider to default settings");
                // All ZConfig rows are removed before the defaults are written back, so every
                // stored setting is replaced, not only the one just changed.
                DatabaseManager.getInstance().withDatabase(dbHelper.getWritableDatabase()).deleteAll(ZConfig.class);
                ThreatDatabaseHelper.insertDefaultSettings(dbHelper.getWritableDatabase());

                try{
                    new Thread(new SettingsSyncTask(this)).start();
                }catch(Exception xe2) {
                    //failed for a 2nd time.  no action.
                }


            }
		}

		log("End: Notifying listeners about content provider changes: notifyUri="+notifyUri);
	}

}
