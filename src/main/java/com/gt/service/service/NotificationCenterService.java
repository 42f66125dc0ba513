/*
 * Lists notification-center entries and updates a notification's status through two Retrofit
 * endpoints, reporting to a ServiceCompletionHandler. Each public method builds its client as a
 * local and enqueues a call whose callback comes from a private factory. The list callback rejects
 * a missing body and fills in an empty list when the body has none. The update callback hands the
 * body on unchanged.
 */
package com.gt.service.service;

import android.content.Context;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.NotificationCenterUpdateInput;
import com.gt.service.servicemodel.NotificationModel;
import com.gt.service.utility.RetrofitApiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationCenterService {
    /**
     * Blocks instances; all work goes through the static methods.
     */
    private NotificationCenterService() {

    }

    public static void list(Context applicationContext, final ServiceCompletionHandler<List<NotificationModel>> serviceCompletionHandler) {
        try {
            // Built per call into a local rather than a shared field, so concurrent calls don't
            // share a client reference here.
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            Call<BaseServiceOutput<List<NotificationModel>>> call = apiRestInterface.listNotifications();
            call.enqueue(createListHandler(serviceCompletionHandler));
        }
        catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * The input is sent as given; its contents are entirely up to the caller.
     */
    public static void update(Context applicationContext, NotificationCenterUpdateInput input, final ServiceCompletionHandler<Boolean> serviceCompletionHandler) {
        try {
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            Call<BaseServiceOutput<Boolean>> call = apiRestInterface.updateNotificationStatus(input);
            // The reply is routed by createUpdateHandler, which reports any HTTP reply as success.
            call.enqueue(createUpdateHandler(serviceCompletionHandler));
        }
        catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    private static Callback<BaseServiceOutput<List<NotificationModel>>> createListHandler(final ServiceCompletionHandler<List<NotificationModel>> serviceCompletionHandler) {
        return new Callback<BaseServiceOutput<List<NotificationModel>>>() {
            @Override
            public void onResponse(Call<BaseServiceOutput<List<NotificationModel>>> call, Response<BaseServiceOutput<List<NotificationModel>>> response) {
                // Logged on every HTTP reply, including non-2xx ones handled just below.
                GFYLogger.info("CallResult", "Notif list success");
                // A missing list is replaced with an empty one, so callers can iterate without a
                // null check; a null body is reported through onError.
                if (response.body() == null) {
                    serviceCompletionHandler.onError(new ServiceException("Notification list response has no body"));
                    return;
                }
                if (response.body().getResponse() == null) {
                    response.body().setResponse(new ArrayList<>());
                }

                // The handler receives the same wrapper object Retrofit parsed, changed in place,
                // so any status fields it holds are left for the caller to check.
                serviceCompletionHandler.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<BaseServiceOutput<List<NotificationModel>>> call, Throwable t) {
                // Logged at info level even though this is a failure path; the Throwable is still
                // wrapped whole for the handler.
                GFYLogger.info("CallResult", "Notif list error");
                serviceCompletionHandler.onError(new ServiceException(t));
            }
        };
    }

    private static Callback<BaseServiceOutput<Boolean>> createUpdateHandler(final ServiceCompletionHandler<Boolean> serviceCompletionHandler) {
        return new Callback<BaseServiceOutput<Boolean>>() {
            @Override
            public void onResponse(Call<BaseServiceOutput<Boolean>> call, Response<BaseServiceOutput<Boolean>> response) {
                GFYLogger.info("CallResult", "Notif update success");
                // No body check here, unlike the list handler. A non-2xx reply reaches onSuccess
                // with a null body.
                serviceCompletionHandler.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<BaseServiceOutput<Boolean>> call, Throwable t) {
                GFYLogger.info("CallResult", "Notif update error");
                // The Throwable is wrapped whole, so its cause stays available to the handler.
                serviceCompletionHandler.onError(new ServiceException(t));
            }
        };
    }
}
