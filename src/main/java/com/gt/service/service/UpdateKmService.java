/*
 * Sends a kilometre request model to one of two endpoints, an update or a check, and delivers the
 * typed server output to the caller's ServiceCompletionHandler. Each method reads the base URL
 * from resources, gets the API interface from RetrofitApiUtils, enqueues the call and returns
 * before any reply arrives. Replies reach the handler through an anonymous Retrofit callback: any
 * HTTP response goes to onSuccess, and a transport failure goes to onError. An exception thrown
 * before the call is queued is logged and passed to onError synchronously.
 */
package com.gt.service.service;

import android.content.Context;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.KmCheckResponseModel;
import com.gt.service.servicemodel.KmRequestModel;
import com.gt.service.servicemodel.KmUpdateResponseModel;
import com.gt.service.utility.RetrofitApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UpdateKmService {
    /**
     * Shared by updateKm and checkKm and replaced on each call, so it only refers to the interface
     * built for the latest request.
     */
    private static ApiRestInterface apiRestInterface;

    private UpdateKmService() {
    }

    /**
     * The same KmRequestModel type is used here and by checkKm, and only the endpoint and the
     * response model differ.
     */
    public static void updateKm(final Context context, final ServiceCompletionHandler<KmUpdateResponseModel> serviceCompletionHandler, KmRequestModel kmRequestModel) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            // enqueue runs the request off the calling thread, so the result arrives later through
            // the callback and never as a return value.
            apiRestInterface.updateKm(kmRequestModel).enqueue(new Callback<BaseServiceOutput<KmUpdateResponseModel>>() {
                @Override
                public void onResponse(Call<BaseServiceOutput<KmUpdateResponseModel>> call, Response<BaseServiceOutput<KmUpdateResponseModel>> response) {
                    GFYLogger.info("CallResult", "Succes");
                    // Retrofit also calls onResponse for error statuses, and then body() is null,
                    // so the handler's onSuccess may receive null.
                    BaseServiceOutput<KmUpdateResponseModel> serviceOutput = response.body();
                    serviceCompletionHandler.onSuccess(serviceOutput);
                }

                // A network failure is logged and reported to the handler through onError.
                @Override
                public void onFailure(Call<BaseServiceOutput<KmUpdateResponseModel>> call, Throwable t) {
                    GFYLogger.error("CallResult", t.getMessage());
                    serviceCompletionHandler.onError(new ServiceException(t));
                }
            });

        } catch (Exception e) {
            // e.getMessage() may be null, and that null is what gets logged.
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }

    }

    /**
     * Works the same way as updateKm, but the server output is wrapped as KmCheckResponseModel.
     */
    public static void checkKm(final Context context, final ServiceCompletionHandler<KmCheckResponseModel> serviceCompletionHandler, KmRequestModel kmRequestModel) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            apiRestInterface.checkKm(kmRequestModel).enqueue(new Callback<BaseServiceOutput<KmCheckResponseModel>>() {
                @Override
                public void onResponse(Call<BaseServiceOutput<KmCheckResponseModel>> call, Response<BaseServiceOutput<KmCheckResponseModel>> response) {
                    GFYLogger.info("CallResult", "Succes");
                    // As in updateKm, a non-successful HTTP status reaches onSuccess with a null
                    // body.
                    BaseServiceOutput<KmCheckResponseModel> serviceOutput = response.body();
                    serviceCompletionHandler.onSuccess(serviceOutput);
                }

                // As with updateKm, failures are logged and reported to the handler through onError.
                @Override
                public void onFailure(Call<BaseServiceOutput<KmCheckResponseModel>> call, Throwable t) {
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
