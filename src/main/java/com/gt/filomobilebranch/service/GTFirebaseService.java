/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed registration token is stored in app
 * preferences and then sent to the backend, and incoming data messages are logged and handed to
 * the notification helper.
 */
package com.gt.filomobilebranch.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.utility.NotificationPushUtil;
import com.gt.filomobilebranch.utility.NotificationTokenUtil;

import java.util.Map;

/**
 * GT Firebase service class. It listen changes on devices notification token.
 */
public class GTFirebaseService extends FirebaseMessagingService {

    private static final String TAG = "GTFirebaseService";

    /**
     * Override of onNewToken method of Firebase
     */
    @Override
    public void onNewToken(String token) {
        // The token is written locally before the backend call, so it is stored whatever that call
        // then does.
        NotificationTokenUtil.getInstance().saveTokenToAppPref(this, token);
        NotificationTokenUtil.getInstance().sendTokenToBackend(this, token);
    }

    /**
     * Override of onMessageReceived method of Firebase
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages that carry a data payload reach the notification helper; a message with an
        // empty data map is just logged.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> dataPayload = remoteMessage.getData();

            GFYLogger.debug(TAG, String.format("Message data payload: %s", dataPayload));

            NotificationPushUtil.getInstance().notify(this, dataPayload);
        } else {
            GFYLogger.debug(TAG, "Data payload is empty.");
        }
    }
}
