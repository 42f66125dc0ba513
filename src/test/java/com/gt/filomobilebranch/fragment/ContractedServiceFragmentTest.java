/*
 * Walks a logged-in driver through the contracted repair services. After a city and a brand are
 * chosen from spinners filled by the backend, the single result opens the detail fragment. Its
 * call and route actions must hand intents to other apps. Permissions are granted and handlers
 * installed first, so both intents resolve and Taps.started can read them back. items renders a
 * spinner's adapter as one bracketed string for a single comparison.
 */
package com.gt.filomobilebranch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.activity.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;
import phone.PhoneRunner;

/** The contracted services: the backend's cities, brands and services, a service's details, call and route. */
@RunWith(PhoneRunner.class)
public class ContractedServiceFragmentTest {

    @Test
    public void aServiceFoundByCityAndBrandCanBeCalledAndRoutedTo() {
        Activity main = LoginFlow.driver();
        // Granted before the screen opens, so the app's permission checks for location and calling
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        Taps.installHandler(new Intent(Intent.ACTION_CALL, Uri.parse("tel:02122850101")));
        // The same geo URI is registered and expected, so the route intent must carry exactly
        // these coordinates.
        Uri geo = Uri.parse("geo:41.1112,29.0208?q=41.1112,29.0208");
        Taps.installHandler(new Intent(Intent.ACTION_VIEW, geo));
        Taps.tab(main, 2);
        Taps.cell(main, "Onarım servisleri");

        Spinner city = main.findViewById(R.id.citySpinner);
        // Index 0 is the placeholder entry, so selection 1 picks the first real city.
        assertEquals("[Seçiniz, İstanbul, Ankara, İzmir]", items(city));
        city.setSelection(1);
        // The longer run lets the brand spinner fill for the chosen city before it is read.
        Phone.run(800);
        Spinner brand = main.findViewById(R.id.brandSpinner);
        assertEquals("[Seçiniz, Renault, Fiat, Volkswagen]", items(brand));
        brand.setSelection(1);
        Phone.run(300);
        main.findViewById(R.id.showResultsBtn).performClick();
        Phone.run(800);
        LinearLayout results = main.findViewById(R.id.dynamicCellList);
        // This city and brand match exactly one service in the backend data.
        assertEquals(1, results.getChildCount());

        results.getChildAt(0).performClick();
        Phone.run(800);
        assertTrue(((com.gt.filomobilebranch.activity.BaseActivity) main).getRunningFragment() instanceof ContractedServiceDetailFragment);
        String detail = Phone.texts(main.findViewById(R.id.phoneCallLayout).getRootView()).toString();
        assertTrue(detail, detail.contains("Boğaziçi Oto Servis") && detail.contains("Telefon: 02122850101"));

        main.findViewById(R.id.phoneCallLayout).performClick();
        // Calling asks for confirmation first; only the dialog's yes button starts the call
        // intent.
        Phone.dialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("tel:02122850101", Taps.started().getDataString());
        main.findViewById(R.id.takeRouteLayout).performClick();
        // The route intent is read right after the tap, with no confirmation dialog in between.
        assertEquals(geo, Taps.started().getData());
    }

    /**
     * Joins every adapter item, including the placeholder, with ", " between them, like
     * List.toString.
     */
    private static String items(Spinner spinner) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            out.append(i > 0 ? ", " : "").append(spinner.getAdapter().getItem(i));
        }
        return out.append(']').toString();
    }
}
