/*
 * Calls GTFirebaseService the way the messaging SDK does: onNewToken with a new token, and
 * onMessageReceived with a push. A token is sent to the backend, which keeps the registration so
 * the test can read its fields, including the encryption key the device sent. Pushes are built the
 * way the sender builds them: encrypted with that key when marked, plain otherwise. The
 * notifications they post are read back from the notification manager, and their content intent
 * shows which screen they open.
 */
package com.gt.filomobilebranch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.activity.PersonalMainActivity;
import com.gt.filomobilebranch.activity.SplashScreenActivity;
import com.gt.service.servicemodel.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;
import phone.Phone;
import phone.PhoneRunner;

/** The messaging SDK's calls into GTFirebaseService: a new token, and a push message. */
@RunWith(PhoneRunner.class)
public class GTFirebaseServiceTest {

    /**
     * Built and created through Robolectric so its lifecycle has run; JUnit makes a new test
     * instance, and so a new service, for each test.
     */
    private final GTFirebaseService service = Robolectric.buildService(GTFirebaseService.class).create().get();

    @Test
    public void newTokenReachesBackendBeforeAndAfterLogin() {
        LoginFlow.cover();
        // A token that arrives while no one is logged in.
        service.onNewToken("token-on-cover");
        Phone.run(1000);
        JsonObject before = registration("token-on-cover");
        // Before login the registration does not ask the backend to update the login date.
        assertFalse(before.get("updateLoginDate").getAsBoolean());
        assertEquals("ANDROID", before.get("deviceOsType").getAsString());

        LoginFlow.driver();
        service.onNewToken("token-logged-in");
        Phone.run(1000);
        JsonObject after = registration("token-logged-in");
        assertTrue(after.get("updateLoginDate").getAsBoolean());
        // After login the registration names the logged-in user.
        assertEquals("D1", after.get("user").getAsString());
        // one key per device, so pushes encrypted for the earlier token still open
        assertEquals(before.get("encryptionKey").getAsString(), after.get("encryptionKey").getAsString());
    }

    @Test
    public void encryptedPushIsShownDecryptedAndOpensTheRunningScreen() throws Exception {
        Activity main = LoginFlow.driver();
        service.onNewToken("token-encrypted");
        Phone.run(1000);
        // The key the device sent with this token, which is the one a sender would encrypt with.
        String key = registration("token-encrypted").get("encryptionKey").getAsString();

        // Title, body and payload are each encrypted on their own, and the "pr2" mark tells the
        // service to decrypt them.
        service.onMessageReceived(push(encrypt("Sözleşme", key), encrypt("Yeni faturanız hazır.", key), encrypt("{}", key), true));
        Notification notification = lastNotification();
        assertEquals("Sözleşme", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Yeni faturanız hazır.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent starts the screen the notification was built to open; with a
        // driver logged in, that is PersonalMainActivity.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(main instanceof PersonalMainActivity);
    }

    @Test
    public void plainPushInAProcessWithoutScreensOpensTheSplashScreen() throws Exception {
        // A process the messaging SDK starts for a push has no activity yet.
        AppContext.getInstance().setRunningActivity(null);
        // A plain push with an empty payload and no "pr2" mark.
        service.onMessageReceived(push("Bakım", "Aracınızın bakımı yaklaşıyor.", "{}", false));

        Notification notification = lastNotification();
        assertEquals("Bakım", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Aracınızın bakımı yaklaşıyor.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With no running activity, the notification opens the splash screen instead.
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
    }

    // ---- the rules these rest on

    @Test
    public void pushEncryptedWithAnotherKeyShowsTheFallbackNotCiphertext() throws Exception {
        // A key other than the one the device registered, so decryption cannot succeed.
        String otherKey = Base64.getEncoder().encodeToString(new byte[16]);
        service.onMessageReceived(push(encrypt("Gizli", otherKey), encrypt("Gizli metin", otherKey), encrypt("{}", otherKey), true));

        Notification notification = lastNotification();
        // When decryption fails the notification shows a fallback title and no text, never the
        // Base64 ciphertext.
        assertEquals("Yeni Bildirim", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(null, notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void plainPushWithoutPayloadIsShown() {
        // A push without "pr1" is still shown.
        service.onMessageReceived(push("Bakım", "Aracınızın bakımı yaklaşıyor.", null, false));
        assertEquals("Bakım", lastNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void pushWithoutItsDataEntryIsDroppedQuietly() {
        Bundle bundle = new Bundle();
        bundle.putString("pr1", "{}");
        // Only "pr1" is present; the "data" entry that carries the alert is missing.
        service.onMessageReceived(new RemoteMessage(bundle));
        // Such a push posts no notification at all, rather than failing the call.
        assertTrue(notifications().isEmpty());
    }

    /**
     * Returns the JSON the backend received for this token; a null means the registration never
     * arrived, and the assertion says which token.
     */
    private static JsonObject registration(String token) {
        String registration = BackendServer.pushRegistration(token);
        assertNotNull("the backend got no registration of " + token, registration);
        return JsonParser.parseString(registration).getAsJsonObject();
    }

    /** The data map the push service delivers: "data" holds the alert, "pr1" the payload, "pr2" the mark. */
    private static RemoteMessage push(String title, String body, String payload, boolean encrypted) {
        // The alert is JSON turned into a string and nested inside "data" as a string value, not
        // as an object.
        JsonObject alert = new JsonObject();
        alert.addProperty("title", title);
        alert.addProperty("body", body);
        JsonObject data = new JsonObject();
        data.addProperty("alert", alert.toString());
        Bundle bundle = new Bundle();
        bundle.putString("data", data.toString());
        // A null payload leaves "pr1" out of the message entirely.
        if (payload != null) {
            bundle.putString("pr1", payload);
        }
        // Only encrypted pushes get the "pr2" mark; without it the service treats the texts as
        // plain.
        if (encrypted) {
            bundle.putString("pr2", "encrypted");
        }
        return new RemoteMessage(bundle);
    }

    /** What the sender does with the key the device registered: AES-GCM, IV length, IV, ciphertext and tag, Base64. */
    private static String encrypt(String text, String key) throws Exception {
        // A fresh random 12-byte IV for each call, the usual length for GCM.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The MIME decoder also accepts a Base64 key broken over several lines.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getMimeDecoder().decode(key), "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The layout is a 4-byte IV length, the IV, then ciphertext with its 16-byte tag; for
        // example, a 10-byte text gives 4 + 12 + 10 + 16 = 42 bytes, or 56 Base64 characters.
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(4 + iv.length + sealed.length).putInt(iv.length).put(iv).put(sealed).array());
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification the application posted during this test.
        return shadowOf(manager).getAllNotifications();
    }

    private static Notification lastNotification() {
        List<Notification> all = notifications();
        // Each test expects exactly one notification, so a second or missing one fails here.
        assertEquals(1, all.size());
        return all.get(0);
    }
}
