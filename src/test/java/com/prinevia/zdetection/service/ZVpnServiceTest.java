/*
 * Runs ZVpnService through Robolectric's ServiceController: create, bind, two starts and destroy.
 * The binder is registered with the shadow application so that static helpers such as whitelistUrl
 * reach this instance. The notification for the foreground start comes from the cloud session set
 * on ZDetectionInternal; that session is static, so the test clears it in a finally block.
 */
package com.prinevia.zdetection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.Collections;

import com.prinevia.zdetection.internal.ZDetectionInternal;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class ZVpnServiceTest {

    // The running service, reached by binding as the library's callers do: a whitelisted URL is
    // stored by host, the stats come from the native side, and the start refuses to go on without
    // the host app's notification; once the host hands it in, a start runs in the foreground with
    // it; destroying it shuts the native side down.
    @Test
    public void boundServiceWhitelistsUrlAndStartsInForegroundOnlyWithNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ZVpnService.class);
        ServiceController<ZVpnService> controller = Robolectric.buildService(ZVpnService.class, intent).create();
        ZVpnService service = controller.get();
        // Without this mapping, a bindService from ZVpnService.whitelistUrl would get no binder;
        // with it, every bind to this component receives the binder from the service's own onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZVpnService.class), service.onBind(intent));
        assertTrue(ZVpnService.IsRunning);

        ZVpnService.whitelistUrl(app, "https://phish.example.com/login?next=1");
        // Binding callbacks are posted to the main looper, so the whitelist is only written after
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the host is stored; the scheme, path and query of the URL are dropped.
        assertEquals(Collections.singleton("phish.example.com"),
                service.getSharedPreferences("zvpn_whitelist", 0).getStringSet("whitelist", null));
        // the native stand-in answers GET_STATS with an empty object
        assertEquals(0, service.getStats().length());

        try {
            // Arguments are flags and start id; the ids go 1 then 2 so the two starts are
            // distinct.
            controller.startCommand(0, 1);
            fail("no notification from the host app");
        } catch (IllegalArgumentException expected) {
        }

        Notification notification = new Notification.Builder(app, "vpn").setContentTitle("VPN").build();
        // The session is a lambda that gives the notification; the finally block resets it to null
        // so it cannot reach other tests, even if the start throws.
        ZDetectionInternal.setCloudSession(() -> notification);
        try {
            controller.startCommand(0, 2);
        } finally {
            ZDetectionInternal.setCloudSession(null);
        }
        ShadowService shadowService = shadowOf(service);
        // False means the service is still in the foreground after this start.
        assertFalse(shadowService.isForegroundStopped());
        assertEquals(7337, shadowService.getLastForegroundNotificationId());
        assertSame(notification, shadowService.getLastForegroundNotification());

        // destroy runs onDestroy, which clears the static IsRunning flag that create had set.
        controller.destroy();
        assertFalse(ZVpnService.IsRunning);
    }
}
