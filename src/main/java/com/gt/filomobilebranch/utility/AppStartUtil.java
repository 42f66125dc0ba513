/*
 * Drives app start-up. getSessionAndDoControl sends device and version details to the app init
 * service. checkApp then reads the init model from AppContext and picks one outcome in priority
 * order: mandatory OS update, mandatory app update, OS incompatible, optional app or OS update, or
 * no update at all. Each outcome either closes the app through a dialog or reaches
 * openCoverActivity. That method requests login keys, refreshes CMS content when required and,
 * from the splash screen, goes to the welcome screens on first use or to the cover screen
 * otherwise. All dialogs and navigation use the activity that ActivityUtils currently reports.
 */
package com.gt.filomobilebranch.utility;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gt.common.constant.DialogType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.AppPref;
import com.gt.common.utility.DeviceInfoUtil;
import com.gt.common.utility.ExceptionUtil;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.CoverActivity;
import com.gt.filomobilebranch.activity.SplashScreenActivity;
import com.gt.filomobilebranch.activity.WelcomeActivity;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.service.service.AppInitService;
import com.gt.service.service.CmsService;
import com.gt.service.service.KeyService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.AppInitInput;
import com.gt.service.servicemodel.AppInitModel;
import com.gt.service.servicemodel.CMSContentModel;
import com.gt.service.servicemodel.DeviceDataModel;
import com.gt.service.servicemodel.SessionOutput;
import com.gt.service.utility.LanguageManager;

import java.net.HttpURLConnection;
import java.security.cert.CertificateException;

/**
 * Utility to open dialog and handle kind of mandatory update and fetching login keys
 *
 */
public class AppStartUtil {

    private AppStartUtil() {
    }

    /**
     * Opens dialog with message and type and yes button translated from the OK button label
     *
     * @param message
     * @param dialogType
     */
    public static void openDialog(String message, DialogType dialogType) {
        // Delegates with closeApplication false, so pressing OK finishes only the current
        // activity.
        openDialog(message, dialogType, LanguageManager.getInstance().getCMSLabelText("common", "ok-btn"), false);
    }

