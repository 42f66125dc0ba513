/*
 * Calls the JSInterface that the app registers under "android" on its WebView, the way the portal
 * page does. Then it checks the app's response: the screens it opens, the permission it asks for,
 * the dialog it shows and the JavaScript it evaluates back into the page. Each test must call
 * loggedIn first, because the helpers read the main and web fields it sets. page runs the bridge
 * calls on their own thread, waits for that thread and only then lets the main thread run, so UI
 * work the bridge posted is done before the assertions.
 */
package com.gt.filomobilebranch.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.fragment.GTDialog;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import phone.Phone;
import phone.PhoneRunner;

/**
 * The portal page in GFYWebFragment calling the app through the "android" bridge the app registers
 * on its WebView, and the events the app sends back to the page.
 */
@RunWith(PhoneRunner.class)
public class JSInterfaceTest {

    /**
     * A car in the JSON shape the page sends for owned cars and for the selected plate. EGEA is a
     * second car, so a selection has somewhere else to be.
     */
    private static final String CLIO = "{\"plate\":\"34ABC123\",\"contractId\":1001,\"vehicleMake\":\"Renault\",\"vehicleModel\":\"Clio\"}";
    private static final String EGEA = "{\"plate\":\"06KL4521\",\"contractId\":1002,\"vehicleMake\":\"Fiat\",\"vehicleModel\":\"Egea\"}";

    private Activity main;
    private WebView web;

    private void loggedIn() {
        main = LoginFlow.driver();
        web = main.findViewById(R.id.webview);
    }

    /** Calls the bridge as the page does: on the WebView's own bridge thread, then lets the main thread run. */
    private void page(Consumer<JSInterface> call) {
        // Fetched by the same name the page uses, so a change to the registered name fails here.
        JSInterface bridge = (JSInterface) shadowOf(web).getJavascriptInterface("android");
        // A throw on the other thread would not fail the test by itself, so it is kept here and
        // rethrown as an AssertionError after join.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                call.accept(bridge);
            } catch (Throwable t) {
                failure.set(t);
            }
        }, "JavaBridge");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        // Runs only after join, so every bridge call has returned before the main thread handles
        // what those calls posted.
        Phone.run(300);
    }

    private String lastScript() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void gaCallsAreTakenAndTheFirstSetMarksGaReady() {
        loggedIn();
        // Reporting full progress makes the app inject its nativeGa script into the page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(lastScript().startsWith("var nativeGa = function"));

        page(bridge -> {
            bridge.gaSendPageView("dashboard");
            bridge.gaSendEvent("{\"eventCategory\":\"Dashboard\",\"eventAction\":\"Click\",\"eventLabel\":\"Km\"}");
            bridge.gaSet("[\"dimension1\",\"driver\"]");
        });
        // After gaSet, a second page finish with full progress ends on the event subscription, so
        // nativeGa is not injected again.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // the page subscribed to the app's events, and nativeGa was not defined a second time
        assertTrue(lastScript().startsWith("window.nativeBridge.select('PERSONAL_INFO_UPDATE').subscribe("));
    }

    @Test
    public void personalInfoUpdateShowsOnTheProfile() {
        loggedIn();
        page(bridge -> bridge.personalInfoUpdate("{\"name\":\"Ayşe\",\"surname\":\"Kara\",\"email\":\"ayse.kara@example.com\"}"));
        main.findViewById(R.id.toolbarLeftImgVw).performClick();
        Phone.run(300);
        assertTrue(Phone.texts(main.getWindow().getDecorView()).contains("Ayşe Kara"));
    }

    @Test
    public void currentKmClickOpensKmEntryForThePagesPlate() {
        loggedIn();
        page(bridge -> {
            bridge.ownedCars("[" + CLIO + "]");
            bridge.selectedPlateGlobal(CLIO);
            bridge.currentKmClickAction("{}");
        });
        // The page's plate 34ABC123 appears in the spinner grouped as 34 ABC 123. The Enter button
        // being shown means the km entry screen is open.
        assertTrue(Phone.texts(main.findViewById(R.id.plateSpinner)).contains("34 ABC 123"));
        assertTrue(main.findViewById(R.id.enterBtn).isShown());
    }

    @Test
    public void ownedCarsClickOpensTheOwnedCarsTable() {
        loggedIn();
        page(bridge -> bridge.ownedCarsClickAction("{}"));
        assertTrue(Phone.texts(main.findViewById(R.id.cellList)).contains("Güncel km girişi"));
    }

    @Test
    public void mapClickAsksForTheLocationPermission() {
        loggedIn();
        page(bridge -> bridge.sendLocation("{}"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void continuingOnTheIdleWarningTellsThePage() {
        loggedIn();
        page(bridge -> bridge.sessionIdle("{}"));
        ((GTDialog) Phone.dialog()).getYesButton().performClick();
        assertEquals("window.nativeBridge.dispatch({type: 'USER_ACTIVITY_ACTION'});", lastScript());
    }

    // ---- the rules these rest on

    @Test
    public void anUnreadablePlateKeepsTheSelectedOne() {
        loggedIn();
        page(bridge -> {
            bridge.ownedCars("[" + CLIO + "," + EGEA + "]");
            bridge.selectedPlateGlobal(EGEA);
            // Text that is not JSON is ignored, so the spinner holds only the plate selected
            // before it.
            bridge.selectedPlateGlobal("not json");
            bridge.currentKmClickAction("{}");
        });
        assertEquals("[06 KL 4521]", Phone.texts(main.findViewById(R.id.plateSpinner)).toString());
    }
}
