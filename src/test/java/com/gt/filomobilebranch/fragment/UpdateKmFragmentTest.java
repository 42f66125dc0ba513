/*
 * Checks the vehicle screens a logged-in user reaches from tab 1. portalLoadsCars calls the
 * JSInterface methods the portal page's script calls, so the app holds a car list and a selected
 * plate before any screen is opened. The km test enters values through UpdateKmFragment and
 * UpdateKmApproveFragment and saves one at the backend. The vehicles test reads the JavaScript the
 * app last sent to the web view.
 */
package com.gt.filomobilebranch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.BaseActivity;
import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.activity.Taps;
import com.gt.filomobilebranch.utility.JSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;

import phone.Phone;
import phone.PhoneRunner;

/** The vehicles menu: the current km checked, approved and saved at the backend; the plate chosen. */
@RunWith(PhoneRunner.class)
public class UpdateKmFragmentTest {

    /**
     * A car as the portal page reports it; contractId is what the app later sends back when a car
     * is chosen.
     */
    private static final String CLIO = "{\"plate\":\"34ABC123\",\"contractId\":1001,\"vehicleMake\":\"Renault\","
            + "\"vehicleModel\":\"Clio\",\"vehicleCarLine\":\"1.5 dCi Touch\",\"modelYear\":2022}";
    private static final String EGEA = "{\"plate\":\"06KL4521\",\"contractId\":1002,\"vehicleMake\":\"Fiat\","
            + "\"vehicleModel\":\"Egea\",\"vehicleCarLine\":\"1.3 Multijet Urban\",\"modelYear\":2023}";

    /** What the portal page tells the app once it has loaded the user's cars. */
    private static void portalLoadsCars(Activity main, String cars) {
        // Calls the bridge object the page's JavaScript uses, so the app gets the car list and the
        // selected car as if the page had loaded them.
        JSInterface page = Taps.portal(main);
        page.ownedCars("[" + cars + "]");
        // CLIO is always reported as selected, so it is the first car marked as chosen in both
        // tests.
        page.selectedPlateGlobal(CLIO);
    }

    @Test
    public void kmBelowTheLastIsRejectedAndAHigherOneIsSaved() {
        Activity main = LoginFlow.driver();
        portalLoadsCars(main, CLIO);
        Taps.tab(main, 1);
        Taps.cell(main, "Güncel km girişi");
        // The plate is shown with spaces between its parts.
        assertTrue(Phone.texts(main.findViewById(R.id.plateSpinner)).contains("34 ABC 123"));

        // 45000 is refused and 46000 accepted, so the backend's last km for this car lies between
        // the two.
        enter(main, "45000");
        assertEquals("Kilometre, son kaydedilen kilometreden düşük olamaz.",
                ((TextView) main.findViewById(R.id.currentKmError)).getText().toString());
        // A refused km keeps the entry screen open.
        assertTrue(((BaseActivity) main).getRunningFragment() instanceof UpdateKmFragment);

        enter(main, "46000");
        // An accepted km moves to the approval screen, where enterBtn confirms the save.
        assertTrue(((BaseActivity) main).getRunningFragment() instanceof UpdateKmApproveFragment);
        main.findViewById(R.id.enterBtn).performClick();
        Phone.run(1000);
        assertEquals("[Km kaydedildi, Kilometreniz kaydedildi., Kapat]", Phone.texts(Phone.dialog().getWindow().getDecorView()).toString());
        Phone.dialog().findViewById(R.id.btn_yes).performClick();
        Phone.run(500);
        // Closing the success dialog returns to the portal web screen.
        assertTrue(((BaseActivity) main).getRunningFragment() instanceof GFYWebFragment);

        // The saved km is now the last one: a lower entry is refused.
        Taps.tab(main, 1);
        Taps.cell(main, "Güncel km girişi");
        // 45500 lies above the earlier refused 45000 but below the 46000 just saved, so only the
        // new last km can refuse it.
        enter(main, "45500");
        assertTrue(main.findViewById(R.id.currentKmError).isShown());
    }

    @Test
    public void choosingAnotherVehicleTellsThePortal() {
        // Logs in as a manager and loads two cars.
        Activity main = LoginFlow.manager();
        portalLoadsCars(main, CLIO + "," + EGEA);
        Taps.tab(main, 1);
        Taps.cell(main, "Araçlarım");
        // The list rows follow the order given to ownedCars: row 0 is CLIO and row 1 is EGEA.
        LinearLayout cars = main.findViewById(R.id.dynamicCellList);
        assertTrue(Phone.texts(cars.getChildAt(0)).contains("Seçili araç"));

        cars.getChildAt(1).performClick();
        Phone.run(300);
        assertTrue(Phone.texts(cars.getChildAt(1)).contains("Seçili araç"));
        // Choosing a car tells the portal with the car's contractId, here EGEA's 1002.
        assertTrue(Taps.lastScript(main).contains("SELECTED_PLATE_FOR_CAR_DETAIL', payload: {\"contractId\":1002"));

        cars.getChildAt(1).findViewById(R.id.carDetailBtn).performClick();
        Phone.run(500);
        // The detail button asks the portal to go to the car-detail page.
        assertTrue(Taps.lastScript(main).contains("payload: {url: 'car-park/cars/all/car-detail'}"));
    }

    /**
     * Sets the text directly instead of typing, clicks enter and lets a second of queued work and
     * the backend reply run.
     */
    private static void enter(Activity main, String km) {
        ((EditText) main.findViewById(R.id.kmText)).setText(km);
        main.findViewById(R.id.enterBtn).performClick();
        Phone.run(1000);
    }
}
