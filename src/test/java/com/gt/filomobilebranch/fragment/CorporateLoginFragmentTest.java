/*
 * Drives the manager login that the cover's corporate button opens through LoginFlow. The field
 * checks run when the login button is tapped. A valid form reaches the OTP fragment, and the code
 * from LoginFlow.otp lands in CorporateMainActivity, while a rejected password shows the general
 * error. The phone field formats a ten-digit number as it is typed. The forgot-password test sets
 * the stored session refresh time before each tap and compares the nonce key before and after: a
 * session older than half an hour is refreshed before the page opens, and a younger one is left
 * alone.
 */
package com.gt.filomobilebranch.fragment;

import static com.gt.filomobilebranch.LoginFlow.otp;
import static com.gt.filomobilebranch.LoginFlow.running;
import static com.gt.filomobilebranch.LoginFlow.type;
import static com.gt.filomobilebranch.LoginFlow.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gt.common.utility.AppPref;
import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.CorporateMainActivity;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.utility.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import phone.Phone;
import phone.PhoneRunner;

/** Manager login from the cover: tax number, phone, password, the SMS code; its field rules and forgot password. */
@RunWith(PhoneRunner.class)
public class CorporateLoginFragmentTest {

    @Test
    public void managerLogsInWithTaxNumberPhonePasswordAndSmsCode() {
        Activity login = LoginFlow.open(R.id.coverCorporateLoginBtn);
        type(login, R.id.corporateLoginTcknEditTxt, "3307924403");
        EditText phone = login.findViewById(R.id.corporateLoginMobilePhoneEditTxt);
        phone.requestFocus();
        // Focus is requested first so the phone field's formatting reacts as it would while
        // typing.
        phone.setText("5551");
        // one backspace takes the fourth digit alone
        phone.getText().delete(phone.length() - 1, phone.length());
        assertEquals("(555) ", phone.getText().toString());
        phone.setText("5559876543");
        // Ten digits are grouped as area code, three, two and two.
        assertEquals("(555) 987 65 43", phone.getText().toString());
        type(login, R.id.corporateLoginPasswordEditTxt, "Filo2024");
        login.findViewById(R.id.corporateLoginBtn).performClick();
        // The switch to the OTP fragment follows the backend's answer, so it is awaited instead of
        // asserted at once.
        until(() -> running(login) instanceof OtpFragment);

        type(login, R.id.passField, otp());
        login.findViewById(R.id.loginBtn).performClick();
        assertTrue(LoginFlow.follow(login) instanceof CorporateMainActivity);
    }

    @Test
    public void eachFieldRuleShowsItsErrorAndAWrongPasswordTheLoginError() {
        Activity login = LoginFlow.open(R.id.coverCorporateLoginBtn);
        TextView phoneError = login.findViewById(R.id.phoneError);
        // This tax number differs from the accepted 3307924403 only in its last digit; together
        // with the five-character password, both field errors show.
        type(login, R.id.corporateLoginTcknEditTxt, "3307924404");
        type(login, R.id.corporateLoginPasswordEditTxt, "Filo2");
        login.findViewById(R.id.corporateLoginBtn).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.tcknError).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.passError).getVisibility());

        type(login, R.id.corporateLoginTcknEditTxt, "3307924403");
        // With the tax number fixed its error hides, and 000 as a country code puts the CMS
        // country-code text into the phone error.
        type(login, R.id.corporateLoginCountryCodeEditTxt, "000");
        login.findViewById(R.id.corporateLoginBtn).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.tcknError).getVisibility());
        assertEquals(LanguageManager.getInstance().getCMSMessageText("login", "country-code-error"), phoneError.getText().toString());

        type(login, R.id.corporateLoginCountryCodeEditTxt, "90");
        // Under code 90 this number has only eight digits, so the phone-error text shows.
        type(login, R.id.corporateLoginMobilePhoneEditTxt, "(555) 987 65");
        login.findViewById(R.id.corporateLoginBtn).performClick();
        assertEquals(LanguageManager.getInstance().getCMSMessageText("login", "phone-error"), phoneError.getText().toString());
        assertEquals(View.VISIBLE, phoneError.getVisibility());

        // An 11-digit number passes under code 49, so the phone rule depends on the country code;
        // the short password still fails.
        type(login, R.id.corporateLoginCountryCodeEditTxt, "49");
        type(login, R.id.corporateLoginMobilePhoneEditTxt, "15112345678");
        login.findViewById(R.id.corporateLoginBtn).performClick();
        assertEquals(View.GONE, phoneError.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.passError).getVisibility());

        // These values pass every field check, so the request reaches the backend, whose refusal
        // shows the general error and keeps the login fragment running.
        type(login, R.id.corporateLoginTcknEditTxt, "77127684260");
        type(login, R.id.corporateLoginPasswordEditTxt, "Yeni124");
        login.findViewById(R.id.corporateLoginBtn).performClick();
        until(() -> login.findViewById(R.id.generalError).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.generalError).getVisibility());
        assertTrue(running(login) instanceof CorporateLoginFragment);
    }

    @Test
    public void forgotPasswordOpensItsPageAndRefreshesASessionOlderThanHalfAnHour() {
        Activity login = LoginFlow.open(R.id.coverCorporateLoginBtn);
        // The forgot-password page is the app's base URL plus this path.
        String page = login.getString(R.string.baseUrl) + "/login/forgot-entry";
        // Taken before the tap; a session refresh replaces the nonce key with different bytes.
        byte[] nonce = AppContext.getInstance().getNonceKey();
        // 29 minutes ago is inside the half hour, so no refresh runs and the nonce stays the same.
        AppPref.getInstance().setSessionRefreshTime(login, System.currentTimeMillis() - 29 * 60000L);
        login.findViewById(R.id.forgotPassRedirect).performClick();
        Phone.run(500);
        assertEquals(page, ((InAppWebFragment) running(login)).getUrl());
        assertArrayEquals(nonce, AppContext.getInstance().getNonceKey());

        // Back returns to the login form so the link can be tapped again.
        login.onBackPressed();
        // 31 minutes ago is past the half hour, so a refresh runs first; until waits for the page
        // fragment that follows it.
        AppPref.getInstance().setSessionRefreshTime(login, System.currentTimeMillis() - 31 * 60000L);
        login.findViewById(R.id.forgotPassRedirect).performClick();
        until(() -> running(login) instanceof InAppWebFragment);
        assertEquals(page, ((InAppWebFragment) running(login)).getUrl());
        assertFalse(Arrays.equals(nonce, AppContext.getInstance().getNonceKey()));
    }
}
