/*
 * Checks the bell's notification center on the logged-in main screen. The badge counts unread
 * items until five seconds of looper time on the list mark them read. Single and full deletions
 * must survive a pull-to-refresh, and a toggled category setting must still be on after the
 * settings are reopened. Refresh is triggered by calling SwipeRefreshLayout's private listener
 * through reflection, so the list reloads from the backend as it would after a real pull.
 */
package com.gt.filomobilebranch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.activity.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.time.Duration;

import phone.Phone;
import phone.PhoneRunner;

/** The bell: the backend's notifications, read after 5 s, deleted one by one or all; their settings. */
@RunWith(PhoneRunner.class)
public class NotificationCenterFragmentTest {

    @Test
    public void unreadNotificationsAreShownAndMarkedReadAfterFiveSeconds() {
        Activity main = LoginFlow.driver();
        // One unread item gives badge "1" even though the list below shows two notifications.
        assertEquals("1", Taps.badge(main));
        Taps.bell(main);
        String list = Phone.texts(main.findViewById(R.id.notifListLayout)).toString();
        assertTrue(list, list.contains("Periyodik bakım zamanı") && list.contains("Yeni trafik cezası"));

        // idleFor moves the main looper's clock ahead five seconds, so the delayed mark-as-read
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Phone.run(800);
        Taps.tab(main, 0);
        // Read after moving to footer tab 0; null means the badge is now hidden.
        assertNull(Taps.badge(main));
    }

    @Test
    public void deletedNotificationsStayDeletedOnRefresh() throws Exception {
        Activity main = LoginFlow.manager();
        Taps.bell(main);
        ListView list = main.findViewById(R.id.notifListLayout);
        assertEquals(2, list.getAdapter().getCount());
        // The long click goes straight to the list's listener, as a long press would, before row
        // 0's delete button is tapped.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.getChildAt(0).findViewById(R.id.deleteSingleButton).performClick();
        Phone.run(800);
        pullToRefresh(main);
        // Only the campaign notification is left after the refresh, so the deleted one did not
        // come back from the backend.
        assertEquals("[Yeni yıl kampanyası, Filonuza ekleyeceğiniz araçlarda ilk ay kira bedeli indirimli., 20 Kasım]",
                Phone.texts(main.findViewById(R.id.notifListLayout)).toString());

        main.findViewById(R.id.deleteAllButtonLayout).performClick();
        // Deleting all asks for confirmation; yes sends the request.
        Phone.dialog().findViewById(R.id.btn_yes).performClick();
        Phone.run(800);
        pullToRefresh(main);
        // After the refresh the list is hidden and the no-data layout shown, so the backend
        // returned no notifications.
        assertFalse(main.findViewById(R.id.notifListLayout).isShown());
        assertTrue(main.findViewById(R.id.noDataLayout).isShown());
    }

    @Test
    public void aSettingToggledIsKeptByTheBackend() {
        Activity main = LoginFlow.manager();
        Taps.bell(main);
        main.findViewById(R.id.settingsButtonLayout).performClick();
        Phone.run(800);
        assertEquals("[Bakım hatırlatmaları, Trafik cezaları, Kampanyalar]", Phone.texts(main.findViewById(R.id.category_list)).toString());
        // The campaigns switch starts off, so being checked later shows the toggle took effect.
        assertFalse(campaigns(main).isChecked());
        campaigns(main).performClick();
        Phone.run(800);

        // Back leaves the settings; reopening them shows the switches again, so a checked switch
        // means the backend kept the change.
        main.onBackPressed();
        Phone.run(300);
        main.findViewById(R.id.settingsButtonLayout).performClick();
        Phone.run(800);
        assertTrue(campaigns(main).isChecked());
    }

    private static CompoundButton campaigns(Activity main) {
        // Row 2 of the category list is the third category, Kampanyalar, and only laid-out rows
        // are children.
        return ((ListView) main.findViewById(R.id.category_list)).getChildAt(2).findViewById(R.id.category_switch);
    }

    /** The user's pull-down gesture ends in the layout's refresh listener. */
    private static void pullToRefresh(Activity main) throws Exception {
        // getDeclaredField throws NoSuchFieldException if SwipeRefreshLayout has no private field
        // of this name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshContainer))).onRefresh();
        // onRefresh only starts the reload, so the run lets the new list arrive before the caller
        // reads it.
        Phone.run(800);
    }
}
