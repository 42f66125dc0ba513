/*
 * Has the page report the driver idle and lets the warning's countdown run out, which ends the
 * session without a further warning. It then logs in again and checks that the same report still
 * raises the warning in the new session.
 */
package com.gt.filomobilebranch.utility;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.service.servicemodel.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import phone.PhoneRunner;

/** The idle warning the page asks for: its countdown ends the session, and the next session is warned again. */
@RunWith(PhoneRunner.class)
public class TimeUtilsTest {

    @Test
    public void idleCountdownLogsOutAndTheNextSessionIsWarnedAgain() {
        Activity main = LoginFlow.driver();
        byte[] nonce = AppContext.getInstance().getNonceKey();
        idle(main);
        assertNotNull(LoginFlow.dialog());
        // Moves the main looper 61 seconds ahead and runs every delayed task due by then,
        // including the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        LogoutClickListenerTest.assertLoggedOut(LoginFlow.follow(main), nonce, false);

        Activity again = LoginFlow.driver();
        idle(again);
        GTDialog warning = LoginFlow.dialog();
        assertNotNull(warning);
        // Answers the second warning so it is not left open.
        warning.getYesButton().performClick();
    }

    /** What the page's script calls when the user has been idle. */
    private static void idle(Activity main) {
        ((JSInterface) shadowOf(LogoutClickListenerTest.webView(main)).getJavascriptInterface("android")).sessionIdle("idle");
    }
}
