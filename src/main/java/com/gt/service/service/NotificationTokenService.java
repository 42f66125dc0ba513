/*
 * Sends a notification token to the API through Retrofit, either before or after login, and
 * reports the result through a Boolean-typed ServiceCompletionHandler. Both public methods read
 * the base URL from resources, get the API interface from RetrofitApiUtils, enqueue the call and
 * return at once. They share one callback built by createHandler, so success and failure are
 * reported the same way. An exception thrown while building or enqueuing the request reaches the
 * same onError path as a failed call.
 */
package com.gt.service.service;

import android.content.Context;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.NotificationTokenInput;
import com.gt.service.utility.RetrofitApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationTokenService {
    /**
     * Overwritten on every call to either method, so it only holds the interface built for the
     * most recent request.
     */
    private static ApiRestInterface apiRestInterface;

    private NotificationTokenService() {
    }

    public static void sendTokenBeforeLogin(Context context, NotificationTokenInput notificationTokenInput, ServiceCompletionHandler<Boolean> serviceCompletionHandler) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            // The token is sent with the endpoint chosen here, and the method returns before the
            // server answers.
            apiRestInterface.sendTokenBeforeLogin(notificationTokenInput).enqueue(createHandler(serviceCompletionHandler));
        } catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            // The handler is called synchronously here, before the method returns, unlike the
            // asynchronous callback path.
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    public static void sendTokenAfterLogin(Context context, NotificationTokenInput notificationTokenInput, ServiceCompletionHandler<Boolean> serviceCompletionHandler) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            apiRestInterface.sendTokenAfterLogin(notificationTokenInput).enqueue(createHandler(serviceCompletionHandler));
        } catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * Built fresh for each request, and it captures that request's handler, so concurrent calls
     * never report to each other's handlers.
     */
    private static Callback<BaseServiceOutput<Boolean>> createHandler(final ServiceCompletionHandler<Boolean> serviceCompletionHandler) {
        return new Callback<BaseServiceOutput<Boolean>>() {

            @Override
            public void onResponse(Call<BaseServiceOutput<Boolean>> call, Response<BaseServiceOutput<Boolean>> response) {
                GFYLogger.info("CallResult", "Success");
                // Retrofit calls onResponse for any HTTP response, error statuses included, and
                // body() is null when the status is not successful, so onSuccess can receive null.
                BaseServiceOutput<Boolean> baseServiceOutput = response.body();
                serviceCompletionHandler.onSuccess(baseServiceOutput);
            }

            @Override
            public void onFailure(Call<BaseServiceOutput<Boolean>> call, Throwable t) {
                // Retrofit calls this for network errors and for a response body that cannot be
                // converted, so the server is never reached or its reply is unusable.
                GFYLogger.error("CallResult", t.getMessage());
                serviceCompletionHandler.onError(new ServiceException(t));
            }
        };
    }
}
