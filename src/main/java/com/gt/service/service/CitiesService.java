/*
 * Fetches the cities for the given input. It stores the user in the shared session and then picks
 * the endpoint from the authenticated flag. Answers are passed on unchecked through a shared
 * callback, while transport and setup failures both become a ServiceException sent to onError.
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
import com.gt.service.servicemodel.CityInputModel;
import com.gt.service.servicemodel.CityOutput;
import com.gt.service.servicemodel.User;
import com.gt.service.utility.RetrofitApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the cities that have contracted service points of the asked type.
 */
public final class CitiesService {

    private CitiesService() {

    }

    /**
     * Returns after queuing the call; the handler runs later from Retrofit's callback.
     */
    public static void getCityModels(Context applicationContext, User user, final ServiceCompletionHandler<CityOutput> serviceCompletionHandler, CityInputModel input) {
        try {
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            // Updates the shared session user before the request, overwriting whatever an earlier
            // call stored there.
            AppContext.getInstance().getSessionData().setUser(user);

            // Authenticated sessions use the logged-in endpoint; otherwise the pre-login variant
            // of the same request is sent.
            if (AppContext.getInstance().getSessionData().isAuthenticated()) {
                // If the flag changes between calls, the next request goes to the other endpoint;
                // nothing is cached here.
                apiRestInterface.getCityModels(input).enqueue(getCallback(serviceCompletionHandler));
            } else {
                apiRestInterface.getCityModelsPreLogin(input).enqueue(getCallback(serviceCompletionHandler));
            }
        } catch (Exception e) {
            // Setup errors reach the same onError as network failures, so the caller cannot tell
            // them apart by the path they take.
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * The body is passed on as is; a transport failure goes to onError.
     */
    private static Callback<BaseServiceOutput<CityOutput>> getCallback(final ServiceCompletionHandler<CityOutput> serviceCompletionHandler) {
        return new Callback<BaseServiceOutput<CityOutput>>() {
            @Override
            public void onResponse(Call<BaseServiceOutput<CityOutput>> call, Response<BaseServiceOutput<CityOutput>> response) {
                GFYLogger.info("CallResult", "Succes");
                // No status check is made; a null body from a non-2xx answer reaches onSuccess.
                serviceCompletionHandler.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<BaseServiceOutput<CityOutput>> call, Throwable t) {
                GFYLogger.error("CallResult", t.getMessage());
                serviceCompletionHandler.onError(new ServiceException(t));
            }
        };
    }
}
