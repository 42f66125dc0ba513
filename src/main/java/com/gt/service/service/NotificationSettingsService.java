/*
 * Lists notification settings and updates one setting through two Retrofit endpoints, reporting to
 * a ServiceCompletionHandler. Each operation has its own static entry point, builds a fresh client
 * as a local and enqueues a call whose callback comes from a private factory. Both callbacks pass
 * the parsed body straight to onSuccess, and any transport failure is wrapped in a
 * ServiceException for onError.
 */
package com.gt.service.service;

import android.content.Context;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.NotificationSettingModel;
import com.gt.service.servicemodel.NotificationSettingUpdateInput;
import com.gt.service.utility.RetrofitApiUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationSettingsService {

    /**
     * Blocks instances; only the static methods are meant to be used.
     */
    private NotificationSettingsService() {

    }

    public static void list(Context applicationContext, final ServiceCompletionHandler<List<NotificationSettingModel>> serviceCompletionHandler) {
        try {
            // Errors in building the client or the call are caught below and reported
            // synchronously.
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            Call<BaseServiceOutput<List<NotificationSettingModel>>> call = apiRestInterface.listNotificationSettings();
            call.enqueue(createListHandler(serviceCompletionHandler));
        }
        catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * The setting input is sent as given, and the reply is handled by createUpdateHandler.
     */
    public static void update(Context applicationContext, NotificationSettingUpdateInput input, final ServiceCompletionHandler<Boolean> serviceCompletionHandler) {
        try {
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            Call<BaseServiceOutput<Boolean>> call = apiRestInterface.updateNotificationSetting(input);
            call.enqueue(createUpdateHandler(serviceCompletionHandler));
        }
        catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    private static Callback<BaseServiceOutput<List<NotificationSettingModel>>> createListHandler(final ServiceCompletionHandler<List<NotificationSettingModel>> serviceCompletionHandler) {
        return new Callback<BaseServiceOutput<List<NotificationSettingModel>>>() {
            @Override
            public void onResponse(Call<BaseServiceOutput<List<NotificationSettingModel>>> call, Response<BaseServiceOutput<List<NotificationSettingModel>>> response) {
                GFYLogger.info("CallResult", "Notif setting list success");
                // The body and its list are handed on unchecked. A non-2xx reply gives a null
                // body, and a reply without a list gives a null response, so callers must handle
                // both.
                serviceCompletionHandler.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<BaseServiceOutput<List<NotificationSettingModel>>> call, Throwable t) {
                // Logged at info level even on failure.
                GFYLogger.info("CallResult", "Notif setting list error");
                serviceCompletionHandler.onError(new ServiceException(t));
            }
        };
    }

    private static Callback<BaseServiceOutput<Boolean>> createUpdateHandler(final ServiceCompletionHandler<Boolean> serviceCompletionHandler) {
        return new Callback<BaseServiceOutput<Boolean>>() {
            @Override
            public void onResponse(Call<BaseServiceOutput<Boolean>> call, Response<BaseServiceOutput<Boolean>> response) {
                GFYLogger.info("CallResult", "Notif setting update success");
                // Any HTTP reply counts as success here, so callers read the Boolean, which may be
                // absent, from the body themselves.
                serviceCompletionHandler.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<BaseServiceOutput<Boolean>> call, Throwable t) {
                GFYLogger.info("CallResult", "Notif setting update error");
                // The Throwable is wrapped whole, so its cause is kept.
                serviceCompletionHandler.onError(new ServiceException(t));
            }
        };
    }
}
