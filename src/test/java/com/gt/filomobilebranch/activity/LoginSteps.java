package com.gt.filomobilebranch.activity;

import android.app.Activity;
import android.widget.EditText;

import com.gt.filomobilebranch.R;
import com.gt.service.servicemodel.AppContext;

import backend.BackendServer;
import phone.Phone;

/**
 * The login steps the logged-in screens' tests share: from the program's start through the cover,
 * the login form and the OTP screen, as a user types them, with the OTP the backend would send by SMS.
 */
public final class LoginSteps {

    private LoginSteps() {
    }

    /** Logs driver D1 of the backend's data in; returns the PersonalMainActivity. */
    public static Activity driver() {
        Activity login = open(R.id.coverPersonalLoginBtn);
        ((EditText) login.findViewById(R.id.userLoginTcknEditTxt)).setText("14974650758");
        ((EditText) login.findViewById(R.id.licenceEditTxt)).setText("34ABC123");
        login.findViewById(R.id.userLoginBtn).performClick();
        return otp(login);
    }

    /** Logs manager M1 of the backend's data in; returns the CorporateMainActivity. */
    public static Activity manager() {
        Activity login = open(R.id.coverCorporateLoginBtn);
        ((EditText) login.findViewById(R.id.corporateLoginTcknEditTxt)).setText("3307924403");
        ((EditText) login.findViewById(R.id.corporateLoginCountryCodeEditTxt)).setText("90");
        ((EditText) login.findViewById(R.id.corporateLoginMobilePhoneEditTxt)).setText("(555) 987 65 43");
        ((EditText) login.findViewById(R.id.corporateLoginPasswordEditTxt)).setText("Filo2024");
        login.findViewById(R.id.corporateLoginBtn).performClick();
        return otp(login);
    }

    private static Activity open(int loginButton) {
        BackendServer.startOnce();
        Activity screen = Phone.launch(SplashScreenActivity.class);
        while (!(screen instanceof CoverActivity)) {
            Activity next = Phone.follow(screen);
            if (next == screen && screen instanceof WelcomeActivity) {
                screen.findViewById(R.id.okBtnLayout).performClick();
                next = Phone.follow(screen);
            }
            if (next == screen) {
                throw new AssertionError("stuck before the cover:\n" + Phone.describe(screen));
            }
            screen = next;
        }
        screen.findViewById(loginButton).performClick();
        return Phone.follow(screen);
    }

    private static Activity otp(Activity login) {
        Phone.run(500);
        String otp = BackendServer.lastOtp(AppContext.getInstance().getjSessionID());
        ((EditText) login.findViewById(R.id.passField)).setText(otp);
        login.findViewById(R.id.loginBtn).performClick();
        Activity main = Phone.follow(login);
        if (!(main instanceof MainActivity)) {
            throw new AssertionError("login did not reach the main screen:\n" + Phone.describe(main));
        }
        Phone.run(500);
        return main;
    }
}
