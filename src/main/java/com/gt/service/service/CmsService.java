/*
 * Loads the CMS texts in two chained requests. getData stores the Retrofit service in a static
 * field and starts the Turkish request, and only a good Turkish answer leads to the English one.
 * Each good answer is written to preferences first and then to AppContext. The handler receives
 * either one onSuccess carrying the English result or a single onError from whichever step failed.
 */
package com.gt.service.service;

import android.content.Context;

import com.google.gson.Gson;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.AppPref;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.CMSContentModel;
import com.gt.service.utility.RetrofitApiUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the Turkish and then the English CMS texts. Each set is kept in AppContext and saved as
 * JSON under "trCMSTexts" / "enCMSTexts", which the splash screen loads on the next start.
 */
public final class CmsService {

    /**
     * Static so that getLanguage can reach it from the callbacks; each getData call replaces it,
     * and any chain still running then uses the newest instance.
     */
    private static ApiRestInterface apiRestInterface;

    private CmsService() {

    }

    public static void getData(final Context context, final ServiceCompletionHandler<CMSContentModel> serviceCompletionHandler) {
        try {
            // Must be set before getLanguage runs, because getLanguage calls the static field
            // directly.
            apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            getLanguage(context, "tr", serviceCompletionHandler);
        } catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * English is asked for only after the Turkish set is stored, so success means both are in place.
     */
    private static void getLanguage(final Context context, final String language, final ServiceCompletionHandler<CMSContentModel> serviceCompletionHandler) {
        apiRestInterface.getCmsContent(language).enqueue(new Callback<BaseServiceOutput<CMSContentModel>>() {
            @Override
            public void onResponse(Call<BaseServiceOutput<CMSContentModel>> call, Response<BaseServiceOutput<CMSContentModel>> response) {
                BaseServiceOutput<CMSContentModel> result = response.body();
                // A null body, a missing status, a status other than 200 or a null response all
                // stop the chain here.
                if (!isSuccess(result)) {
                    reportError(result, serviceCompletionHandler);
                    return;
                }
                // The key is language plus "CMSTexts", for example "tr" gives "trCMSTexts"; it is
                // saved before AppContext is updated.
                AppPref.getInstance().setCMSText(context, language + "CMSTexts", new Gson().toJson(result.getResponse()));
                if ("tr".equals(language)) {
                    AppContext.getInstance().setCmsTrContent(result.getResponse());
                    // Starts the English request from inside the Turkish callback; if English then
                    // fails, the Turkish texts remain saved and the handler still gets onError.
                    getLanguage(context, "en", serviceCompletionHandler);
                } else {
                    GFYLogger.info("CallResult", "Succes");
                    AppContext.getInstance().setCmsEnContent(result.getResponse());
                    // Only the English result is handed over; the Turkish set can be reached
                    // through AppContext.
                    serviceCompletionHandler.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Call<BaseServiceOutput<CMSContentModel>> call, Throwable t) {
                GFYLogger.error("CallResult", t.getMessage());
                serviceCompletionHandler.onError(new ServiceException(t));
            }
        });
    }

    /**
     * Returns true only when the body, its status and its response all exist and the status code
     * is exactly 200.
     */
    private static boolean isSuccess(BaseServiceOutput<CMSContentModel> result) {
        return result != null && result.getServiceStatus() != null
                && result.getServiceStatus().getStatusCode() == HttpURLConnection.HTTP_OK
                && result.getResponse() != null;
    }

    /**
     * The stored texts are left as they were; the server's message is passed on when there is one.
     */
    private static void reportError(BaseServiceOutput<CMSContentModel> result, ServiceCompletionHandler<CMSContentModel> serviceCompletionHandler) {
        // Falls back to "empty cms response" when there is no body or no status; a status with a
        // null message passes null on.
        String message = result != null && result.getServiceStatus() != null ? result.getServiceStatus().getMessage() : "empty cms response";
        GFYLogger.error("CallResult", message);
        serviceCompletionHandler.onError(new ServiceException(message));
    }
}
