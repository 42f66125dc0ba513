/*
 * Turns an incoming push message map into a system notification. notify parses the map into a
 * model, decrypts it with the key stored in AppPref when the message is flagged as encrypted, and
 * swaps in English texts when the selected locale is EN. It then builds and posts the
 * notification; any exception along the way is logged and nothing is shown. Both posting and
 * clearAllPush get the manager through getNotificationManager, which makes sure the app's single
 * channel exists on API 26 and later. Tapping a notification opens the currently running activity,
 * or the splash screen when none is recorded.
 */
package com.gt.filomobilebranch.utility;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gt.common.utility.AppPref;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.SplashScreenActivity;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.NotificationPushModel;
import com.gt.service.utility.LanguageManager;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPushUtil {
    private static final String TAG = "NotificationPushUtil";
    private static final NotificationPushUtil INSTANCE = new NotificationPushUtil();

    private static final String CHANNEL_ID = "000_DEFAULT_CHANNEL_ID";
    private static final String CHANNEL_NAME = "Default";

    private LanguageManager lang = LanguageManager.getInstance();

    private NotificationPushUtil() {
    }

    public static NotificationPushUtil getInstance() {
        return INSTANCE;
    }

    public void notify(final Context context, Map<String, String> data) {
        GFYLogger.debug(TAG, "notify() started");

        try {
            NotificationPushModel notif = mapToNotificationPushModel(context, data);
            displayNotification(context, notif);
        } catch (Exception e) {
            GFYLogger.error(TAG, "notify() exception", e);
        }
    }

    public void clearAllPush(final Context context) {
        NotificationManager manager = getNotificationManager(context);
        manager.cancelAll();
    }

    private void displayNotification(final Context context, NotificationPushModel notif) {
        PendingIntent action = prepareNotifAction(context, notif);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(notif.getTitle())
                .setContentText(notif.getText())
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_notif)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setOnlyAlertOnce(true)
                .setLights(0xFFFF00FF, 5000, 5000)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(action);

        NotificationManager manager = getNotificationManager(context);
        // The same id serves as the notification id and, in prepareNotifAction, as the
        // PendingIntent request code. Notifications with different ids therefore get separate
        // slots and intents instead of replacing one another.
        manager.notify(notif.getId(), notification.build());
    }

    private PendingIntent prepareNotifAction(final Context context, NotificationPushModel notif) {
        Activity runningActivity = AppContext.getInstance().getRunningActivity();
        Intent notifActionIntent;

        if (runningActivity == null) {
            notifActionIntent = new Intent(context, SplashScreenActivity.class);
        } else {
            // Reopening the running activity's class returns the user to the screen they were on;
            // the intent carries no extras from the payload.
            notifActionIntent = new Intent(context, runningActivity.getClass());
        }

        // With FLAG_UPDATE_CURRENT, an existing PendingIntent that has the same request code and a
        // matching intent is updated rather than created anew.
        PendingIntent action = PendingIntent.getActivity(context, notif.getId(), notifActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return action;
    }

    private NotificationManager getNotificationManager(final Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and on those versions a notification
        // posted to a missing channel is not shown. The channel is therefore created on first use
        // and reused afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = manager.getNotificationChannel(CHANNEL_ID);
            if (androidChannel == null) {
                androidChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(androidChannel);
            }
        }

        return manager;
    }

    /**
     * Expects data["data"] to be a JSON string whose alert field is itself a JSON string holding
     * title and body. A missing key or malformed JSON throws JSONException, which notify catches
     * and logs.
     */
    private NotificationPushModel mapToNotificationPushModel(final Context context, Map<String, String> data) throws JSONException {
        NotificationPushModel notif = new NotificationPushModel();

        String payloadStr = data.get("data");

        JSONObject o = new JSONObject(payloadStr);
        String alertStr = o.getString("alert");

        JSONObject alert = new JSONObject(alertStr);
        notif.setTitle(alert.getString("title"));
        notif.setText(alert.getString("body"));

        // Without pr1 the payload stays unset and is treated as an empty object below.
        if (data.containsKey("pr1")) {
            notif.setPayload(data.get("pr1"));
        }

        // Decryption runs before the payload is parsed, so the pr1 value must decrypt to JSON
        // text. decrypt returns a new model, which replaces the title and text read above.
        if (data.containsKey("pr2") && data.get("pr2").equals("encrypted")) {
            notif = decrypt(context, notif);
        }

        JSONObject dataObj = notif.getPayload() == null ? new JSONObject() : new JSONObject(notif.getPayload());

        // The id is set after decrypt because decrypt and its fallback both build new models.
        int id = getNotifId();
        notif.setId(id);

        // English texts from the payload replace the defaults only when both _titleEn and _textEn
        // are present and non-empty. Either one alone leaves the original title and text
        // unchanged.
        if (lang.getSelectedLocale().getName().equals("EN")) {
            String titleEn = "";
            if (dataObj.has("_titleEn")) {
                titleEn = dataObj.getString("_titleEn");
            }
            String textEn = "";
            if (dataObj.has("_textEn")) {
                textEn = dataObj.getString("_textEn");
            }

            if (titleEn != null && !titleEn.isEmpty() && textEn != null && !textEn.isEmpty()) {
                notif.setTitle(titleEn);
                notif.setText(textEn);
            }
        }

        return notif;
    }

    /**
     * Decrypts title, text and payload with the key from AppPref. If any step throws, the whole
     * result is replaced by the fallback, so a partly decrypted model is never returned.
     */
    private NotificationPushModel decrypt(final Context context, NotificationPushModel notif) {
        String key = AppPref.getInstance().getNotifEncryptionKey(context);
        CryptoUtil crypto = CryptoUtil.getInstance();

        NotificationPushModel dec = new NotificationPushModel();
        try {
            dec.setTitle(crypto.decryptAES(notif.getTitle(), key));
            dec.setText(crypto.decryptAES(notif.getText(), key));
            dec.setPayload(crypto.decryptAES(notif.getPayload(), key));
        } catch (Exception e) {
            dec = getFallback();
        }

        return dec;
    }

    /**
     * Supplies a fixed title and an empty JSON payload, so mapToNotificationPushModel can still
     * parse the payload and post a notification.
     */
    private NotificationPushModel getFallback() {
        NotificationPushModel fallback = new NotificationPushModel();
        fallback.setId(Calendar.getInstance().hashCode());
        fallback.setTitle("Yeni Bildirim");
        fallback.setPayload("{}");
        return fallback;
    }

    /**
     * Derived from the hash of the current Calendar, so ids vary with the time of the call but are
     * not guaranteed to be distinct.
     */
    private int getNotifId() {
        return Calendar.getInstance().hashCode();
    }

}
