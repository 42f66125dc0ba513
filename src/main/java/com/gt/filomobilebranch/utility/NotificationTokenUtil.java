/*
 * Registers the device's push token with the backend. sendTokenToBackend either sends the token
 * already stored in AppPref or, when none is stored, asks Firebase for one, saves it and sends it
 * if it changed. Every request is built by createInput from AppPref values and the current
 * session, and sendWrtAuthentication picks the logged-in or the anonymous endpoint. updateCustomer
 * records the customer's phone number and raises the stored auth level after login, so later
 * registrations carry it.
 */
package com.gt.filomobilebranch.utility;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.AppPref;
import com.gt.common.utility.DeviceInfoUtil;
import com.gt.common.utility.GFYLogger;
import com.gt.service.model.SessionData;
import com.gt.service.service.NotificationTokenService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.NotificationTokenInput;

public class NotificationTokenUtil {
    private static final String TAG = "NotificationTokenUtil";

    private static final String DEVICE_STATUS_ACTIVE = "A";
    private static final String DEVICE_OS_TYPE = "ANDROID";
    private static final int AUTH_LEVEL_ANON = 0;
    private static final int AUTH_LEVEL_CUST = 1;
    private static final NotificationTokenUtil INSTANCE = new NotificationTokenUtil();

    private NotificationTokenUtil() {
    }

    public static NotificationTokenUtil getInstance() {
        return INSTANCE;
    }

    public void sendTokenToBackend(final Context context) {
        String fcmToken = AppPref.getInstance().getNotifToken(context);
        sendTokenToBackend(context, fcmToken);
    }

    /**
     * The argument only chooses the branch; the token actually sent is the one createInput reads
     * from AppPref. A new token must therefore be saved with saveTokenToAppPref before it can be
     * sent this way.
     */
    public void sendTokenToBackend(final Context context, final String tokenFromFms) {
        if (tokenFromFms != null && !tokenFromFms.isEmpty()) {
            // we already have a token, just send to backend
            NotificationTokenInput input = createInput(context);
            sendWrtAuthentication(context, input);
        } else {
            // we don't have a token yet, get it from firebase
            refreshTokenViaFirebase(context);
        }
    }

    public void saveTokenToAppPref(final Context context, final String fcmToken) {
        AppPref.getInstance().setNotifToken(context, fcmToken);
    }

    /**
     * The saved auth level only moves from anonymous to customer, never back, and only when a
     * session exists and is authenticated. The customer id is overwritten on every call and
     * becomes null when the session has no phone number.
     */
    public void updateCustomer(final Context context) {
        SessionData sessionData = AppContext.getInstance().getSessionData();

        int savedAuthLevel = AppPref.getInstance().getNotifAuthLevel(context);

        if (savedAuthLevel == AUTH_LEVEL_ANON && sessionData != null && sessionData.isAuthenticated()) {
            AppPref.getInstance().setNotifAuthLevel(context, AUTH_LEVEL_CUST);
        }

        String businessNum = getBusinessCustomerIdFromSession();
        AppPref.getInstance().setNotifCustomerId(context, businessNum);
    }

    public String getSavedCustomer(final Context context) {
        String savedCustId = AppPref.getInstance().getNotifCustomerId(context);
        return savedCustId;
    }

    private void refreshTokenViaFirebase(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        String token = task.getResult().getToken();

                        String savedToken = AppPref.getInstance().getNotifToken(context);

                        // A token equal to the saved one is not resent, so a refresh that returns
                        // an unchanged token causes no backend call. Saving comes before
                        // createInput because createInput reads the token from AppPref.
                        if (!token.equals(savedToken)) {
                            getInstance().saveTokenToAppPref(context, token);
                            NotificationTokenInput input = createInput(context);
                            sendWrtAuthentication(context, input);
                        }
                    } else {
                        GFYLogger.error(TAG, "FirebaseInstanceId.getInstanceId failed: ", task.getException());
                    }
                });
    }

    private void sendWrtAuthentication(final Context context, final NotificationTokenInput input) {
        ServiceCompletionHandler<Boolean> serviceCompletionHandler = createTokenServiceHandler();

        // we have to choose appropriate token service depending of current customer role
        boolean isAuthenticated = AppContext.getInstance().getSessionData().isAuthenticated();

        if (isAuthenticated) {
            NotificationTokenService.sendTokenAfterLogin(context, input, serviceCompletionHandler);
        } else {
            NotificationTokenService.sendTokenBeforeLogin(context, input, serviceCompletionHandler);
        }
    }

    private ServiceCompletionHandler<Boolean> createTokenServiceHandler() {
        return new ServiceCompletionHandler<Boolean>() {
            @Override
            public void onSuccess(BaseServiceOutput<Boolean> output) {
                GFYLogger.debug(TAG, "Token sent with success.");
            }

            @Override
            public void onError(ServiceException e) {
                GFYLogger.error(TAG, "Token sent with error.");
            }
        };
    }

    /**
     * Collects the token, auth level, encryption key, phone number and device details.
     * updateLoginDate is true only for an authenticated session.
     */
    private NotificationTokenInput createInput(final Context context) {
        NotificationTokenInput input = new NotificationTokenInput();

        input.setToken(AppPref.getInstance().getNotifToken(context));
        input.setAuthLevel(AppPref.getInstance().getNotifAuthLevel(context));
        input.setDeviceStatus(DEVICE_STATUS_ACTIVE);
        // This is the key NotificationPushUtil.decrypt later reads from AppPref, so encrypted
        // pushes decrypt with the key registered in this request.
        input.setEncryptionKey(getEncryptionKey(context));
        input.setBusinessNum(getBusinessCustomerIdFromSession());

        SessionData sessionData = AppContext.getInstance().getSessionData();
        boolean isAuthenticated = sessionData != null && sessionData.isAuthenticated();
        input.setUpdateLoginDate(isAuthenticated);

        input.setDeviceModel(DeviceInfoUtil.getPhoneModel());
        input.setDeviceVersion(DeviceInfoUtil.getOperatingSystemVersion());
        input.setAppVersion("4.1");
        input.setDeviceOsType(DEVICE_OS_TYPE);

        return input;
    }

    /**
     * Creates and stores a new AES key only when none is saved. Later calls return the stored key,
     * so every registration sends the same one.
     */
    private String getEncryptionKey(final Context context) {
        String key = AppPref.getInstance().getNotifEncryptionKey(context);

        if (key == null) {
            CryptoUtil crypto = CryptoUtil.getInstance();
            try {
                key = crypto.createAESKey();
                key = key.trim();

                AppPref.getInstance().setNotifEncryptionKey(context, key);
            } catch (Exception e) {
                // key keeps whatever value it reached before the failure
            }
        }

        return key;
    }

    /**
     * Uses the profile's phone number as the business number and returns null if the session, the
     * profile or the number is missing.
     */
    private String getBusinessCustomerIdFromSession() {
        SessionData sessionData = AppContext.getInstance().getSessionData();

        if (sessionData != null && sessionData.getUserProfile() != null &&
                sessionData.getUserProfile().getPhoneNumber() != null) {
            return sessionData.getUserProfile().getPhoneNumber();
        }

        return null;
    }

}
