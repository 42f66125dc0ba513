/*
 * Shows a logout confirmation dialog from the header user menu. On confirmation it logs out on the
 * server, then hands local cleanup and navigation to LoginRouteUtility.doLogout. Each dialog step
 * logs an analytics event. If the server call fails, local session data is kept and an error
 * dialog is shown; if exitApp is set, the app exits instead.
 */
package com.gt.filomobilebranch.utility;

import android.view.View;

import com.gt.common.constant.DialogType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.service.service.LoginService;
import com.gt.service.servicemodel.GeneralLoginOutput;
import com.gt.service.utility.LanguageManager;

/**
 * Click listener for logout text
 */

public class LogoutClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        GAManager.getInstance().log("Header User Menu", "Log out", "Log out pop up", null);
        final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(),
                LanguageManager.getInstance().getCMSLabelText("common", "exit"),
                LanguageManager.getInstance().getCMSMessageText("common", "logout-msg"),
                DialogType.WARNING, LanguageManager.getInstance().getCMSLabelText("common", "cancel-btn"));
        dialog.show();
        // Button listeners are attached only when the dialog actually showed.
        if (dialog.isShowing()) {
            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GAManager.getInstance().log("Header User Menu", "Log out", "Log out pop up ok", null);
                    dialog.dismiss();
                    // The dialog is dismissed before the service call runs. Confirming from this
                    // menu never asks for the security warning or for exiting.
                    logout(false);
                }
            });
            dialog.getNoButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    GAManager.getInstance().log("Header User Menu", "Log out", "Log out pop up cancel", null);

                }
            });
        }
    }

    /**
     * Call Login Service to logout.
     */
    public void logout(final boolean showWarning) {
        // Defaults exitApp to false, so the flow ends on the cover page.
        logout(showWarning, false);
    }

    /**
     * Call Login Service to logout.
     *
     * @param exitApp true: exit app after finishing the logout process.
     */
    public void logout(final boolean showWarning, final boolean exitApp) {

        LoginService.logout(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<GeneralLoginOutput>() {
            /**
             * Called when logout is successful
             *
             * @param output - output model object.
             */
            @Override
            public void onSuccess(BaseServiceOutput<GeneralLoginOutput> output) {
                // Only a successful server logout resets the local session and redirects.
                LoginRouteUtility.doLogout(showWarning, exitApp);
            }

            /**
             * Called when there is an error
             *
             * @param ex - exception
             */
            @Override
            public void onError(ServiceException ex) {
                // When exiting was requested, the app exits even though the server logout failed,
                // without clearing local session data first.
                if (exitApp) {
                    ActivityUtils.exitApp();
                } else {
                    GTDialog.openDialog(LanguageManager.getInstance()
                            .getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                }
            }
        });
    }
}