    /**
     * Opens dialog with message, type, yes button text and EMPTY exit button text
     *
     * @param message
     * @param dialogType
     * @param yesText
     * @param closeApplication
     */
    public static void openDialog(String message, DialogType dialogType, String yesText, final boolean closeApplication) {
        // No text is passed for a second button; only the yes button gets a handler below.
        final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(), yesText, message, dialogType, null);
        dialog.show();
        // The handler is attached only when show() succeeded. Depending on closeApplication, OK
        // either closes the whole task or finishes just this activity.
        if (dialog.isShowing()) {

            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (closeApplication) {
                        ActivityUtils.exitApp();
                    } else {
                        ActivityUtils.getBaseActivity().finish();
                    }

                }
            });

        }
    }

    /**
     * Gets session and does control on cms, app and os updates in AppContext, shared preferences.
     * If any kind of update is available opens correct dialog to proceed cover activity.
     */
    public static void getSessionAndDoControl() {
        AppInitInput input = new AppInitInput();
        // The app version is sent as the fixed string 4.1, not read from the installed package.
        input.setDeviceAppVersion("4.1");
        // Reports the CMS version last saved in preferences. That value is updated in onSuccess
        // below, or after a mandatory CMS fetch in openCoverActivity.
        input.setDeviceCMSVersion(AppPref.getInstance().getCMSVersion(ActivityUtils.getBaseActivity().getAppController().getApplicationContext()));
        input.setDeviceOSType("ANDROID");
        input.setDeviceOSVersion(String.valueOf(DeviceInfoUtil.getOperatingSystemVersion()));
        input.setDeviceDataModel(DeviceDataModel.getDeviceDataModel(ActivityUtils.getBaseActivity()));
        AppInitService.getAppInitInfo(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<AppInitModel>() {
            @Override
            public void onError(ServiceException ex) {
                // A certificate failure anywhere in the cause chain leads to the mandatory app
                // update dialog instead of the generic error.
                if (ExceptionUtil.getRootCause(ex) instanceof CertificateException) {
                    handleAppUpdateMandatory();
                } else {
                    GFYLogger.error("Exception", ex.getMessage());
                    openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                }
            }

            @Override
            public void onSuccess(BaseServiceOutput<AppInitModel> input) {
                // Missing output, a missing status or any status other than 200 shows a generic
                // error whose OK finishes only the current activity.
                if (input == null || input.getServiceStatus() == null
                        || input.getServiceStatus().getStatusCode() != HttpURLConnection.HTTP_OK) {
                    AppStartUtil.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                } else {
                    // Copies the response's idle timeout into AppContext before any update checks
                    // run.
                    AppContext.getInstance().setIdleTimeoutInMinutes(input.getResponse().getIdleTimeoutInMinutes());
                    // The new CMS version is stored before checkApp, which reads the init model
                    // from AppContext, unless new content must be fetched first.
                    if (!input.getResponse().isCmsUpdateMandatory()) {
                        AppPref.getInstance().setCMSVersion(ActivityUtils.getBaseActivity().getAppController().getApplicationContext(), input.getResponse().getCurrentCmsVersion());
                    }
                    checkApp();
                }
            }
        }, input);
    }

    /**
     * Fetches login keys
     */
    public static void getLoginKeys() {
        // The success result is not used here; only a failure is reported, through a generic error
        // dialog.
        KeyService.getKeys(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<SessionOutput>() {
            @Override
            public void onError(ServiceException ex) {
                GFYLogger.error("Exception", ex.getMessage());
                AppStartUtil.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
            }

            @Override
            public void onSuccess(BaseServiceOutput<SessionOutput> input) {
                //NO-OP
            }
        });
    }

    /**
     * Does control on AppContext to open required dialog, to check any updates
     */
    public static void checkApp() {
        // A null init model shows a server-unreachable warning whose yes button closes the whole
        // app.
        if (AppContext.getInstance().getAppInitModel() == null) {
            openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "service-server-unreachable"), DialogType.WARNING, LanguageManager.getInstance().getCMSLabelText("common", "yes-btn"), true);
        } else {
            // The checks run in priority order, so a mandatory OS update wins even when an app
            // update is also flagged; handleOsUpdateMandatory then picks its message from the app
            // flags.
            if (AppContext.getInstance().getAppInitModel().isOsUpdateMandatory()) {
                handleOsUpdateMandatory();
            } else if (AppContext.getInstance().getAppInitModel().isAppUpdateMandatory()) {
                handleAppUpdateMandatory();
            } else if (AppContext.getInstance().getAppInitModel().isOsIncompatible()) {
                handleOsIncompatibleOrUpdateOptional("os-incompatible");
            } else if (AppContext.getInstance().getAppInitModel().isAppUpdateOptional() || AppContext.getInstance().getAppInitModel().isOsUpdateOptional()) {
                if (AppContext.getInstance().getAppInitModel().isAppUpdateOptional()) {
                    handleAppUpdateOptional();
                } else {
                    handleOsIncompatibleOrUpdateOptional("os-update-optional");
                }
            } else {
                // With no flag set, start-up moves straight on to the CMS check and navigation.
                openCoverActivity();
            }
        }
    }

    private static void handleAppUpdateOptional() {
        final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(),
                LanguageManager.getInstance().getCMSLabelText("common", "download-btn"),
                LanguageManager.getInstance().getCMSMessageText("common", "app-update-optional"),
                DialogType.INFO,
                LanguageManager.getInstance().getCMSLabelText("common", "cancel-btn"));
        dialog.show();
        if (dialog.isShowing()) {
            // Download opens the store page for this package, and if no activity handles that URL
            // the fallback store URL is used instead. After a launch the dialog is dismissed and
            // the whole app is closed.
            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ActivityUtils.getBaseActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtil.getStringValue(R.string.URL_STORE_APP_DOWNLOAD_URL) + "com.gt.filomobilebranch")));
                    } catch (ActivityNotFoundException anfe) {
                        ActivityUtils.getBaseActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtil.getStringValue(R.string.URL_STORE_APP_DOWNLOAD_INT_URL) + "com.gt.filomobilebranch")));
                    }
                    dialog.dismiss();
                    ActivityUtils.exitApp();
                }
            });

            // Cancel skips the optional update and continues start-up.
            dialog.getNoButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openCoverActivity();
                }
            });
        }

    }

    /**
     * Serves both the OS-incompatible and the optional OS update cases; messageKey selects the CMS
     * text, and OK always continues start-up.
     */
    private static void handleOsIncompatibleOrUpdateOptional(String messageKey) {
        final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(),
                LanguageManager.getInstance().getCMSLabelText("common", "ok-btn"),
                LanguageManager.getInstance().getCMSMessageText("common", messageKey),
                DialogType.INFO,
                null);

        dialog.show();
        if (dialog.isShowing()) {
            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openCoverActivity();
                }
            });
        }
    }

    private static void handleAppUpdateMandatory() {
        final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(),
                LanguageManager.getInstance().getCMSLabelText("common", "download-btn"),
                LanguageManager.getInstance().getCMSMessageText("common", "app-update-mandatory"),
                DialogType.WARNING,
                LanguageManager.getInstance().getCMSLabelText("common", "cancel-btn"));
        dialog.show();

        // Both buttons close the app: download first opens the store page and cancel simply exits,
        // so start-up cannot continue past a mandatory app update.
        if (dialog.isShowing()) {
            dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ActivityUtils.getBaseActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtil.getStringValue(R.string.URL_STORE_APP_DOWNLOAD_URL) + "com.gt.filomobilebranch")));
                    } catch (ActivityNotFoundException anfe) {
                        ActivityUtils.getBaseActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtil.getStringValue(R.string.URL_STORE_APP_DOWNLOAD_INT_URL) + "com.gt.filomobilebranch")));
                    }
                    dialog.dismiss();
                    ActivityUtils.exitApp();
                }
            });

            dialog.getNoButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ActivityUtils.exitApp();
                }
            });
        }

    }

    private static void handleOsUpdateMandatory() {
        String message;

        // The message key follows the app flags: mandatory app update gives
        // os-app-update-mandatory, optional gives os-update-mandatory, and neither gives
        // os-not-supported. For example, a mandatory OS update with an optional app update shows
        // os-update-mandatory.
        if (AppContext.getInstance().getAppInitModel().isAppUpdateMandatory()) {
            message = "os-app-update-mandatory";
        } else if (AppContext.getInstance().getAppInitModel().isAppUpdateOptional()) {
            message = "os-update-mandatory";
        } else {
            message = "os-not-supported";
        }

        // closeApplication is true, so OK exits the app and start-up never continues past a
        // mandatory OS update.
        AppStartUtil.openDialog(
                LanguageManager.getInstance().getCMSMessageText("common", message),
                DialogType.WARNING,
                LanguageManager.getInstance().getCMSLabelText("common", "ok-btn"), true);

    }

    private static void openCoverActivity() {
        // The key request is started first and its result is not awaited here.
        getLoginKeys();
        // When CMS content must be refreshed, the stored version is updated and navigation happens
        // only inside onSuccess, so a failed fetch shows an error and never leaves the current
        // screen.
        if (AppContext.getInstance().getAppInitModel().isCmsUpdateMandatory()) {
            CmsService.getData(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<CMSContentModel>() {
                @Override
                public void onError(ServiceException ex) {
                    GFYLogger.error("Exception", ex.getMessage());
                    AppStartUtil.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                }

                @Override
                public void onSuccess(BaseServiceOutput<CMSContentModel> input) {
                    // Stores the version from the init model, which completes the save that
                    // getSessionAndDoControl skipped because the CMS update was mandatory.
                    AppPref.getInstance().setCMSVersion(ActivityUtils.getBaseActivity().getAppController().getApplicationContext(), AppContext.getInstance().getAppInitModel().getCurrentCmsVersion());
                    // Navigation happens only when the running activity is the splash screen; from
                    // any other activity the flow ends here without a redirect.
                    if (ActivityUtils.getBaseActivity() instanceof SplashScreenActivity) {
                        if (AppPref.getInstance().isFirstUsage(ActivityUtils.getBaseActivity())) {
                            AppStartUtil.openWelcomeScreens();
                        } else {
                            AppStartUtil.redirectToCoverActivity();
                        }
                    }
                }
            });
        } else if (ActivityUtils.getBaseActivity() instanceof SplashScreenActivity) {
            if (AppPref.getInstance().isFirstUsage(ActivityUtils.getBaseActivity())) {
                AppStartUtil.openWelcomeScreens();
            } else {
                AppStartUtil.redirectToCoverActivity();
            }
        }
    }

    private static void openWelcomeScreens() {
        ActivityUtils.redirectToActivity(WelcomeActivity.class);
    }

    /**
     * Redirects to CoverActivity
     */
    public static void redirectToCoverActivity() {
        ActivityUtils.redirectToActivity(CoverActivity.class);
    }

}
