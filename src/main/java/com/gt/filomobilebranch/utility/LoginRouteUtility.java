/*
 * Turns a login response's auth state into the next step: an OTP or login screen, a captcha
 * refresh, the logged-in main activity, or a permit-info web page. It also clears the session on
 * logout. route dispatches on the state. The OTP and login branches build a fragment and cell
 * name, and doRoute wraps them in a single Cell stored in the shared AppContext before opening it.
 * The captcha, initial-values and permit-info branches call a service and finish in its callback.
 * Session data in the AppContext singleton is written on login and replaced on logout, and a
 * failed service call ends in the same general-error dialog.
 */
package com.gt.filomobilebranch.utility;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gt.common.constant.DialogType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.AuthState;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.LoginUtils;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.CorporateMainActivity;
import com.gt.filomobilebranch.activity.PersonalMainActivity;
import com.gt.filomobilebranch.fragment.CorporateLoginFragment;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.filomobilebranch.fragment.InAppWebFragment;
import com.gt.filomobilebranch.fragment.OtpFragment;
import com.gt.filomobilebranch.fragment.PersonalLoginFragment;
import com.gt.service.model.SessionData;
import com.gt.service.service.CaptchaService;
import com.gt.service.service.InitialValuesService;
import com.gt.service.service.KeyService;
import com.gt.service.service.LoginService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.CaptchaOutput;
import com.gt.service.servicemodel.Cell;
import com.gt.service.servicemodel.InitalValues;
import com.gt.service.servicemodel.LoginResponseModel;
import com.gt.service.servicemodel.SessionOutput;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility Class to determine login route
 */
public class LoginRouteUtility {

    /**
     * Constructor Prevents outside instantiation
     */
    private LoginRouteUtility() {
    }

    /**
     * Call this method to route login according to given response model
     *
     * @param model LoginResponseModel to be checked
     */
    public static void route(LoginResponseModel model) {
        // Both stay null unless a branch below sets them. doRoute does nothing for a null
        // fragment, so several cases leave navigation to other code: the logged-in, captcha and
        // permit-info branches, any state not listed here, and a login screen that is already
        // showing.
        Fragment tempFragment = null;
        String cellName = null;
        if (model.getAuthState() == AuthState.MGR_OTP ||
                model.getAuthState() == AuthState.MGR_FORGOT_OTP ||
                model.getAuthState() == AuthState.DRI_OTP) {
            // The fragment gets the whole response model before handleOtpCase sets its login type
            // and picks the cell name.
            tempFragment = new OtpFragment();
            ((OtpFragment) tempFragment).setModel(model);
            cellName = handleOtpCase(model, cellName, (OtpFragment) tempFragment);
        } else if (model.getAuthState() == AuthState.MGR_LOGGED_IN ||
                model.getAuthState() == AuthState.DRI_LOGGED_IN) {
            // Navigation happens later, in the service callback, once initial values arrive.
            getInitialValues(model);
        } else if (model.getAuthState() == AuthState.MGR_LOGIN) {
            // tempFragment is still null here, so handleMngrLoginCase returns null when the
            // corporate login screen is already showing, and the route stops there.
            tempFragment = handleMngrLoginCase(tempFragment);
            cellName = "corporate-login";
        } else if (model.getAuthState() == AuthState.DRI_LOGIN) {
            tempFragment = handlePersonalLoginCase(tempFragment);
            cellName = "personal-login";
        } else if (model.getAuthState() == AuthState.MGR_LOGIN_CAPTCHA ||
                model.getAuthState() == AuthState.DRI_LOGIN_CAPTCHA) {
            // The captcha callback builds or refreshes the login fragment itself and calls doRoute
            // on its own.
            getCaptcha(model.getAuthState());
        } else if (model.getAuthState() == AuthState.MGR_INFO_PERMIT ||
                model.getAuthState() == AuthState.DRI_INFO_PERMIT) {
            // The auth state is stored in the session before the permit page is fetched, whereas
            // the logged-in path stores it only after a successful call.
            AppContext.getInstance().getSessionData().setAuthState(model.getAuthState());
            openInAppWebFragmentForPermitInfoPage(model);
        }

        doRoute(tempFragment, cellName);
    }

    /**
     * @param tempFragment return Fragment of Cell
     * @return returns a fragment whose type is {@link Fragment}
     */
    private static Fragment handlePersonalLoginCase(Fragment tempFragment) {
        // When the personal login screen is already on top, its general-error view is made visible
        // instead of opening a new screen. The incoming value (null from route) is returned
        // unchanged, so no navigation follows.
        if (ActivityUtils.getBaseActivity().getRunningFragment() instanceof PersonalLoginFragment) {
            ((PersonalLoginFragment) ActivityUtils.getBaseActivity().getRunningFragment()).getGeneralError().setVisibility(View.VISIBLE);
        } else {
            tempFragment = new PersonalLoginFragment();
        }
        return tempFragment;
    }

