/*
 * Fetches the app's initial values, with or without login, and stores them in the AppContext
 * singleton instead of returning them. Both public methods build the Retrofit client into a shared
 * static field and enqueue a call whose callback comes from getCallBack. That callback checks the
 * body and the service status code, then parses an embedded menu JSON string into InitalValues
 * with Gson. It saves the result in AppContext and signals onSuccess with null. Every failure path
 * ends in onError with a ServiceException.
 */
package com.gt.service.service;

import android.content.Context;

import com.google.gson.Gson;
import com.gt.common.constant.HTTPConstants;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.InitalValues;
import com.gt.service.servicemodel.InitialValuesOutput;
import com.gt.service.utility.RetrofitApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class InitialValuesService {

    /**
     * Overwritten by each public call; the callbacks don't read it.
     */
    private static ApiRestInterface apiRestInterface;

    private InitialValuesService() {

    }
    public static void getInitalValues(Context applicationContext, final ServiceCompletionHandler<InitalValues> serviceCompletionHandler) {
        try {
            // Errors thrown while building the client or the call are caught below and reported
            // synchronously.
            apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            Call<BaseServiceOutput<InitialValuesOutput>> call = apiRestInterface.getInitialValues();
            call.enqueue(getCallBack(serviceCompletionHandler));
        }
        catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    public static void getPreLoginInitalValues(Context applicationContext, final ServiceCompletionHandler<InitalValues> serviceCompletionHandler) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            Call<BaseServiceOutput<InitialValuesOutput>> call = apiRestInterface.getPreLoginInitialValues();
            call.enqueue(getCallBack(serviceCompletionHandler));
        }
        catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * Shared by the authenticated and pre-login requests, since both return the same wrapper type.
     */
    private static Callback<BaseServiceOutput<InitialValuesOutput>> getCallBack(final ServiceCompletionHandler<InitalValues> serviceCompletionHandler) {
        return new Callback<BaseServiceOutput<InitialValuesOutput>>() {
                @Override
                public void onResponse(Call<BaseServiceOutput<InitialValuesOutput>> call, Response<BaseServiceOutput<InitialValuesOutput>> response) {
                    GFYLogger.info("CallResult", "Succes");
                    BaseServiceOutput<InitialValuesOutput> result = response.body();
                    // A null body covers non-2xx replies and empty bodies. The HTTP code goes into
                    // the message, so a server error gives "HTTP 500".
                    if (result == null) {
                        GFYLogger.error("CallResult", "HTTP " + response.code());
                        serviceCompletionHandler.onError(new ServiceException("HTTP " + response.code()));
                        return;
                    }
                    // Only a status code equal to STATUS_SUCCESS leads to parsing; any other code
                    // forwards the server's own status message as the error.
                    if (result.getServiceStatus().getStatusCode() == HTTPConstants.STATUS_SUCCESS){
                        try {
                            Gson gson = new Gson();
                            // The payload is JSON text carried inside the JSON reply, so it needs
                            // a second parse. A malformed string, or a null getResponse() that
                            // raises NullPointerException, lands in the catch below.
                            String menuJson = result.getResponse().getMenuJson();
                            InitalValues initalValues = gson.fromJson(menuJson, InitalValues.class);
                            AppContext.getInstance().setAppInitialValues(initalValues);
                            // The values are delivered through AppContext, not the handler, so
                            // callers read them from there after onSuccess.
                            serviceCompletionHandler.onSuccess(null);
                        }
                        catch (Exception e){
                            GFYLogger.error("CallResult", e.getMessage());
                            ServiceException ex = new ServiceException(e);
                            serviceCompletionHandler.onError(ex);
                        }
                    } else {
                        // The server's status message becomes both the log line and the text of
                        // the ServiceException.
                        GFYLogger.error("CallResult", result.getServiceStatus().getMessage());
                        ServiceException ex = new ServiceException(result.getServiceStatus().getMessage());
                        serviceCompletionHandler.onError(ex);
                    }
                }

                @Override
                public void onFailure(Call<BaseServiceOutput<InitialValuesOutput>> call, Throwable t) {
                    GFYLogger.error("CallResult", t.getMessage());
                    // Unlike the parse-failure catch above, only the message is kept here, not the
                    // Throwable.
                    serviceCompletionHandler.onError(new ServiceException(t.getMessage()));
                }
            };
    }
}
