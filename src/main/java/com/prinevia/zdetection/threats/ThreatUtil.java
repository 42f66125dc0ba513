/*
 * Static helpers over the stored threat table, reached through ZDetectionProvider content URIs
 * built from the app context. Most readers run a ContentQuery on one URI (all threats, app
 * threats, network threats, one type or one uuid) and turn the rows into Threat objects. The
 * active and mitigated variants filter those lists by isMitigated. Other helpers delete threats,
 * check whether an app threat's package is installed or its file is still in the download
 * directory, pick the latest matching app threat, and log threat details.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import core.BaseThreat;
import core.ContentQueryConfig;
import core.CursorResultList;
import core.DatabaseManager;
import common.DateFormatter;
import common.FileUtils;
import common.Logger2;
import core.ThreatDatabaseHelper;

public class ThreatUtil {

  private static final String TAG = "ThreatUtil";

  private static void info(String message, Object... args) {
    Logger2.log(Log.INFO, TAG + ": " + message, args);
  }

  /**
   * Maps every row of a cursor that is already open to a Threat through the DatabaseManager result
   * list.
   */
  public static List<Threat> getAllThreats(Cursor cursor) {
    return DatabaseManager.getInstance().getResultList(cursor).asList(Threat.class);
  }

  /**
   * Reads the cursor as a single Threat, for callers that expect one row.
   */
  public static Threat getCurrentThreat(Cursor cursor) {
    return DatabaseManager.getInstance().getResultList(cursor).asSingle(Threat.class);
  }

  /**
   * Queries the whole table and keeps the rows not yet mitigated, while getAllMitigatedThreats
   * runs its own query and keeps the rest.
   */
  public static List<Threat> getAllActiveThreats() {
    List<Threat> threatList = new ArrayList<>();
    for(Threat threat:getAllThreats()){
      if(!threat.isMitigated()){
        threatList.add(threat);
      }
    }
    return threatList;
  }

  public static List<Threat> getAllMitigatedThreats() {
    List<Threat> threatList = new ArrayList<>();
    for(Threat threat:getAllThreats()){
      if(threat.isMitigated()){
        threatList.add(threat);
      }
    }
    return threatList;
  }

  /**
   * This goes through the per-type query, which returns an empty list on any error, so it also
   * yields an empty list then.
   */
  public static List<Threat> getActiveThreats(ThreatType threatType) {
    List<Threat> threats = ThreatUtil.getAllThreats(threatType);
    List<Threat> threatList = new ArrayList<>();
    for(Threat threat:threats){
      if(!threat.isMitigated()){
        threatList.add(threat);
      }
    }
    return threatList;
  }

  /**
   * Runs one query per listed type and appends the results in list order, so a type listed twice
   * adds its threats twice.
   */
  public static List<Threat> getActiveThreats(List<ThreatType> list) {
    List<Threat> result = new ArrayList<>();

    for (ThreatType type: list) {
      result.addAll(getActiveThreats(type));
    }

    return result;
  }

  /**
   * Unlike getAllThreats(ThreatType), errors from this query are not caught and reach the caller.
   */
  public static List<Threat> getAllThreats() {
    ContentQueryConfig queryConfig =
        DatabaseManager.getInstance().getQueryConfig(ZDetectionInternal.getAppContext());
    Uri uri = ZDetectionProvider.getThreatsUri(ZDetectionInternal.getAppContext());
    ContentQueryConfig.ContentQuery<Threat> getThreats =
        new ContentQueryConfig.ContentQuery<>(uri, Threat.class, queryConfig);
    CursorResultList<Threat> cursorResultList = getThreats.execute();
    return cursorResultList.getList(true);
  }

  /**
   * Uses the same query pattern as getAllThreats, but on the app-threats URI.
   */
  public static List<Threat> getAllAppThreats() {
    ContentQueryConfig queryConfig =
        DatabaseManager.getInstance().getQueryConfig(ZDetectionInternal.getAppContext());
    Uri uri = ZDetectionProvider.getThreatsAppsUri(ZDetectionInternal.getAppContext());
    ContentQueryConfig.ContentQuery<Threat> getThreats =
        new ContentQueryConfig.ContentQuery<>(uri, Threat.class, queryConfig);
    CursorResultList<Threat> cursorResultList = getThreats.execute();
    return cursorResultList.getList(true);
  }

  /**
   * Each threat that is still active gets setMitigated with the given context.
   */
  private static void mitigateAllThreats(Context context) {
    for (Threat threat : getAllActiveThreats()) {
      threat.setMitigated(context);
    }
  }

  public static void deleteAllThreats(Context context) {
    if (context == null) {
      return;
    }
    // Mitigation runs first, so every active threat gets setMitigated before the provider delete,
    // which passes no selection.
    mitigateAllThreats(context);
    context.getContentResolver().delete(ZDetectionProvider.getThreatsUri(context), null, null);
  }

  public static void deleteThreat(Context context, BaseThreat baseThreat) {
    // Only stored Threat rows are deleted, and any other BaseThreat returns without action.
    if (!(baseThreat instanceof Threat)) {
      return;
    }
    info("deleteThreat: " + baseThreat.getHumanThreatName());
    // The delete goes through a new database helper rather than the content provider, so observers
    // of the app-threats URI are notified by hand afterwards.
    SQLiteOpenHelper threatDatabaseHelper2 = new ThreatDatabaseHelper(context);
    DatabaseManager.getInstance().getDao(threatDatabaseHelper2.getWritableDatabase()).delete(baseThreat);
    context.getContentResolver().notifyChange(
        ZDetectionProvider.getThreatsAppsUri(context), null);
    // A failure while closing is only logged, because the row is already deleted at this point.
    try {
      threatDatabaseHelper2.close();
    } catch (Exception e) {
      info("Exception closing DB: " + e);
    }
  }

  public static boolean isDownloadedMalware(Threat threat) {
    // Returns false for null; otherwise the path must be in the download directory and the file
    // must still exist.
    return threat != null && FileUtils.isInDownloadDirectory(threat.getMalwarePath()) && new File(threat.getMalwarePath()).exists();
  }

  public static boolean isInstalledMalware(Threat threat) {
    // Only the two app threat types are checked. A package that PackageManager finds counts as
    // installed, and NameNotFoundException falls through to false.
    if (threat != null && (threat.getThreatType() == ThreatType.APK_SUSPECTED || threat.getThreatType() == ThreatType.SIDELOADED_APP)) {
      PackageManager pm = ZDetectionInternal.getAppContext().getPackageManager();
      try {
        ApplicationInfo ai = pm.getApplicationInfo(threat.getPackageName(), 0);
        return ai != null;
      } catch (PackageManager.NameNotFoundException e) {
        // not installed
      }
    }
    return false;
  }

  public static Threat getLatestAppThreat(String packageName, String malwarePath, ThreatType threatType) {
    // Returns null when no threat for packageName passes the filters below.
    info("getLatestAppThreat(" + packageName + "," + malwarePath + "," + threatType + ")");
    HashMap<String, Threat> results = new HashMap<>();

    List<Threat> threats = getActiveThreats(Arrays.asList(ThreatType.APK_SUSPECTED, ThreatType.SIDELOADED_APP));

    for (Threat threat : threats) {
      info("\tThreat: " + threat.getThreatType() + " package=" + threat.getPackageName() + " path=" + threat.getMalwarePath());
      // Only the requested type is considered, and an empty or null malwarePath skips the path
      // comparison.
      if (threat.getThreatType() == threatType) {
        if (!TextUtils.isEmpty(malwarePath) && !TextUtils.equals(malwarePath, threat.getMalwarePath())) {
          info("\tPaths are not equal...");
          continue;
        }
        if (!threat.isMitigated()) {
          boolean installed = isInstalledMalware(threat);
          boolean downloaded = isDownloadedMalware(threat);

          info("\tInstalled: " + installed);
          info("\tDownloaded: " + downloaded);

          // A threat whose app is neither installed nor still in the download directory is
          // skipped.
          if (!installed && !downloaded) {
            continue;
          }
          // Keeps the latest attack time per package: times 10 then 20 for one package leave the
          // 20 entry, and an equal time keeps the first. Entries are built for every package, but
          // only the one for packageName is returned.
          Threat existing = results.get(threat.getPackageName());
          if (existing == null || threat.getAttackTime() > existing.getAttackTime()) {
            results.put(threat.getPackageName(), threat);
          }
        }
      }
    }

    return results.get(packageName);
  }

  public static void printThreatsInstalled() {
    info("printThreatsInstalled()");
    // Logs only the rows from the app-threats URI, whatever their mitigation state.
    List<Threat> threats = getAllAppThreats();
    printThreatsInstalled(threats);
  }

  private static void printThreat(Threat threat) {
    if (threat != null) {
      info("  * ================================================");
      info("  * Name:\t\t" + threat.getMalwareName());
      info("  * ThreatType:\t\t" + threat.getThreatType());
      info("  * isMitigated:\t" + threat.isMitigated());
      info("  * Package:\t\t" + threat.getPackageName());
      info("  * Malware Path:\t" + threat.getMalwarePath());
      info("  * Source:\t\t" + threat.getMalwareSource());
      info("  * Locally Detected:\t" + threat.getDetectedLocally());
      info("  * Attack Time:\t"
          + DateFormatter.formatDate(ZDetectionInternal.getAppContext(), threat.getAttackTime()));
    }
  }

  private static void printThreatsInstalled(List<Threat> threats) {
    info("  ***************************************************");
    info("  * printThreatsInstalled()");
    // Null entries are skipped and not counted in the total.
    int size = 0;
    for (Threat threat :threats) {
      if (threat != null) {
        printThreat(threat);
        size ++;
      }
    }
    info("  * Threats in log:\t" + size);
    info("  ***************************************************");
  }

  public static List<Threat> getAllThreats(ThreatType threatType) {
    List<Threat> list;
    try {
      ContentQueryConfig queryConfig =
          DatabaseManager.getInstance().getQueryConfig(ZDetectionInternal.getAppContext());
      // The type's numeric value becomes a path segment. Any exception here, including one from a
      // null type, yields an immutable empty list.
      Uri uri = ZDetectionProvider.getThreatsTypeUri(ZDetectionInternal.getAppContext())
          .buildUpon()
          .appendPath(Integer.toString(threatType.getValue()))
          .build();
      ContentQueryConfig.ContentQuery<Threat> getThreats =
          new ContentQueryConfig.ContentQuery<>(uri, Threat.class, queryConfig);
      CursorResultList<Threat> cursorResultList = getThreats.execute();
      list = cursorResultList.getList(true);
    } catch (Exception e) {
      list = Collections.emptyList();
    }
    return list;
  }

  public static List<Threat> getAllNetworkThreats() {
    ContentQueryConfig queryConfig = DatabaseManager.getInstance().getQueryConfig(ZDetectionInternal.getAppContext());
    Uri uri = ZDetectionProvider.getThreatsNetworkUri(ZDetectionInternal.getAppContext());
    ContentQueryConfig.ContentQuery<Threat> getThreats = new ContentQueryConfig.ContentQuery<>(uri, Threat.class, queryConfig);
    CursorResultList<Threat> cursorResultList = getThreats.execute();
    return cursorResultList.getList(true);

  }

  public static Threat getThreat(Context context, String uuid) {
    ContentQueryConfig queryConfig =
        DatabaseManager.getInstance().getQueryConfig(context);
    // The uuid is appended as a path segment after a literal "uuid" segment, and the first row
    // read is returned.
    Uri uri = ZDetectionProvider.getThreatsUri(context).buildUpon()
            .appendPath("uuid")
            .appendPath(uuid)
            .build();
    ContentQueryConfig.ContentQuery<Threat> getThreats = new ContentQueryConfig.ContentQuery<>(uri, Threat.class, queryConfig);
    CursorResultList<Threat> cursorResultList = getThreats.execute();
    return cursorResultList.getFirst(true);
  }

  /**
   * With a type, returns the first matching row in query order and closes the cursor before
   * returning. With no type, returns the first row, which getFirst reads before it closes the
   * cursor. The other paths close the cursor only if it is not already closed.
   */
  public static Threat getLastThreat(Context context, ThreatType threatType) {
    ContentQueryConfig queryConfig =
        DatabaseManager.getInstance().getQueryConfig(context);
    Uri uri = ZDetectionProvider.getThreatsUri(context);
    ContentQueryConfig.ContentQuery<Threat> getThreats =
        new ContentQueryConfig.ContentQuery<>(uri, Threat.class, queryConfig);
    CursorResultList<Threat> cursorResultList = getThreats.execute();
    if(threatType!=null) {
      // Rows are read by iterating the result list, and because it exposes its cursor as a field,
      // the method closes that cursor itself before each return.
      for (Threat threat : cursorResultList) {
        if (threat.getThreatType() == threatType) {
          if (!cursorResultList.cursor.isClosed()) {
            cursorResultList.cursor.close();
          }
          return threat;
        }
      }
    } else {
        return cursorResultList.getFirst(true);
    }

    if (!cursorResultList.cursor.isClosed()) {
      cursorResultList.cursor.close();
    }
    return null;
  }

  public static Threat getActiveAppThreat(String packageName, ThreatType type) {
    List<Threat> threats = getAllAppThreats();

    // Returns null when there are no app threats. Otherwise it returns the first unmitigated
    // threat of the given type whose package matches, and TextUtils.equals also treats two nulls
    // as equal.
    if (threats == null || threats.size() <= 0) {
      return null;
    }

    for (Threat threat : threats) {
      if ((threat.getThreatType() == type) &&
          (!threat.isMitigated()) &&
          (TextUtils.equals(threat.getPackageName(), packageName))) {
        return threat;
      }
    }
    return null;
  }
}
