/*
 * Sends the connectivity broadcast Android sends while the cover screen is up, after first setting
 * the active network the receiver will find. Losing the network shows one GTDialog. Its OK closes
 * the app only if the network is still missing when it is pressed. A broadcast while a network
 * exists shows nothing. network() sets the network and sends the broadcast; connected() builds the
 * connected Wi-Fi network info.
 */
package com.gt.filomobilebranch.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gt.filomobilebranch.LoginFlow;
import com.gt.filomobilebranch.fragment.GTDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import phone.Phone;
import phone.PhoneRunner;

/** The connectivity broadcasts Android sends while the cover screen is up. */
@RunWith(PhoneRunner.class)
public class NetworkConnectionReceiverTest {

    @Test
    public void lostConnectionWarnsAndOkClosesTheApp() {
        // Opens the cover screen without logging in.
        Activity cover = LoginFlow.cover();
        network(cover, false);

        GTDialog dialog = (GTDialog) Phone.dialog();
        assertTrue(Phone.texts(dialog.getWindow().getDecorView()).contains("İnternet bağlantısı yok. Lütfen bağlantınızı kontrol edin."));
        // Pressing OK while the network is still missing closes the dialog and finishes the cover.
        dialog.getYesButton().performClick();
        assertFalse(dialog.isShowing());
        assertTrue(cover.isFinishing());
    }

    // ---- the rules these rest on

    @Test
    public void repeatedBroadcastsShowOneWarning() {
        Activity cover = LoginFlow.cover();
        // Counts the dialogs already shown, because the cover may have shown its own before the
        // broadcast.
        int before = ShadowDialog.getShownDialogs().size();
        network(cover, false);
        network(cover, false);
        // Two broadcasts for the same lost network add exactly one dialog.
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void connectionBackBeforeOkKeepsTheAppOpen() {
        Activity cover = LoginFlow.cover();
        network(cover, false);
        GTDialog dialog = (GTDialog) Phone.dialog();
        // Restores the network without a broadcast, so only a check made when OK is pressed can
        // notice it.
        shadowOf((ConnectivityManager) cover.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected());
        dialog.getYesButton().performClick();
        // With the network back by the time OK is pressed, the cover keeps running.
        assertFalse(cover.isFinishing());
    }

    @Test
    public void broadcastWithANetworkLeavesTheScreenAlone() {
        Activity cover = LoginFlow.cover();
        network(cover, true);
        // No dialog appears when the broadcast arrives with a network present.
        assertNull(Phone.dialog());
    }

    /** Sets the phone's network and sends the broadcast Android sends when it changes. */
    private static void network(Activity screen, boolean up) {
        ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity manager reports no connection.
        shadowOf(manager).setActiveNetworkInfo(up ? connected() : null);
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Marks the broadcast as having no connectivity exactly when the network is down.
        broadcast.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up);
        screen.sendBroadcast(broadcast);
        // Lets the receiver's posted work and any dialog it shows run before the caller checks.
        Phone.run(200);
    }

    private static NetworkInfo connected() {
        // An available, connected Wi-Fi network.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
    }
}
