/*
 * Runs the start-up info request. It looks up the Retrofit service, posts the input, and in the
 * callback stores the answer in the AppContext singleton before telling the handler. Any answer
 * the server gives reaches onSuccess, a transport failure reaches onError, and an exception thrown
 * while setting up the call also reaches onError.
 */
package com.gt.service.service;

import android.content.Context;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.AppInitInput;
import com.gt.service.servicemodel.AppInitModel;
import com.gt.service.utility.RetrofitApiUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the device and version data at start-up and keeps the returned update flags and settings
 * in AppContext, where the start-up checks read them.
 */
public final class AppInitService {

    private AppInitService() {

    }

    /**
     * Returns at once, and the handler is called later on Retrofit's callback thread.
     */
    public static void getAppInitInfo(Context context, final ServiceCompletionHandler<AppInitModel> serviceCompletionHandler, AppInitInput input) {
        try {
            // The base URL comes from a string resource, so a missing resource throws here and
            // ends up in the catch below.
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            apiRestInterface.getAppInitInfo(input).enqueue(new Callback<BaseServiceOutput<AppInitModel>>() {
                @Override
                public void onResponse(Call<BaseServiceOutput<AppInitModel>> call, Response<BaseServiceOutput<AppInitModel>> response) {
                    GFYLogger.info("CallResult", "Succes");
                    // Retrofit gives a null body for a non-2xx HTTP answer, so result may be null
                    // here.
                    BaseServiceOutput<AppInitModel> result = response.body();
                    // Only a successful answer replaces the stored model; the caller shows the
                    // error for any other.
                    if (result != null && result.getServiceStatus() != null
                            && result.getServiceStatus().getStatusCode() == HttpURLConnection.HTTP_OK
                            && result.getResponse() != null) {
                        AppContext.getInstance().setAppInitModel(result.getResponse());
                    }
                    // Called for every answer, even a null or non-200 one, so the handler must
                    // check the status itself.
                    serviceCompletionHandler.onSuccess(result);
                }

                /**
                 * The failure is passed on whole, so the caller can find a certificate error at
                 * its root.
                 */
                @Override
                public void onFailure(Call<BaseServiceOutput<AppInitModel>> call, Throwable t) {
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
