/*
 * Fills in the suggestions form of a logged-in driver and sends it three times. The first send is
 * stopped by the app's own checks on the e-mail and the privacy notice, the second by the
 * backend's phone check, and the third succeeds. After each send a missing dialog means no success
 * answer came. Success clears the form and leaves the advertising consent unselected.
 */
package com.gt.filomobilebranch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.activity.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;

import phone.Phone;
import phone.PhoneRunner;

/** The suggestions form: its own field checks, the backend's field errors, and a suggestion sent. */
@RunWith(PhoneRunner.class)
public class SuggestionsFragmentTest {

    @Test
    public void aSuggestionIsSentAfterTheFieldErrorsAreMended() {
        // Logs a driver in and returns the main activity that hosts the form.
        Activity main = LoginFlow.driver();
        Taps.tab(main, 3);
        // The form is reached by tab index and then by the cell's visible label.
        Taps.cell(main, "Öneri ve şikayet");
        LoginFlow.type(main, R.id.nameText, "Ayşe");
        LoginFlow.type(main, R.id.surnnameText, "Yılmaz");
        // This number passes the app's own format check, so the backend is the one to reject it
        // later.
        LoginFlow.type(main, R.id.phoneText, "(412) 345 67 89");
        // An address with no domain ending, which the app's own e-mail check rejects.
        LoginFlow.type(main, R.id.emailText, "ayse@example");
        LoginFlow.type(main, R.id.messageText, "Km bildirimi gelmiyor.");
        ((Spinner) main.findViewById(R.id.subjectDropdown)).setSelection(2);

        // The app's own checks: e-mail form and the privacy notice; nothing is sent.
        send(main);
        assertEquals("Lütfen geçerli bir e-posta adresi girin.", text(main, R.id.emailError));
        assertEquals("Lütfen aydınlatma metnini onaylayın.", text(main, R.id.kvkkError));
        // No dialog means the backend gave no success answer.
        assertNull(Phone.dialog());

        // The backend's check: a mobile number starts with 5; its error shows under the phone.
        LoginFlow.type(main, R.id.emailText, "ayse@example.com");
        // Clicking the layout ticks the privacy-notice consent.
        main.findViewById(R.id.kvkkLayout).performClick();
        send(main);
        // isShown also requires every parent to be visible, so the error is really on screen, not
        // just set to VISIBLE.
        assertTrue(main.findViewById(R.id.phoneError).isShown());
        assertEquals("Lütfen geçerli bir cep telefonu girin.", text(main, R.id.phoneError));
        assertNull(Phone.dialog());

        LoginFlow.type(main, R.id.phoneText, "(532) 123 45 67");
        send(main);
        // The success dialog's texts in screen order: title, message, button.
        assertEquals("[Başarılı, Teşekkürler. Mesajınız iletildi., Tamam]", Phone.texts(Phone.dialog().getWindow().getDecorView()).toString());
        Phone.dialog().findViewById(R.id.btn_yes).performClick();
        // Confirming the dialog empties the form, starting with the name field.
        assertEquals("", text(main, R.id.nameText));
        // the next suggestion starts without the advertising consent, as the first did
        assertEquals(main.getResources().getDrawable(R.drawable.non_select_item).getConstantState(),
                main.findViewById(R.id.advertiseRadio).getBackground().getConstantState());
    }

    /**
     * Clicks send and lets a second of queued work run, enough for the backend reply and any
     * dialog.
     */
    private static void send(Activity main) {
        main.findViewById(R.id.sendButton).performClick();
        Phone.run(1000);
    }

    /**
     * Reads a view's current text as a plain String.
     */
    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