    /**
     * @param tempFragment return Fragment of Cell
     * @return returns a fragment whose type is {@link Fragment}
     */
    private static Fragment handleMngrLoginCase(Fragment tempFragment) {
        // Same rule as the personal case: a corporate login screen that is already running only
        // shows its general-error view, and the caller's null comes back.
        if (ActivityUtils.getBaseActivity().getRunningFragment() instanceof CorporateLoginFragment) {
            ((CorporateLoginFragment) ActivityUtils.getBaseActivity().getRunningFragment()).getGeneralError().setVisibility(View.VISIBLE);
        } else {
            tempFragment = new CorporateLoginFragment();
        }
        return tempFragment;
    }

    /**
     * @param model {@link LoginResponseModel} needed for api call
     * @param cellName    cellName to be called
     * @param tempFragment  fragment to be passed
     * @return returns cellName
     */
    private static String handleOtpCase(LoginResponseModel model, String cellName, OtpFragment tempFragment) {
        // Both manager states, including forgot-password OTP, share the manager verification type
        // and cell. Any other state leaves the login type unset and returns the cellName passed
        // in.
        if (model.getAuthState() == AuthState.MGR_OTP || model.getAuthState() == AuthState.MGR_FORGOT_OTP) {
            tempFragment.setLoginType(LoginUtils.VERIFY_MANAGER_OTP);
            cellName = "verify-manager-otp";
        } else if (model.getAuthState() == AuthState.DRI_OTP) {
            tempFragment.setLoginType(LoginUtils.VERIFY_DRIVER_OTP);
            cellName = "verify-driver-otp";
        }
        return cellName;
    }

