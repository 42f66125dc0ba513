/*
 * Drives the SMS-code step of the driver login. otpScreen fills the identity number and plate from
 * DRIVER, submits them and waits until OtpFragment is running, and each test then works on that
 * same login activity. otp() gives the code currently issued, so a test can compare codes across a
 * resend and type a wrong or a right one. The countdown is read off counterDownText, whose text
 * starts with the remaining seconds.
 */
package com.gt.filomobilebranch.fragment;

import static com.gt.filomobilebranch.LoginFlow.DRIVER;
import static com.gt.filomobilebranch.LoginFlow.otp;
import static com.gt.filomobilebranch.LoginFlow.running;
import static com.gt.filomobilebranch.LoginFlow.type;
import static com.gt.filomobilebranch.LoginFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.PersonalMainActivity;
import com.gt.service.utility.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import phone.Phone;
import phone.PhoneRunner;

/** The SMS code screen after a driver's login: countdown, resend, a wrong code, then the right one. */
@RunWith(PhoneRunner.class)
public class OtpFragmentTest {

    /**
     * Returns the login activity rather than the fragment, because OtpFragment's views, such as
     * passField and counterDownText, are looked up through the activity that hosts it.
     */
    private static Activity otpScreen() {
        Activity login = LoginFlow.open(R.id.coverPersonalLoginBtn);
        type(login, R.id.userLoginTcknEditTxt, DRIVER[0]);
        type(login, R.id.licenceEditTxt, DRIVER[1]);
        login.findViewById(R.id.userLoginBtn).performClick();
        // The switch to the code screen happens only after the backend answers, so this polls
        // instead of asserting at once.
        until(() -> running(login) instanceof OtpFragment);
        return login;
    }

    @Test
    public void countdownEndsThenResendSendsANewCodeAndCountsAgain() {
        Activity login = otpScreen();
        TextView counter = login.findViewById(R.id.counterDownText);
        // More than 100 seconds remain here, and the times-up check below comes after 120 seconds,
        // so the countdown starts somewhere between those two values.
        assertTrue(secondsLeft(counter) > 100);
        String first = otp();
        login.findViewById(R.id.sendAgain).performClick();
        Phone.run(300);
        // A resend while the countdown still runs keeps the same code.
        assertEquals(first, otp());

        // Moves the main looper's clock 120 seconds ahead, so every tick the countdown has posted
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(LanguageManager.getInstance().getCMSLabelText("login", "times-up"), counter.getText().toString());
        assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
        assertFalse(login.findViewById(R.id.passField).isEnabled());

        login.findViewById(R.id.sendAgain).performClick();
        // loginBtn turning enabled again is the sign that the second resend has been answered with
        // a new code.
        until(() -> login.findViewById(R.id.loginBtn).isEnabled());
        assertNotEquals(first, otp());
        assertTrue(login.findViewById(R.id.passField).isEnabled());
        assertTrue(secondsLeft(counter) > 100);
    }

    private static int secondsLeft(TextView counter) {
        // Parses the text before the first space, so a counter such as "118 ..." gives 118; the
        // times-up label would not parse and would throw NumberFormatException.
        return Integer.parseInt(counter.getText().toString().split(" ")[0]);
    }

    @Test
    public void wrongCodeShowsTheErrorAndTheRightCodeLogsIn() {
        Activity login = otpScreen();
        View error = login.findViewById(R.id.generalError);
        // Picks a code that cannot match the issued one: "111111" when the real code is "000000",
        // otherwise "000000".
        type(login, R.id.passField, otp().equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.loginBtn).performClick();
        until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A wrong code leaves the user on the code screen.
        assertTrue(running(login) instanceof OtpFragment);

        type(login, R.id.passField, otp());
        login.findViewById(R.id.loginBtn).performClick();
        assertTrue(LoginFlow.follow(login) instanceof PersonalMainActivity);
    }
}
