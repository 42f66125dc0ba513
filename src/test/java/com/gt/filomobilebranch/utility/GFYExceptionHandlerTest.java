/*
 * Opens the page whose picture crashes the app after repeated taps and catches the
 * MaxCrashCountException that the fourteenth tap throws. It then passes that exception to the main
 * thread's uncaught-exception handler, the way the runtime would. After that, the test checks what
 * the handler did: it wrote a log line under the "Exception" tag, it started a restart intent for
 * SplashScreenActivity with its own class name and exact flags, and it killed the current pid.
 */
package com.gt.filomobilebranch.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.widget.GridView;
import android.widget.ListView;

import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.SplashScreenActivity;
import com.gt.filomobilebranch.exception.MaxCrashCountException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import phone.Phone;
import phone.PhoneRunner;

/** An error no code catches, as on the "about us" page after fourteen taps on its picture. */
@RunWith(PhoneRunner.class)
public class GFYExceptionHandlerTest {

    @Test
    public void uncaughtErrorIsRecordedAndTheAppRestartsFromTheSplashScreen() {
        // LoginFlow.driver gives the main activity after a driver login. The footer tab at
        // position 4, then the second cell of that tab's list, lead to the page with the picture.
        Activity main = LoginFlow.driver();
        GridView footer = main.findViewById(R.id.personalFooterTabGridVw);
        footer.performItemClick(footer.getChildAt(4), 4, 4);
        Phone.run(500);
        ListView cells = main.findViewById(R.id.cellList);
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        Phone.run(500);

        MaxCrashCountException crash = null;
        // The loop stops at the first throw, because crash is then no longer null. The assertion
        // in the catch fails the test if that throw comes before tap 14.
        for (int tap = 1; tap <= 14 && crash == null; tap++) {
            try {
                main.findViewById(R.id.mainImg).performClick();
            } catch (MaxCrashCountException e) {
                assertEquals(14, tap);
                crash = e;
            }
        }
        // What the runtime does with an error that leaves the main thread's loop: the thread's
        // handler, which hands it to the default handler the screen registered. The handler ends
        // with System.exit, which would end this JVM; here it is refused, and the handler goes on.
        SecurityManager noExit = new SecurityManager() {
            // Left empty so that every other permission check passes, including the one that
            // System.setSecurityManager(null) needs.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        } finally {
            // Done in finally so the refusing manager never outlives this one call, even when the
            // handler throws.
            System.setSecurityManager(null);
        }

        assertTrue(ShadowLog.getLogsForTag("Exception").stream().anyMatch(log -> "Max Crash Count Exceeded".equals(log.msg)));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(GFYExceptionHandler.class.getName(), restart.getStringExtra(GFYExceptionHandler.EXTRA_MY_EXCEPTION_HANDLER));
        // assertEquals on the whole flag word means the intent may carry no flag beyond these two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT, restart.getFlags());
        // Robolectric's Process.killProcess only notes the pid
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
