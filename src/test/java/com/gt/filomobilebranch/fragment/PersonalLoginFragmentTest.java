/*
 * Covers driver login from the cover screen: the identity number and plate are validated, sent,
 * answered with an SMS code, and the code leads to the main screen. Each test opens the login
 * through LoginFlow, types into the fields and clicks userLoginBtn, then waits with until or runs
 * queued work with Phone.run before reading which error views are visible. The captcha test keeps
 * the session id, so it can ask BackendServer for the answer the backend expects from this
 * session.
 */
package com.gt.filomobilebranch.fragment;

import static com.gt.filomobilebranch.LoginFlow.DRIVER;
import static com.gt.filomobilebranch.LoginFlow.otp;
import static com.gt.filomobilebranch.LoginFlow.running;
import static com.gt.filomobilebranch.LoginFlow.type;
import static com.gt.filomobilebranch.LoginFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.PersonalMainActivity;
import com.gt.service.servicemodel.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;

import backend.BackendServer;
import phone.Phone;
import phone.PhoneRunner;

/** Driver login from the cover: identity number and plate, the SMS code, the main screen; its errors and captcha. */
@RunWith(PhoneRunner.class)
public class PersonalLoginFragmentTest {

    @Test
    public void driverLogsInWithIdentityNumberPlateAndSmsCode() {
        Activity login = LoginFlow.open(R.id.coverPersonalLoginBtn);
        type(login, R.id.userLoginTcknEditTxt, DRIVER[0]);
        // The plate is typed in lower case, and the login still reaches the code screen.
        type(login, R.id.licenceEditTxt, "34abc123");
        login.findViewById(R.id.userLoginBtn).performClick();
        until(() -> running(login) instanceof OtpFragment);

        // The code screen shows the phone number masked, with only its first and last digits
        // visible.
        assertTrue(Phone.texts(login.getWindow().getDecorView()).contains("90 532*****67"));
        type(login, R.id.passField, otp());
        login.findViewById(R.id.loginBtn).performClick();
        Activity main = LoginFlow.follow(login);
        assertTrue(main instanceof PersonalMainActivity);
        // A correct code leaves the shared AppContext session marked as authenticated.
        assertTrue(AppContext.getInstance().getSessionData().isAuthenticated());
    }

    @Test
    public void emptyOrMalformedFieldsShowTheirErrorsAndSendNothing() {
        Activity login = LoginFlow.open(R.id.coverPersonalLoginBtn);
        // Submitting with both fields empty shows both field errors.
        login.findViewById(R.id.userLoginBtn).performClick();
        Phone.run(300);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tcknError).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.licenceError).getVisibility());

        // last digit off by one; a plate without its final digits
        type(login, R.id.userLoginTcknEditTxt, "14974650759");
        type(login, R.id.licenceEditTxt, "34ABC1");
        login.findViewById(R.id.userLoginBtn).performClick();
        // Field errors are checked straight after the click because the field checks need no
        // backend round trip.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tcknError).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.licenceError).getVisibility());
        // nothing went to the backend, which would have answered with the login error
        Phone.run(500);
        assertEquals(View.GONE, login.findViewById(R.id.generalError).getVisibility());
    }

    @Test
    public void wrongPairShowsLoginErrorThenCaptchaThatCanBeRenewedAndAnswered() {
        // a new process holds no session cookie; the backend counts failures per session
        AppContext.getInstance().setjSessionID(null);
        Activity login = LoginFlow.open(R.id.coverPersonalLoginBtn);
        // Read after the screen opens, since opening it is what gives the process its session.
        String session = AppContext.getInstance().getjSessionID();
        // Three failed attempts in a row: the captcha stays hidden after attempts 1 and 2 and
        // appears only after attempt 3.
        for (int attempt = 1; attempt <= 3; attempt++) {
            type(login, R.id.userLoginTcknEditTxt, DRIVER[0]);
            type(login, R.id.licenceEditTxt, "06KL4521");
            login.findViewById(R.id.userLoginBtn).performClick();
            // Each attempt waits for the backend's login error before checking the captcha.
            until(() -> login.findViewById(R.id.generalError).getVisibility() == View.VISIBLE);
            assertEquals(attempt == 3, login.findViewById(R.id.captchaLayout).getVisibility() == View.VISIBLE);
        }
        // The captcha image must hold a bitmap, not an empty drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) login.findViewById(R.id.capthaImage)).getDrawable()).getBitmap());
        // The backend's expected answer for this session, read directly so the test never has to
        // read the image.
        String first = BackendServer.captchaAnswer(session);
        login.findViewById(R.id.captchaRenew).performClick();
        // Renewal goes through the backend, so this polls until the session's answer has changed.
        until(() -> !first.equals(BackendServer.captchaAnswer(session)));
        String renewed = BackendServer.captchaAnswer(session);
        assertNotEquals(first, renewed);

        type(login, R.id.userLoginTcknEditTxt, DRIVER[0]);
        type(login, R.id.licenceEditTxt, DRIVER[1]);
        type(login, R.id.captchaInput, "abc");
        login.findViewById(R.id.userLoginBtn).performClick();
        Phone.run(300);
        // A valid identity pair with a wrong captcha answer shows the captcha error instead of
        // going on.
        assertEquals(View.VISIBLE, login.findViewById(R.id.captchaError).getVisibility());

        type(login, R.id.captchaInput, renewed);
        login.findViewById(R.id.userLoginBtn).performClick();
        // The right pair with the renewed answer finally reaches the code screen.
        until(() -> running(login) instanceof OtpFragment);
        assertTrue(running(login) instanceof OtpFragment);
    }
}
