/*
 * Shows a single no-connection warning when a connectivity broadcast finds no active network, and
 * closes the app if the user confirms while still offline. Nothing is shown while the splash
 * screen is running. The popupOpen flag stops a second broadcast from stacking another dialog
 * until the OK button clears it.
 */
package com.gt.filomobilebranch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.gt.common.constant.DialogType;
import com.gt.common.utility.ConnectionControl;
import com.gt.filomobilebranch.activity.SplashScreenActivity;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.service.utility.LanguageManager;

public class NetworkConnectionReceiver extends BroadcastReceiver {

    /**
     * True from the moment a warning dialog is shown until its OK button is pressed. It is an
     * instance field, so it only prevents duplicates within the same receiver object.
     */
    private boolean popupOpen;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only a null active network counts as offline; a non-null network that is not yet
            // connected does not trigger the dialog.
            if (activeNetwork == null) {
                action();
            }
        } else {
            // A missing ConnectivityManager is treated the same as having no network.
            action();
        }
    }

    private void action() {
        if (!(ActivityUtils.getBaseActivity() instanceof SplashScreenActivity) && !popupOpen) {

            final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(),
                    LanguageManager.getInstance().getCMSLabelText("common", "ok-btn"),
                    LanguageManager.getInstance().getCMSWarningsErrorText("common", "no-connection-msg"),
                    DialogType.WARNING,
                    null);

            dialog.show();
            // The flag and click handler are set only if show() actually displayed the dialog, so
            // a failed show leaves popupOpen false and a later broadcast can try again.
            if (dialog.isShowing()) {
                popupOpen = true;
                dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        popupOpen = false;

                        // Connectivity is checked again on OK: if the device is still offline the
                        // whole task is finished, otherwise the user stays on the current screen.
                        if (!ConnectionControl.isConnectingToInternet(ActivityUtils.getBaseActivity())) {
                            ActivityUtils.exitApp();
                        }
                    }
                });
            }
        }
    }
}
