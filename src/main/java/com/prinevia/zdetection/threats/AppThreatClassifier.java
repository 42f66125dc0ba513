/*
 * Reads the app threats from the threats content provider, skips the mitigated ones and feeds the
 * rest into an AppThreatClassification, which decides which of them are active. getClassification
 * is the entry point. It creates a fresh classification and runs calculate whenever none exists
 * yet or the last calculate failed; otherwise it returns the cached one.
 */
package com.prinevia.zdetection.threats;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;

import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;

import java.util.Arrays;
import java.util.List;

import core.ContentQueryConfig;
import core.DatabaseManager;
import core.Logger;

/**
 * Classifies the current APP threats.  This classification considers an existing APP threat as
 * inactive if it is mitigated or if its package is disabled via Knox.
 */
public class AppThreatClassifier {
    private static final String TAG = "AppThreatClassifier";

    private final Context context;
    private AppThreatClassification appThreatClassification;
    /**
     * Set only when calculate gets through the whole threat list; it stays false after a database
     * open failure, so the next getClassification retries.
     */
    private boolean calculated = false;

    public AppThreatClassifier(Context context) {
        this.context = context;
    }

    private static void info(String msg, Object... args) {
        Logger.log(4, TAG + ": " + msg, args);
    }

    /**
     * Requires appThreatClassification to exist already, as getClassification ensures before
     * calling this. A repeated call on the same object relies on addThreat's per-key newest-wins
     * rule, where equal attack times keep the stored threat, to avoid double entries.
     */
    public void calculate() {
        info("\tcalculate()");
        try {
            long milsFrom = System.currentTimeMillis();

            ContentQueryConfig config = DatabaseManager.getInstance().getQueryConfig(this.context);

            Uri uri = ZDetectionProvider.getThreatsAppsUri(this.context);

            ContentQueryConfig.ContentQuery<Threat> query = new ContentQueryConfig.ContentQuery<>(uri, Threat.class, config);

            List<Threat> threats = query.build().list(true);

            info("\tTotal threats from log=" + threats.size());

            for (Threat threat : threats) {
                info("\t***************************************************");
                info("\t* Threat: packageName=" + threat.getPackageName());
                info("\t*         type=" + threat.getThreatType());
                info("\t*         isMitigated=" + threat.isMitigated());

                // Mitigated threats never reach addThreat, so they appear in none of the
                // classification's collections, not even getThreats.
                if (threat.isMitigated()) {
                    info("\t***************************************************");
                    continue;
                }

                info("\t*         classifications=" + Arrays.toString(threat.getMalwareClassifications().toArray()));
                info("\t*         severity=" + threat.getSeverity());
                info("\t*         source=" + threat.getMalwareSource());
                info("\t*         malwarePath=" + threat.getMalwarePath());
                info("\t***************************************************");

                appThreatClassification.addThreat(threat);
            }

            info("\tComplete. Existing app threats=" + appThreatClassification.getActiveThreats().size());

            long milsTo = System.currentTimeMillis();

            info("\tTime to calculate: " + (milsTo - milsFrom) + "ms");
            calculated = true;
        } catch (SQLiteCantOpenDatabaseException ex) {
            info("\tException: " + ex + " could not load the Threat DB");
            calculated = false;
        }
    }


    public AppThreatClassification getClassification() {

        if (this.appThreatClassification == null || !this.calculated) {
            this.appThreatClassification = new AppThreatClassification();
            this.calculate();
        }
        return this.appThreatClassification;
    }
}
