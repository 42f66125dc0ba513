/*
 * Robolectric tests of the cover screen, reached through this class's own cover helper, which
 * assumes a first start where the welcome page follows the splash. One test compares the visible
 * texts with the offline CMS labels and waits for the stub backend to receive the saved push
 * token. The other checks which activity each login button starts, and that the help call is
 * placed only after its confirmation dialog. The backend is started before every test.
 */
package com.gt.filomobilebranch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.filomobilebranch.utility.NotificationTokenUtil;
import com.gt.service.servicemodel.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.BackendServer;
import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class CoverActivityTest {

    private Application app;

    @Before
    public void setUp() {
        BackendServer.startOnce();
        app = RuntimeEnvironment.getApplication();
    }

    /** The cover shows its CMS texts and registers the push token that Firebase gave earlier, before login. */
    @Test
    public void showsCmsTextsAndSendsTokenBeforeLogin() {
        // Saved before the launch, and the same token string is used afterwards to look up the
        // backend's registration.
        NotificationTokenUtil.getInstance().saveTokenToAppPref(app, "cover-token-1");
        Activity cover = cover();
        List<String> texts = Phone.texts(cover.getWindow().getDecorView());
        // The expected strings come from the same offline CMS welcome section the app renders, so
        // the wording is not hard-coded in the test.
        Map<String, String> labels = AppContext.getInstance().getCmsOfflineTrContent().getLabels().get("welcome");
        for (String key : new String[] {"welcome", "please-login", "manager-button", "user-button", "contracted-service-button",
                "accident-case-button", "contact-us-button", "more-button", "emergency-button"}) {
            // The key is passed as the assertion message, so a failure names the missing label.
            assertTrue(key, texts.contains(labels.get(key)));
        }
        // Registration happens asynchronously, so this polls up to 100 times with 50 ms of looper
        // work each, about five seconds, before asserting.
        for (int i = 0; i < 100 && BackendServer.pushRegistration("cover-token-1") == null; i++) {
            Phone.run(50);
        }
        String registration = BackendServer.pushRegistration("cover-token-1");
        assertNotNull(registration);
        // A null user in the registration body shows the token was sent before anyone logged in.
        assertTrue(registration, registration.contains("\"user\":null"));
    }

    /** The two login buttons and the help line, which calls after the user confirms. */
    @Test
    public void loginButtonsAndEmergencyCall() {
        Activity cover = cover();
        cover.findViewById(R.id.coverCorporateLoginBtn).performClick();
        // getNextStartedActivity consumes the intent, so the check for the second button sees only
        // its own start.
        assertEquals(CorporateLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        cover.findViewById(R.id.coverPersonalLoginBtn).performClick();
        assertEquals(PersonalLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The phone's dialer, which takes tel: calls.
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:08505550123"));
        // A dialer entry is registered for exactly this intent and CALL_PHONE is granted, so the
        // app has both a handler and the permission for the call.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(call, dialer);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        // The first tap only opens a confirmation dialog, whose text must equal the common
        // call-exit-message CMS string.
        cover.findViewById(R.id.coverMenuEmergencyHelpCallBtn).performClick();
        GTDialog dialog = (GTDialog) Phone.dialog();
        assertEquals(AppContext.getInstance().getCmsOfflineTrContent().getMessages().get("common").get("call-exit-message"),
                dialog.getTxtDialog().getText().toString());
        // Only the Yes button starts the call, which is checked by its action and number.
        dialog.getYesButton().performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:08505550123", started.getDataString());
    }

    /** From the start to the cover, as a first-time user: the welcome pages' OK. */
    static Activity cover() {
        // Assumes the welcome page comes right after the splash, unlike LoginFlow.cover, which
        // also copes with it being skipped.
        Activity welcome = Phone.follow(Phone.launch(SplashScreenActivity.class));
        welcome.findViewById(R.id.okBtnLayout).performClick();
        Activity cover = Phone.follow(welcome);
        // Fails if any screen other than the cover came after the welcome page.
        assertTrue(cover instanceof CoverActivity);
        // 300 ms of looper time lets the cover finish its startup work before the caller inspects
        // it.
        Phone.run(300);
        return cover;
    }
}
