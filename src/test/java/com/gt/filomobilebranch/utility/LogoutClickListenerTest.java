/*
 * Logs a driver in and ends the session each way the app offers. The routes are the profile
 * logout, the back dialog on the home page, a 403 after the server has ended the session, the
 * security-logout URL and the page's securityLogout call. Every route ends in assertLoggedOut,
 * which compares the nonce key read before the logout with the key after it. TimeUtilsTest reuses
 * webView and assertLoggedOut.
 */
package com.gt.filomobilebranch.utility;

import static com.gt.filomobilebranch.LoginFlow.running;
import static com.gt.filomobilebranch.LoginFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.BaseActivity;
import com.gt.filomobilebranch.activity.CoverActivity;
import com.gt.filomobilebranch.fragment.ProfileAndSettingsFragment;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.utility.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import phone.PhoneRunner;

/**
 * Each way out of a driver's session ends on the cover screen, not logged in, with new keys; the
 * ones the server or the page start show the security warning there.
 */
@RunWith(PhoneRunner.class)
public class LogoutClickListenerTest {

    @Test
    public void fromProfileAndSettings() {
        Activity main = LoginFlow.driver();
        // Read before the logout so that assertLoggedOut can tell the key was replaced.
        byte[] nonce = AppContext.getInstance().getNonceKey();
        main.findViewById(R.id.toolbarLeftImgVw).performClick();
        until(() -> running(main) instanceof ProfileAndSettingsFragment);
        main.findViewById(R.id.profileLogoutLayout).performClick();
        // The logout asks for confirmation, and its yes button starts the logout.
        LoginFlow.dialog().getYesButton().performClick();
        // false because a logout the user starts leaves no warning dialog on the cover screen.
        assertLoggedOut(LoginFlow.follow(main), nonce, false);
    }

    @Test
    public void fromTheBackDialogOnTheHomePage() {
        Activity main = LoginFlow.driver();
        byte[] nonce = AppContext.getInstance().getNonceKey();
        WebView home = webView(main);
        // the web view reports the home page loaded, as it does on a phone
        shadowOf(home).getWebChromeClient().onProgressChanged(home, 100);
        // On the home page, back asks whether to leave, and confirming logs out.
        main.onBackPressed();
        LoginFlow.dialog().getYesButton().performClick();
        assertLoggedOut(LoginFlow.follow(main), nonce, false);
    }

    @Test
    public void whenTheBackendAnswers403() throws Exception {
        Activity main = LoginFlow.driver();
        byte[] nonce = AppContext.getInstance().getNonceKey();
        // the server ends the session (as on a timeout); the next call the app makes gets 403
        HttpURLConnection end = (HttpURLConnection) new URL(main.getString(R.string.baseUrl) + "/api/handleLogout").openConnection();
        // The cookie names the app's current session, so the server ends that session and the
        // app's next call is refused.
        end.setRequestProperty("Cookie", "JSESSIONID=" + AppContext.getInstance().getjSessionID());
        assertEquals(200, end.getResponseCode());
        end.disconnect();
        ((ViewGroup) main.findViewById(R.id.toolbarRightImgVw)).getChildAt(0).performClick();
        assertLoggedOut(LoginFlow.follow(main), nonce, true);
    }

    @Test
    public void onTheSecurityLogoutUrlAndTheJsCall() {
        Activity main = LoginFlow.driver();
        byte[] nonce = AppContext.getInstance().getNonceKey();
        WebView web = webView(main);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, main.getString(R.string.baseUrl) + "/login/security-logout");
        assertLoggedOut(LoginFlow.follow(main), nonce, true);

        // The JS route needs a second login, and the nonce is read again because the first logout
        // replaced it.
        Activity again = LoginFlow.driver();
        nonce = AppContext.getInstance().getNonceKey();
        ((JSInterface) shadowOf(webView(again)).getJavascriptInterface("android")).securityLogout("logout");
        assertLoggedOut(LoginFlow.follow(again), nonce, true);
    }

    static WebView webView(Activity main) {
        return ((BaseActivity) main).getGfyWebFragment().getView().findViewById(R.id.webview);
    }

    static void assertLoggedOut(Activity screen, byte[] nonceBefore, boolean warned) {
        assertTrue(screen instanceof CoverActivity);
        assertFalse(AppContext.getInstance().getSessionData().isAuthenticated());
        // Arrays.equals compares contents, so getting the same key bytes back fails the check even
        // if they come in a new array.
        assertFalse(Arrays.equals(nonceBefore, AppContext.getInstance().getNonceKey()));
        if (warned) {
            // When warned, the cover screen's dialog must show the "msg8" text of the "common" CMS
            // group.
            assertEquals(LanguageManager.getInstance().getCMSMessageText("common", "msg8"),
                    LoginFlow.dialog().getTxtDialog().getText().toString());
        } else {
            assertNull(LoginFlow.dialog());
        }
    }
}
