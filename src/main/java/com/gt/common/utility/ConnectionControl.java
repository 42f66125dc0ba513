/*
 * Static connectivity check over Android's ConnectivityManager; it keeps no state and only asks
 * the system for the current active network, so every call reflects the network at that moment.
 */
package com.gt.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check used before requests are sent and by the no-connection dialogs.
 */
public class ConnectionControl {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private ConnectionControl() {
    }

    /**
     * True only when there is an active network that is connected; a missing connectivity service
     * counts as no connection.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Null here means no default network at all, such as in airplane mode.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
