package com.gt.service.service;

import android.content.Context;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.SessionOutput;
import com.gt.service.utility.RetrofitApiUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helper that calls the session endpoint and reports completion through the handler.
 */
public final class SessionService {


    private SessionService() {
    }

    /**
     * This service retrieves current session ID from GT Mobile API platform and assigning / notifying the Activity with
     * newly created service output.
     *
     * @param context                  Application context is used for retrieving the services endpoint URL.
     * @param serviceCompletionHandler A callbacks which is used for assigning / notifying the Activity component.
     *                                 One of this callbacks : {@link ServiceCompletionHandler#onSuccess(Object)
     *                                 ServiceCompletionHandler#onSuccess}
     *                                 {@link ServiceCompletionHandler#onError(ServiceException)
     *                                 ServiceCompletionHandler#onError}
     */

    public static void getSessionId(Context context, final ServiceCompletionHandler<SessionOutput> serviceCompletionHandler) {
        try {

            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            // The response is taken as a raw ResponseBody rather than a converted model.
            apiRestInterface.getSessionId().enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The response body is not read, so onSuccess always receives an empty output
                    // whatever the server returned, including error statuses.
                    BaseServiceOutput<SessionOutput> serviceOutput = new BaseServiceOutput<>();
                    serviceCompletionHandler.onSuccess(serviceOutput);
                }

                // Failures are logged and reported to the handler through onError.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    GFYLogger.error("CallResult", t.getMessage());
                    serviceCompletionHandler.onError(new ServiceException(t));
                }
            });

        } catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }

    }
}
