/*
 * Launches the splash screen against the backend server and checks where the start leads. On first
 * use it goes to the welcome pages, and once welcome's OK has been tapped it goes to the cover.
 * The backend's version minimums and recommendations can show update dialogs instead.
 * dialogOnStartWith changes one backend value for a single launch and restores it in a finally
 * block, so later launches and tests see the usual value. Expected dialog texts come from the
 * offline Turkish CMS messages through message. The offline test forces a disconnected network
 * through the ConnectivityManager shadow.
 */
package com.gt.filomobilebranch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.gt.common.utility.AppPref;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.CMSContentModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class SplashScreenActivityTest {

    private Context app;

    @Before
    public void setUp() {
        BackendServer.startOnce();
        // Application context used to read the values AppPref stored during the start.
        app = RuntimeEnvironment.getApplication();
    }

    /** First start: app init, keys, the CMS update the backend asks for, welcome pages; then the cover with those texts. */
    @Test
    public void firstStartFetchesKeysAndCmsThenWelcomesAndNextStartOpensCover() {
        Activity screen = Phone.follow(Phone.launch(SplashScreenActivity.class));
        assertTrue(screen instanceof WelcomeActivity);
        // Lets the key and CMS requests finish before their stored results are read.
        Phone.run(300);
        assertNotNull(AppPref.getInstance().getServiceKey(app));
        assertNotNull(AppPref.getInstance().getNonceKey(app));
        // The stored CMS version must equal the backend's "7", which shows the update was fetched
        // and saved.
        assertEquals("7", AppPref.getInstance().getCMSVersion(app));
        // Both languages' texts are stored as JSON and parsed back with Gson; tr supplies the
        // welcome text checked later on the cover.
        CMSContentModel tr = new Gson().fromJson(AppPref.getInstance().getCMSText(app, "trCMSTexts"), CMSContentModel.class);
        CMSContentModel en = new Gson().fromJson(AppPref.getInstance().getCMSText(app, "enCMSTexts"), CMSContentModel.class);
        assertEquals("OK", en.getLabels().get("common").get("ok-btn"));

        // Tapping OK ends first use, so the second splash launch below skips the welcome pages and
        // goes to the cover.
        screen.findViewById(R.id.okBtnLayout).performClick();
        Phone.follow(screen);
        screen = Phone.follow(Phone.launch(SplashScreenActivity.class));
        assertTrue(screen instanceof CoverActivity);
        assertTrue(Phone.texts(screen.getWindow().getDecorView()).contains(tr.getLabels().get("welcome").get("welcome")));
    }

    /** The backend's minimums decide the update dialogs; mandatory ones end the app, optional ones let it go on. */
    @Test
    public void backendMinimumsDecideTheUpdateDialogs() {
        // The about page reports version 4.1, so a minimum of 5.0 makes the update mandatory; the
        // usual 4.0 is restored right after the launch.
        GTDialog dialog = dialogOnStartWith("appVersions.ANDROID.minimum", "5.0", "4.0");
        assertEquals(message("app-update-mandatory"), dialog.getTxtDialog().getText().toString());
        dialog.getNoButton().performClick();
        // Declining a mandatory update finishes the running activity instead of moving on.
        assertTrue(AppContext.getInstance().getRunningActivity().isFinishing());

        // A minimum OS value of 99 is above the test phone's OS, so it counts as not supported.
        dialog = dialogOnStartWith("osVersions.ANDROID.minimum", "99", "6.0");
        assertEquals(message("os-not-supported"), dialog.getTxtDialog().getText().toString());
        dialog.getYesButton().performClick();

        // A latest of 4.2 is above 4.1 while the minimum stays 4.0, so the update is only offered.
        dialog = dialogOnStartWith("appVersions.ANDROID.latest", "4.2", "4.1");
        assertEquals(message("app-update-optional"), dialog.getTxtDialog().getText().toString());
        dialog.getNoButton().performClick();
        // Declining an optional update lets the start go on to the welcome pages.
        assertTrue(Phone.follow(AppContext.getInstance().getRunningActivity()) instanceof WelcomeActivity);

        // A recommended OS of 99 gives the optional OS dialog; accepting it also lets the start go
        // on.
        dialog = dialogOnStartWith("osVersions.ANDROID.recommended", "99", "9");
        assertEquals(message("os-update-optional"), dialog.getTxtDialog().getText().toString());
        dialog.getYesButton().performClick();
        assertTrue(Phone.follow(AppContext.getInstance().getRunningActivity()) instanceof WelcomeActivity);
    }

    /** Without a network the splash screen says so; the app init then fails and the start goes no further. */
    @Test
    public void offlineStartShowsNoConnectionDialog() {
        // The active network is reported as a disconnected Wi-Fi network, so the app sees no
        // connectivity.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Phone.launch(SplashScreenActivity.class);
        // The long run leaves time for both the no-connection dialog and the failed init's dialog.
        Phone.run(1000);
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(((GTDialog) dialog).getTxtDialog().getText().toString());
        }
        Map<String, String> errors = AppContext.getInstance().getCmsOfflineTrContent().getErrors().get("common");
        // The first dialog shown is the no-connection message and the last one is the general
        // error.
        assertEquals(errors.get("no-connection-msg"), shown.get(0));
        assertEquals(errors.get("general-error"), shown.get(shown.size() - 1));
        // No activity was started, so the start stopped at the splash screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static GTDialog dialogOnStartWith(String path, String value, String usual) {
        BackendServer.setData(path, value);
        // finally restores the usual value even when the launch throws, so a failed check still
        // leaves the backend as the other tests expect.
        try {
            Phone.follow(Phone.launch(SplashScreenActivity.class));
        } finally {
            BackendServer.setData(path, usual);
        }
        // The dialog is cast to GTDialog for its text and buttons; the assert fails the test when
        // no dialog appeared.
        GTDialog dialog = (GTDialog) Phone.dialog();
        assertFalse(dialog == null);
        return dialog;
    }

    private static String message(String key) {
        String text = AppContext.getInstance().getCmsOfflineTrContent().getMessages().get("common").get(key);
        // A missing key throws here and an empty text fails the assert, so a dialog is never
        // compared with nothing.
        assertFalse(text.isEmpty());
        return text;
    }
}
