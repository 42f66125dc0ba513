/*
 * Drives the pre-login cover through its four menu items against the backend server and checks
 * each NonLoginMainActivity it opens by the texts in its view tree. The expected texts come from
 * the offline Turkish CMS "global-table" labels. The tab helper clicks a menu item, takes the
 * activity that follows, reads its texts and finishes it, so the cover is in front again for the
 * next item. The fourth item stays open because its cell list is then clicked through with click.
 */
package com.gt.filomobilebranch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.gt.filomobilebranch.R;
import com.gt.service.servicemodel.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

import backend.BackendServer;
import phone.Phone;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class NonLoginMainActivityTest {

    /**
     * The cover's four menu items open the backend's pre-login tabs: the services and "more" cell lists, the
     * damage and suggestion pages; a document cell of "more" opens in the in-app web view.
     */
    @Test
    public void coverMenuItemsOpenTheirTabs() {
        // Started before the cover is built, so the screens the menu opens can reach the backend.
        BackendServer.startOnce();
        Activity cover = CoverActivityTest.cover();
        // Expected texts are looked up by key in the offline Turkish labels, so the asserts follow
        // the CMS content instead of fixed strings.
        Map<String, String> table = AppContext.getInstance().getCmsOfflineTrContent().getLabels().get("global-table");

        List<String> services = tab(cover, R.id.coverMenuItem1);
        assertTrue(services.toString(), services.containsAll(List.of(table.get("supportedServices"), table.get("car-repairs"), table.get("car-cares"))));
        List<String> damage = tab(cover, R.id.coverMenuItem2);
        // More than one text means the damage page shows content besides its title.
        assertTrue(damage.toString(), damage.contains(table.get("during-damage")) && damage.size() > 1);
        List<String> suggestions = tab(cover, R.id.coverMenuItem3);
        // The suggestions page must show its title plus more than five other texts.
        assertTrue(suggestions.toString(), suggestions.contains(table.get("suggestions")) && suggestions.size() > 5);

        cover.findViewById(R.id.coverMenuItem4).performClick();
        Activity more = Phone.follow(cover);
        assertTrue(more instanceof NonLoginMainActivity);
        assertTrue(Phone.texts(more.getWindow().getDecorView()).containsAll(List.of(table.get("more"), table.get("about"),
                table.get("aboutFleet"), table.get("help"), table.get("useful-docs"))));
        // Row 3 of the "more" list opens the document list, which must then show the accident
        // report form.
        click(more, 3);
        assertTrue(Phone.texts(more.getWindow().getDecorView()).contains(table.get("accident-report-form")));
        // Row 0 of the document list opens the form; the WebView shadow's last loaded URL must be
        // the CMS form URL.
        click(more, 0);
        WebView web = more.findViewById(R.id.webview);
        assertEquals(table.get("accident-report-form-url"), shadowOf(web).getLastLoadedUrl());
    }

    private static List<String> tab(Activity cover, int menuItem) {
        cover.findViewById(menuItem).performClick();
        Activity tab = Phone.follow(cover);
        assertTrue(tab instanceof NonLoginMainActivity);
        List<String> texts = Phone.texts(tab.getWindow().getDecorView());
        // Finishing the tab and letting Phone.run process it brings the cover back to the front,
        // so the next performClick acts on the cover again.
        tab.finish();
        Phone.run(100);
        return texts;
    }

    /** Taps a row of the list on the screen. */
    private static void click(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.cellList);
        // The row view, its position and the adapter's id are passed the way the list's item click
        // listener receives them on a real tap.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        Phone.run(500);
    }
}
