/*
 * Fetches the list of car makes. The given user is first written into the shared session, and the
 * session's authenticated flag then picks the logged-in endpoint or its pre-login twin. Both calls
 * share one callback shape that passes the body straight on, and no status is checked here.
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
import com.gt.service.servicemodel.BrandModelInput;
import com.gt.service.servicemodel.BrandModelOutput;
import com.gt.service.servicemodel.User;
import com.gt.service.utility.RetrofitApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the car makes served for the asked service type and city.
 */
public final class BrandsService {

    private BrandsService() {

    }

    public static void getBrandModels(Context applicationContext, User user, final ServiceCompletionHandler<BrandModelOutput> serviceCompletionHandler, BrandModelInput input) {
        try {
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            // This replaces the user stored in the shared session before the request is sent, and
            // it stays replaced even if the request later fails.
            AppContext.getInstance().getSessionData().setUser(user);

            // Authenticated sessions use the logged-in endpoint; otherwise the pre-login variant
            // of the same request is sent.
            if (AppContext.getInstance().getSessionData().isAuthenticated()) {
                // A new callback is made for each call, so concurrent requests do not share a
                // handler.
                apiRestInterface.getBrandModels(input).enqueue(getCallback(serviceCompletionHandler));
            } else {
                apiRestInterface.getBrandModelsPreLogin(input).enqueue(getCallback(serviceCompletionHandler));
            }
        } catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * The body is passed on as is; a transport failure goes to onError.
     */
    private static Callback<BaseServiceOutput<BrandModelOutput>> getCallback(final ServiceCompletionHandler<BrandModelOutput> serviceCompletionHandler) {
        return new Callback<BaseServiceOutput<BrandModelOutput>>() {
            @Override
            public void onResponse(Call<BaseServiceOutput<BrandModelOutput>> call, Response<BaseServiceOutput<BrandModelOutput>> response) {
                GFYLogger.info("CallResult", "Succes");
                // The body is null when the HTTP status is not 2xx, so onSuccess can receive null.
                serviceCompletionHandler.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<BaseServiceOutput<BrandModelOutput>> call, Throwable t) {
                GFYLogger.error("CallResult", t.getMessage());
                serviceCompletionHandler.onError(new ServiceException(t));
            }
        };
    }
}
