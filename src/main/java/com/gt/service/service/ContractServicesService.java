/*
 * Sends a contracted-service query to one of four Retrofit endpoints and relays the reply to a
 * ServiceCompletionHandler. The endpoint depends on the service type and on whether the shared
 * AppContext session is authenticated. The given user is written into that session first, so the
 * isAuthenticated checks below read the session with this user already set. Setup errors and
 * transport failures both reach onError wrapped in a ServiceException, while any HTTP reply goes
 * to onSuccess.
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
import com.gt.service.servicemodel.ContractServiceOutput;
import com.gt.service.servicemodel.ContractedServiceInput;
import com.gt.service.servicemodel.User;
import com.gt.service.utility.RetrofitApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has only static methods; the private constructor keeps it from being instantiated.
 */
public final class ContractServicesService {

    private ContractServicesService() {

    }

    public static void getContractServiceOutput(Context applicationContext, User user, final ServiceCompletionHandler<ContractServiceOutput> serviceCompletionHandler, ContractedServiceInput input, int serviceType) {
        try {
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            // The user stays in the shared session after this call returns, so later requests that
            // read AppContext see it too.
            AppContext.getInstance().getSessionData().setUser(user);

            // 1 selects car repairs, anything else car cares
            if (serviceType == 1){
                // An authenticated session uses the plain endpoint; otherwise the PreLogin variant
                // is sent with the same input.
                if (AppContext.getInstance().getSessionData().isAuthenticated()) {
                    apiRestInterface.getCarRepairs(input).enqueue(getCallback(serviceCompletionHandler));
                } else {
                    apiRestInterface.getCarRepairsPreLogin(input).enqueue(getCallback(serviceCompletionHandler));
                }
            } else {
                if (AppContext.getInstance().getSessionData().isAuthenticated()) {
                    apiRestInterface.getCarCares(input).enqueue(getCallback(serviceCompletionHandler));
                } else {
                    apiRestInterface.getCarCaresPreLogin(input).enqueue(getCallback(serviceCompletionHandler));
                }
            }
        } catch (Exception e) {
            // Exceptions thrown while building the client or the call, such as a missing resource,
            // are reported here on the calling thread rather than through a Retrofit callback.
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * One callback shape serves all four endpoints because they share the same reply type.
     */
    private static Callback<BaseServiceOutput<ContractServiceOutput>> getCallback(final ServiceCompletionHandler<ContractServiceOutput> serviceCompletionHandler) {
        return new Callback<BaseServiceOutput<ContractServiceOutput>>() {
            @Override
            public void onResponse(Call<BaseServiceOutput<ContractServiceOutput>> call, Response<BaseServiceOutput<ContractServiceOutput>> response) {
                GFYLogger.info("CallResult", "Succes");
                // Retrofit calls onResponse for every HTTP reply, and body() is null for a non-2xx
                // status or an empty body. That null is passed to onSuccess as it is, with no
                // status check here.
                BaseServiceOutput<ContractServiceOutput> result = response.body();
                serviceCompletionHandler.onSuccess(result);
            }
            @Override
            public void onFailure(Call<BaseServiceOutput<ContractServiceOutput>> call, Throwable t) {
                GFYLogger.error("CallResult", t.getMessage());
                // Network and conversion failures arrive here; the Throwable itself is wrapped, so
                // its cause is kept.
                serviceCompletionHandler.onError(new ServiceException(t));
            }
        };
    }
}
