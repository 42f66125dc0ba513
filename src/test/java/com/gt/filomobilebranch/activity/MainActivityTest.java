/*
 * End-to-end tests that log in through LoginFlow and then check what the main screen shows for
 * each role. They cover the portal page loaded in the web view, the footer tabs built from the
 * backend's menu, drilling down through a cell list, and the role-specific rows of the profile
 * screen. Navigation inside the portal is checked through the last script sent to the web view.
 */
package com.gt.filomobilebranch.activity;

import com.gt.filomobilebranch.LoginFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.fragment.CellListFragment;
import com.gt.filomobilebranch.fragment.InAppWebFragment;
import com.gt.filomobilebranch.fragment.ProfileAndSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import phone.Phone;
import phone.PhoneRunner;

/** The main screens after a login: footer tabs from the backend's menu, the portal, the header's profile. */
@RunWith(PhoneRunner.class)
public class MainActivityTest {

    @Test
    public void driverMainShowsTheDriverPortalTabsAndProfile() {
        Activity main = LoginFlow.driver();
        // The driver login lands on the personal main activity, and the manager login on the
        // corporate one.
        assertTrue(main instanceof PersonalMainActivity);
        // The dashboard route depends on the role: user for the driver, mngr for the manager.
        assertEquals("https://localhost:8443/user/dashboard", shadowOf(Taps.web(main)).getLastLoadedUrl());
        List<String> footer = Phone.texts(main.findViewById(R.id.footerLayout));
        // The tab labels are the stub backend's menu texts, in order. Index 4, used below, is the
        // last of the five.
        assertEquals(Arrays.asList("Ana sayfa", "Araçlar", "Servisler", "Yardım", "Diğer"), footer);

        // A cell-list tab, its sub-table, and a web cell of it opened in the app.
        Taps.tab(main, 4);
        assertTrue(((BaseActivity) main).getRunningFragment() instanceof CellListFragment);
        // Two taps go from a top-level cell to its sub-table and then to a document cell that
        // opens inside the app.
        Taps.cell(main, "Faydalı belgeler");
        Taps.cell(main, "Kaza tespit tutanağı");
        InAppWebFragment web = (InAppWebFragment) ((BaseActivity) main).getRunningFragment();
        WebView view = web.getView().findViewById(R.id.webview);
        assertEquals("https://localhost:8443/docs/accident-report-form", shadowOf(view).getLastLoadedUrl());

        // The profile icon: the driver's name and company, and the driver's own web route.
        Taps.tab(main, 0);
        main.findViewById(R.id.toolbarLeftImgVw).performClick();
        // 800 ms of looper time lets the fragment transaction finish before the running fragment
        // is read.
        Phone.run(800);
        assertTrue(((BaseActivity) main).getRunningFragment() instanceof ProfileAndSettingsFragment);
        List<String> profile = Phone.texts(main.findViewById(R.id.profileTitleLayout));
        assertEquals(Arrays.asList("Ayşe Yılmaz", "Anadolu Lojistik A.Ş."), profile);
        // The driver does not see the change-password row, while the manager test checks that the
        // pass-view-permission row is hidden instead.
        assertFalse(main.findViewById(R.id.changePasswordLayout).isShown());
        main.findViewById(R.id.passViewPermissionLayout).performClick();
        Phone.run(800);
        // The tap is checked through the router action sent to the web view, which names the
        // driver's pass-view-permission route.
        assertTrue(Taps.lastScript(main).contains("ROUTER_NAVIGATION_ACTION', payload: {url: 'user-pass-view-permission'}"));
    }

    @Test
    public void managerMainShowsTheManagerPortalAndSettingsRoutes() {
        Activity main = LoginFlow.manager();
        assertTrue(main instanceof CorporateMainActivity);
        assertEquals("https://localhost:8443/mngr/dashboard", shadowOf(Taps.web(main)).getLastLoadedUrl());

        // a tab with a CMS url and no cells opens that page in the app
        Taps.tab(main, 4);
        // For the manager, tab 4 has a CMS url and no cells, so it opens straight into an in-app
        // web page instead of a cell list.
        InAppWebFragment campaigns = (InAppWebFragment) LoginFlow.running(main);
        assertEquals("https://localhost:8443/docs/campaigns",
                shadowOf((WebView) campaigns.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        Taps.tab(main, 0);

        main.findViewById(R.id.toolbarLeftImgVw).performClick();
        Phone.run(800);
        // The profile header lists the name first, then the company.
        assertEquals(Arrays.asList("Mehmet Demir", "Anadolu Lojistik A.Ş."), Phone.texts(main.findViewById(R.id.profileTitleLayout)));
        assertFalse(main.findViewById(R.id.passViewPermissionLayout).isShown());
        main.findViewById(R.id.profileSettingLayout).performClick();
        Phone.run(800);
        // The settings row navigates the portal with the same router script, using the settings
        // route.
        assertTrue(Taps.lastScript(main).contains("payload: {url: 'settings'}"));
    }
}
