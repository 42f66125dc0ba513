/*
 * A test helper that drives the real app screen by screen through Robolectric, the way a user
 * would, against a stub backend. Every entry point starts again from a launch. cover follows
 * activity changes from the splash screen, open taps a cover button, and driver and manager fill
 * in their form and finish in withOtp, which reads the SMS code from the backend. The waits, until
 * and follow, run the main looper in small steps under a ten-second wall-clock limit, so a stalled
 * screen either fails or returns unchanged instead of hanging.
 */
package com.gt.filomobilebranch;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.widget.TextView;

import com.gt.filomobilebranch.activity.BaseActivity;
import com.gt.filomobilebranch.activity.CoverActivity;
import com.gt.filomobilebranch.activity.SplashScreenActivity;
import com.gt.filomobilebranch.activity.WelcomeActivity;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.service.servicemodel.AppContext;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import phone.Phone;

/**
 * The steps the login and logout tests share, as a user takes them from the program's start: the
 * cover, a login form, the SMS code the backend would send. Users come from stubs/backend/data.json.
 */
public final class LoginFlow {

    /** Driver D1: identity number, plate. */
    public static final String[] DRIVER = {"14974650758", "34ABC123"};

    private LoginFlow() {
    }

    /** The cover screen, reached from the launcher (tapping OK on the welcome pages when they show). */
    public static Activity cover() {
        BackendServer.startOnce();
        Activity screen = Phone.launch(SplashScreenActivity.class);
        // Loops through any number of screens in between, so this works whether the splash leads
        // to the welcome pages and then the cover, or straight to the cover.
        while (!(screen instanceof CoverActivity)) {
            if (screen instanceof WelcomeActivity) {
                // Tapping OK makes the welcome page start the next activity, which follow then
                // picks up.
                screen.findViewById(R.id.okBtnLayout).performClick();
            }
            Activity next = follow(screen);
            // follow returns the same screen only when ten seconds pass with no new activity, so a
            // stuck start becomes a failure that names that screen.
            if (next == screen) {
                throw new AssertionError("the start stopped at " + Phone.describe(screen));
            }
            screen = next;
        }
        return screen;
    }

    /** The login screen that a cover button opens. */
    public static Activity open(int coverButton) {
        Activity cover = cover();
        cover.findViewById(coverButton).performClick();
        // Returns the activity the button started, or the cover itself if nothing started within
        // ten seconds.
        return follow(cover);
    }

    /** Driver D1 logged in from the start; returns the main screen. */
    public static Activity driver() {
        Activity login = open(R.id.coverPersonalLoginBtn);
        // The fields are filled through setText, not key events, so only listeners on text changes
        // see the input.
        type(login, R.id.userLoginTcknEditTxt, DRIVER[0]);
        type(login, R.id.licenceEditTxt, DRIVER[1]);
        login.findViewById(R.id.userLoginBtn).performClick();
        return withOtp(login);
    }

    /** Manager M1 logged in from the start; returns the main screen. */
    public static Activity manager() {
        Activity login = open(R.id.coverCorporateLoginBtn);
        // Corporate login uses a tax number, a country code, a phone number typed with
        // punctuation, and an eight-character password at the upper length bound that
        // LoginUtilsTest checks.
        type(login, R.id.corporateLoginTcknEditTxt, "3307924403");
        type(login, R.id.corporateLoginCountryCodeEditTxt, "90");
        type(login, R.id.corporateLoginMobilePhoneEditTxt, "(555) 987 65 43");
        type(login, R.id.corporateLoginPasswordEditTxt, "Filo2024");
        login.findViewById(R.id.corporateLoginBtn).performClick();
        return withOtp(login);
    }

    /** Types the SMS code the backend sent and returns the screen after it. */
    private static Activity withOtp(Activity login) {
        // Waits until the code field exists. If until gives up, the following type call fails on
        // the missing view.
        until(() -> login.findViewById(R.id.passField) != null);
        // The code is read only at this point, after the backend has issued it for the current
        // session.
        type(login, R.id.passField, otp());
        login.findViewById(R.id.loginBtn).performClick();
        Activity main = follow(login);
        // Extra looper time lets the main screen finish loading before the caller inspects it.
        Phone.run(500);
        return main;
    }

    /**
     * The view is cast to TextView, so id must name a TextView or a subclass such as EditText. An
     * id that is not found ends in a NullPointerException from setText.
     */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The SMS code the backend last sent to this app's session. */
    public static String otp() {
        // The lookup uses the app's current session id, so the app and the stub backend must share
        // that session.
        return BackendServer.lastOtp(AppContext.getInstance().getjSessionID());
    }

    public static Fragment running(Activity screen) {
        // Works only for screens that extend BaseActivity; any other activity fails the cast.
        return ((BaseActivity) screen).getRunningFragment();
    }

    /** Runs the main thread until the condition holds (at most 10 s). */
    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each failed check is followed by 50 ms of main-thread
        // work until the condition holds or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Phone.run(50);
        }
        // One more 50 ms step runs even if the condition held immediately, letting queued work
        // settle. A timeout is not reported, so callers find out at their next step.
        Phone.run(50);
    }

    /** The screen after the app starts its next activity (a progress spinner does not stop the wait). */
    public static Activity follow(Activity screen) {
        Activity next = screen;
        long end = System.currentTimeMillis() + 10000;
        // Polls Phone.follow until it returns a different activity. On timeout the original screen
        // comes back, which callers compare against.
        while (next == screen && System.currentTimeMillis() < end) {
            next = Phone.follow(screen);
        }
        return next;
    }

    /** The app's own dialog (not the progress spinner) on the screen, or null. */
    public static GTDialog dialog() {
        GTDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps the last GTDialog in the shown list that is still showing, skipping dismissed
            // dialogs and other dialog types such as the progress spinner.
            if (dialog instanceof GTDialog && dialog.isShowing()) {
                shown = (GTDialog) dialog;
            }
        }
        return shown;
    }
}
