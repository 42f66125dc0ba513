/*
 * Logs in a driver who has given no consent, passes the SMS code step and lands on
 * InAppWebFragment. That fragment loads the consent page as HTML with the consent script at its
 * end. The test then calls getKvkkInputs on the page's bridge, as the form's script would, and
 * expects the flow to continue to PersonalMainActivity.
 */
package com.gt.filomobilebranch.utility;

import static com.gt.filomobilebranch.LoginFlow.otp;
import static com.gt.filomobilebranch.LoginFlow.running;
import static com.gt.filomobilebranch.LoginFlow.type;
import static com.gt.filomobilebranch.LoginFlow.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.gt.common.utility.LoginUtils;
import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.PersonalMainActivity;
import com.gt.filomobilebranch.fragment.InAppWebFragment;
import com.gt.filomobilebranch.fragment.OtpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import phone.PhoneRunner;

/** The info-permit state: the consent page after the SMS code, the consent the page sends, the main screen. */
@RunWith(PhoneRunner.class)
public class LoginRouteUtilityTest {

    @Test
    public void infoPermitShowsTheConsentPageAndRoutesOnAfterTheConsent() {
        // driver D2 has given no consent yet (the backend keeps consents for the rest of its run)
        Activity login = LoginFlow.open(R.id.coverPersonalLoginBtn);
        type(login, R.id.userLoginTcknEditTxt, "39170342368");
        type(login, R.id.licenceEditTxt, "06KL4521");
        login.findViewById(R.id.userLoginBtn).performClick();
        // Waits until the running fragment is the code screen, which follows the identity number
        // and plate being accepted.
        until(() -> running(login) instanceof OtpFragment);
        type(login, R.id.passField, otp());
        login.findViewById(R.id.loginBtn).performClick();
        until(() -> running(login) instanceof InAppWebFragment);

        WebView page = running(login).getView().findViewById(R.id.webview);
        // The page is loaded with loadDataWithBaseURL, so its HTML comes from the shadow's record
        // of that call rather than from a URL.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("id=\"privacy-policy-form\"") && html.endsWith(LoginUtils.getKvkkJsFunction()));
        // what the page's script calls when the form is submitted with two channels ticked
        ((JSInterface) shadowOf(page).getJavascriptInterface("android")).getKvkkInputs("[\"SMS\",\"EMAIL\"]");
        // follow returns the activity that the login screen started next.
        assertTrue(LoginFlow.follow(login) instanceof PersonalMainActivity);
    }
}
