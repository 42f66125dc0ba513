/*
 * Sends analytics events to Firebase Analytics, all under the single event name "filo", with
 * category, action, label or other values as bundle parameters. The instance and the
 * FirebaseAnalytics object are both static and are created together by setInstance, which needs
 * the base activity to exist. getInstance calls setInstance on first use.
 */
package com.gt.filomobilebranch.utility;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gt.common.utility.GFYLogger;

public class GAManager {
    private static String isubeEvent = "filo";
    private static String category = "category";
    private static String action = "action";
    private static String label = "label";
    private static String pageView = "page_view";

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static GAManager instance;

    public static GAManager getInstance() {
        if (GAManager.instance == null) {
            // setInstance checks for null again under this lock, so two concurrent first calls
            // still create only one instance.
            synchronized (GAManager.class) {
                GAManager.setInstance();
            }
        }

        return instance;

    }

    public static void setInstance() {
        if (instance == null) {
            instance = new GAManager();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ActivityUtils.getBaseActivity().getAppController().getApplicationContext());
        }
    }

    /**
     * Builds the category|action|label text that parseAnaliticsDataAndLog splits back apart.
     */
    public static String getFormattedAnaliticsName(String category, String action, String label) {
        return category + "|" + action + "|" + label;
    }

    // A non-empty dimension is appended to the category as "_dimension".
    public void log(String category, String action, String label, String dimension) {
        String event = isubeEvent;
        Bundle bundle = new Bundle();
        // For example, category "Home" with dimension "tr" becomes "Home_tr", and a null category
        // with that dimension becomes "null_tr".
        if (dimension != null && !dimension.equalsIgnoreCase("")) {
            category += "_" + dimension;
        }
        // Here GAManager.category is the static key name, which the parameter shadows.
        if (category != null)
            bundle.putString(GAManager.category, category);
        if (action != null)
            bundle.putString(GAManager.action, action);
        if (label != null)
            bundle.putString(GAManager.label, label);
        mFirebaseAnalytics.logEvent(event, bundle);
    }


    public void logPageView(String view) {
        String event = isubeEvent;
        Bundle bundle = new Bundle();
        bundle.putString(pageView, view);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void logDimension(String name, String value) {
        String event = isubeEvent;
        Bundle bundle = new Bundle();
        bundle.putString(name, value);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void parseAnaliticsDataAndLog(String analiticData) {
        try {
            if (analiticData != null) {
                // "Home|Click|Banner" logs three parts. "a|b|" splits into two because split drops
                // trailing empty strings, so it is ignored, as is any count other than three.
                String[] analytics = analiticData.split("\\|");
                if (analytics != null && analytics.length == 3)
                    log(analytics[0], analytics[1], analytics[2], null);
            }
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }
    }
}