    /**
     * @param tempFragment return Fragment of Cell
     * @param cellName     cellName to be passed
     */
    private static void doRoute(Fragment tempFragment, String cellName) {
        // A null fragment means the caller handled the state another way, so nothing is shown.
        if (tempFragment != null) {
            List<Cell> tempList = new ArrayList<>();
            Cell cell = new Cell(cellName, null,
                    null, null, tempFragment);
            cell.setParentCellText("login");
            tempList.add(cell);
            // The shown-cell list is replaced, not appended to, so it holds only this cell.
            // Position 0 in the click below is therefore its index, and the view and parent
            // arguments are null.
            AppContext.getInstance().setShowedCells(tempList);
            new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2).onItemClick(null, null, 0, 0);
        }
    }

    /**
     * @param response {@link LoginResponseModel} needed for determining activity class by auth state
     */
    private static void getInitialValues(final LoginResponseModel response) {
        // The callback does not read the returned initial values; success is only the signal to
        // finish login.
        InitialValuesService.getInitalValues(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<InitalValues>() {
            @Override
            public void onSuccess(BaseServiceOutput<InitalValues> output) {
                @SuppressWarnings("rawtypes") Class activityClass = null;
                // route calls this only for DRI_LOGGED_IN or MGR_LOGGED_IN. Driver maps to the
                // personal activity and manager to the corporate one.
                if (response.getAuthState() == AuthState.DRI_LOGGED_IN) {
                    activityClass = PersonalMainActivity.class;
                } else if (response.getAuthState() == AuthState.MGR_LOGGED_IN) {
                    activityClass = CorporateMainActivity.class;
                }
                // Session fields are written before the activity starts, so it starts with the
                // session already marked authenticated and holding the profile and auth state.
                AppContext.getInstance().setShouldPreLoginMenuCalled(true);
                AppContext.getInstance().getSessionData().setAuthenticated(true);
                AppContext.getInstance().getSessionData().setUserProfile(response.getUserProfile());
                AppContext.getInstance().getSessionData().setAuthState(response.getAuthState());

                Intent intent = new Intent(ActivityUtils.getBaseActivity(), activityClass);
                ActivityUtils.getBaseActivity().startActivity(intent);
            }

            @Override
            public void onError(ServiceException ex) {
                // On failure the session is left unchanged and no navigation happens; only the
                // error dialog appears.
                GTDialog.openDialog(LanguageManager.getInstance()
                        .getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);

            }
        });
    }

    /**
     * @param state {@link AuthState} needed for api call
     */
    public static void getCaptcha(final AuthState state) {
        CaptchaService.getCaptcha(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<CaptchaOutput>() {
            @Override
            public void onSuccess(BaseServiceOutput<CaptchaOutput> output) {
                Fragment tempFragment = null;
                String cellName = null;
                // A missing output or response is handled the same way as a service error.
                if (output != null && output.getResponse() != null) {
                    if (state == AuthState.MGR_LOGIN_CAPTCHA) {
                        // If the corporate login fragment is not on screen, a new one carrying the
                        // captcha is routed to. Otherwise the running one receives the captcha and
                        // is re-initialised in place, leaving tempFragment null so doRoute below
                        // does nothing.
                        if (!(ActivityUtils.getBaseActivity().getRunningFragment() instanceof CorporateLoginFragment)) {
                            tempFragment = new CorporateLoginFragment();
                            ((CorporateLoginFragment) tempFragment).setCaptchaOutput(output.getResponse());
                            cellName = "corporate-login";
                        } else {
                            CorporateLoginFragment fragment = (CorporateLoginFragment) ActivityUtils.getBaseActivity().getRunningFragment();
                            fragment.setCaptchaOutput(output.getResponse());
                            fragment.initialForCaptcha();
                        }
                    } else if (state == AuthState.DRI_LOGIN_CAPTCHA) {
                        // Driver captcha follows the same rule with the personal login fragment.
                        if (!(ActivityUtils.getBaseActivity().getRunningFragment() instanceof PersonalLoginFragment)) {
                            tempFragment = new PersonalLoginFragment();
                            ((PersonalLoginFragment) tempFragment).setCaptchaOutput(output.getResponse());
                            cellName = "personal-login";
                        } else {
                            PersonalLoginFragment fragment = (PersonalLoginFragment) ActivityUtils.getBaseActivity().getRunningFragment();
                            fragment.setCaptchaOutput(output.getResponse());
                            fragment.initialForCaptcha();
                        }
                    }
                    // For any state other than the two captcha states, both values stay null and
                    // this call is a no-op.
                    doRoute(tempFragment, cellName);
                } else {
                    GTDialog.openDialog(LanguageManager.getInstance()
                            .getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                }
            }

            @Override
            public void onError(ServiceException ex) {
                GTDialog.openDialog(LanguageManager.getInstance()
                        .getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
            }
        });
    }

    /**
     * Method to logout session and redirect.
     */
    public static void doLogout(boolean showWarning) {
        // Delegates with exitApp false, so this overload ends on the cover page rather than
        // exiting.
        doLogout(showWarning, false);
    }

    /**
     * Method to logout session and redirect to cover or exit app
     *
     * @param exitApp true: exit app.
     */
    public static void doLogout(boolean showWarning, boolean exitApp) {
        // Local state is cleared before any exit or network call: a fresh SessionData replaces the
        // old one, initial values are dropped and the pre-login menu flag is set.
        AppContext.getInstance().setSessionData(new SessionData());
        AppContext.getInstance().setAppInitialValues(null);
        AppContext.getInstance().setShouldPreLoginMenuCalled(true);

        if (exitApp) {
            // Exiting skips both the key request and the cover-page redirect.
            ActivityUtils.exitApp();
        } else {
            // The redirect runs whether fetching keys succeeds or fails. The returned session
            // output is ignored, and a failure is only logged.
            KeyService.getKeys(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<SessionOutput>() {

                @Override
                public void onError(ServiceException e) {
                    GFYLogger.error("Exception", e.getMessage());
                    redirect(showWarning);
                }

                @Override
                public void onSuccess(BaseServiceOutput<SessionOutput> output) {
                    redirect(showWarning);
                }
            });
        }
    }

    /**
     * Shared end of both key-request outcomes; the cover page receives the warning choice as a
     * boolean bundle extra.
     */
    private static void redirect(boolean showWarning) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showSecurityLogoutWarning", showWarning);
        ActivityUtils.redirectToCoverPage(bundle);
    }

    /**
     * @param model {@link LoginResponseModel} needed to determine the permit page type and open respective InApp Fragment
     */
    private static void openInAppWebFragmentForPermitInfoPage(LoginResponseModel model) {
        // Stays 0 for any other state. route calls this only for the two info-permit states, and
        // each logs its own page-view name.
        int permitType = 0;
        if (model.getAuthState() == AuthState.DRI_INFO_PERMIT) {
            permitType = LoginUtils.DRI_PERMIT_INFO;
            GAManager.getInstance().logPageView("kvkk-personal");
        } else if (model.getAuthState() == AuthState.MGR_INFO_PERMIT) {
            permitType = LoginUtils.MGR_PERMIT_INFO;
            GAManager.getInstance().logPageView("kvkk-corporate");
        }
        LoginService.getInfoPermitPage(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<String>() {
            @Override
            public void onSuccess(BaseServiceOutput<String> output) {
                if (output != null && output.getResponse() != null) {
                    InAppWebFragment fragment = new InAppWebFragment();
                    // The base URL comes from resources. The page body is the service response,
                    // then a space, then the script text from LoginUtils.getKvkkJsFunction.
                    fragment.setUrl(ActivityUtils.getBaseActivity().getResources().getString(R.string.baseUrl));
                    fragment.setHtmlData(output.getResponse() + " " + LoginUtils.getKvkkJsFunction());
                    List<Cell> tempList = new ArrayList<>();
                    // Routed the same way doRoute routes, with a single-cell list replacing the
                    // shown cells, but under the fixed cell name info-permit.
                    Cell cell = new Cell("info-permit", null,
                            null, null, fragment);
                    cell.setParentCellText("login");
                    tempList.add(cell);
                    AppContext.getInstance().setShowedCells(tempList);
                    new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2).onItemClick(null, null, 0, 0);
                } else {
                    GTDialog.openDialog(LanguageManager.getInstance()
                            .getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
                }
            }

            @Override
            public void onError(ServiceException exception) {
                GTDialog.openDialog(LanguageManager.getInstance()
                        .getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
            }
        }, permitType);
    }
}
