/*
 * Runs ZPermissionCheckActivity from the intent that createLaunchIntent builds. The test reads the
 * permission requests and the for-result launches that the shadow activity records. A registered
 * receiver collects the result broadcasts. The first test feeds a runtime permission answer in by
 * hand; the second shows a pending VPN consent launch holding the runtime request back until its
 * result arrives.
 */
package com.prinevia.zdetection.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class ZPermissionCheckActivityTest {

    // The activity asks for the permissions of its intent that are missing; after the user grants
    // one and denies the other, it broadcasts the outcome and finishes.
    @Test
    public void asksForMissingPermissionsAndBroadcastsTheAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        // Filled by the receiver once the main looper is idled; results.get(0) throws if no
        // broadcast arrived.
        List<Intent> results = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("permission.check.result"));
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        String camera = Manifest.permission.CAMERA;
        Intent launch = ZPermissionCheckActivity.createLaunchIntent(app, new ArrayList<>(Arrays.asList(fine, camera)), null, false);

        // setup runs create, start and resume, so the activity has already asked for the missing
        // permissions when get returns.
        ZPermissionCheckActivity activity = Robolectric.buildActivity(ZPermissionCheckActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both are asked for because the test app holds neither at start, and they keep the order
        // of the launch list.
        assertArrayEquals(new String[]{fine, camera}, request.requestedPermissions);

        // The array passed to onRequestPermissionsResult does not change the app's permission
        // state, so the grant is applied there too; later permission checks then agree with the
        // answer.
        shadowOf(app).grantPermissions(fine);
        // The request code comes from the recorded request, and the grant results line up with
        // requestedPermissions by index: fine location granted, camera denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The result broadcast is delivered on the main looper, so it reaches the receiver only
        // after idle.
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = results.get(0);
        assertEquals(Collections.singletonList(fine), result.getStringArrayListExtra("granted_key"));
        assertEquals(Collections.singletonList(camera), result.getStringArrayListExtra("denied_key"));
        // asked once and no rationale to show: denied for good
        assertEquals(Collections.singletonList(camera), result.getStringArrayListExtra("denied_dont_ask_key"));
        // isFinishing is true once finish has been called, even though the activity is not
        // destroyed yet.
        assertTrue(activity.isFinishing());
    }

    // The VPN consent screen comes first; the other permissions are asked once the user answered it.
    @Test
    public void vpnConsentIsAwaitedBeforeTheOtherPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        String camera = Manifest.permission.CAMERA;
        // A non-null prepare result makes VpnService.prepare return this intent, meaning consent
        // is still needed, so the activity must launch it for a result first.
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        Intent launch = ZPermissionCheckActivity.createLaunchIntent(app,
                new ArrayList<>(Arrays.asList("prinevia.mock.permission.localvpn", camera)), null, false);

        ZPermissionCheckActivity activity = Robolectric.buildActivity(ZPermissionCheckActivity.class, launch).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("vpn.consent", consent.intent.getAction());
        // While consent is pending, no runtime request has been made and the activity keeps
        // running.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        // prepare returning null means consent was already given, so a second check made while the
        // result is handled sees the VPN as allowed.
        ShadowVpnService.setPrepareResult(null);
        // RESULT_OK is delivered to onActivityResult for the consent intent; only CAMERA is left
        // to request afterwards.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new String[]{camera}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
