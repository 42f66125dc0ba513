package phone;

import android.app.Activity;
import android.view.View;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.CoverActivity;
import com.gt.filomobilebranch.activity.SplashScreenActivity;
import com.gt.filomobilebranch.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import backend.BackendServer;

/**
 * The program's start (see README): starts the stand-in backend, then launches the app on the phone
 * stand-in and prints each screen that the app itself reaches. Where a screen waits for the user, the
 * phone taps what a user taps to go on (the welcome pages' OK), and then starts the app a second time.
 */
@RunWith(PhoneRunner.class)
public class Start {

    @Test
    public void start() {
        BackendServer.startOnce();
        for (int run = 1; run <= 2; run++) {
            System.out.println("#### start " + run);
            Activity screen = Phone.launch(SplashScreenActivity.class);
            System.out.println(Phone.describe(screen));
            while (!(screen instanceof CoverActivity) && Phone.dialog() == null) {
                Activity next = Phone.follow(screen);
                if (next == screen && screen instanceof WelcomeActivity) {
                    System.out.println("   (taps OK)");
                    View ok = screen.findViewById(R.id.okBtnLayout);
                    ok.performClick();
                    next = Phone.follow(screen);
                }
                if (next == screen) {
                    break;
                }
                screen = next;
                System.out.println(Phone.describe(screen));
            }
        }
    }
}
