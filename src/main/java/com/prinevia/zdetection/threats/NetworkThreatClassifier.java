/*
 * Builds a NetworkThreatClassification from the stored network threats. getClassification makes a
 * fresh classification and runs calculate whenever none exists or the last run did not finish, so
 * a failed database open is retried on the next call. calculate first looks up the stored record
 * for the current Wi-Fi BSSID, which only feeds the log output. It then adds every network threat
 * to the classification, treating unmitigated threats as active.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;
import android.util.Log;

import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.WifiConnection;

import core.ContentQueryConfig;
import core.CursorResultList;
import core.DatabaseManager;
import common.Logger2;
import core.WifiInfoReader;

public class NetworkThreatClassifier {
  private final Context context;
  /**
   * calculate adds to this object without creating it, so getClassification must assign a fresh
   * instance before it calls calculate.
   */
  private NetworkThreatClassification networkThreatClassification;
  /**
   * True only after a calculate run reached its end, and getClassification checks it to decide
   * whether to rebuild.
   */
  private boolean calculated = false;
  private static final String TAG = "NetworkThreatClassifier";

  private static void info(String message, Object... args) {
    Logger2.log(Log.INFO, TAG + ": " + message, args);
  }

  public NetworkThreatClassifier(Context context){
    this.context = context;
  }

  public void calculate() {
    info("\tcalculate()");
    try {
      long start = System.currentTimeMillis();
      String ssid = WifiInfoReader.getSsid(context);
      String bssid = WifiInfoReader.getBssid(context);
      int frequency = WifiInfoReader.getFrequency(context);
      // Only the SSID, BSSID and frequency are known here, so the two trailing fields are passed
      // empty.
      WifiConnection wifiConnection =
              new WifiConnection(ssid, bssid, frequency, "", "");
      // keep the plain connected BSSID for logging
      String topBssid = wifiConnection.bssid;
      // encrypt the WifiConnection fields for searching
      wifiConnection.encrypt();
      /***************************************************************
       * (1) Get the WiFi Connection table entry for this Wi-Fi
       ****************************************************************/
      ContentQueryConfig queryConfig =
              DatabaseManager.getInstance().getQueryConfig(context);
      // The lookup path uses the BSSID as changed by encrypt() above, because stored rows are
      // searched by their encrypted fields.
      Uri uri =
              ZDetectionProvider.getWifiUri(context)
                      .buildUpon()
                      .appendPath("bssid")
                      .appendPath(wifiConnection.bssid)
                      .build();
      ContentQueryConfig.ContentQuery<WifiConnection> getWifiConnection =
              new ContentQueryConfig.ContentQuery<>(uri, WifiConnection.class, queryConfig);
      CursorResultList<WifiConnection> results = getWifiConnection.execute();
      // The query result replaces the object built above, so from here wifiConnection is the
      // stored row and may be null, which the decrypt check and the log lines allow for.
      wifiConnection = results.getFirst(true);
      if (wifiConnection != null) {
        wifiConnection.decrypt();
      }
      /***************************************************************
       * (2) Get all network-based threats
       ****************************************************************/
      queryConfig = DatabaseManager.getInstance().getQueryConfig(context);
      // Every row from the network-threats URI is added to the classification below, whatever the
      // current BSSID is.
      uri = ZDetectionProvider.getThreatsNetworkUri(context);
      ContentQueryConfig.ContentQuery<Threat> threatsQuery =
              new ContentQueryConfig.ContentQuery<>(uri, Threat.class, queryConfig);
      CursorResultList<Threat> threatResults = threatsQuery.execute();
      /********************************************************
       * Generate network threat classification for this Wi-Fi
       ********************************************************/
      for (Threat threat : threatResults.getList(true)) {
        /*******************************************************
         * A threat is active when it was not mitigated
         *******************************************************/

        boolean note = threat.isMitigated();
        // Mitigated threats are still added, but they go only into the full list and not into the
        // active map or the severity flags.
        boolean isActiveThreat = !note;
        info("    ***************************************************");
        info("    * Threat: isActiveThreat="+isActiveThreat);
        info("    *         severity="+threat.getSeverity());
        info("    *         wifiConnection="+wifiConnection);
        info("    *         connectedBssid="+topBssid);
        info("    *         threatBSSID="+threat.getBSSID());
        info("    *         attackTime: "+threat.getAttackTime());
        info("    *         connectTime: " + (wifiConnection != null ? wifiConnection.connectTime : "null"));
        info("    *         disconnectTime: " + (wifiConnection != null ? wifiConnection.disconnectTime : "null"));
        info("    ***************************************************");
        networkThreatClassification.addThreat(threat, isActiveThreat);
      }
      long end = System.currentTimeMillis();
      info("\tTime to calculate: " + (end - start) + "ms");
      // Any exception other than SQLiteCantOpenDatabaseException propagates out of calculate
      // without reaching this line.
      calculated = true;
    } catch (SQLiteCantOpenDatabaseException exception) {
      info("\tException: "+exception+" could not load the Threat DB");
      // Leaving the flag false makes the next getClassification call start over with a new, empty
      // classification.
      calculated = false;
    }
  }

  public NetworkThreatClassification getClassification() {
    if (networkThreatClassification == null || !calculated) {
      // A new instance is created before calculate, so threats from an earlier incomplete run are
      // not added a second time.
      networkThreatClassification = new NetworkThreatClassification();
      //calculation is deferred...
      calculate();
    }
    // After a failed calculate, the returned classification may be incomplete.
    return networkThreatClassification;
  }
}
