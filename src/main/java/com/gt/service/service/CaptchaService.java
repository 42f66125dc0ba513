/*
 * Asks for a captcha and hands the body straight to the handler. Nothing is stored and no status
 * is checked, so the caller reads the envelope itself.
 */
package com.gt.service.service;

import android.content.Context;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.CaptchaOutput;
import com.gt.service.utility.RetrofitApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for a new captcha when the login answer says one is needed; the body is passed on as is.
 */
public final class CaptchaService {

    private CaptchaService() {

    }

    /**
     * Asynchronous: the method returns before any handler call.
     */
    public static void getCaptcha(Context context, final ServiceCompletionHandler<CaptchaOutput> serviceCompletionHandler) {
        try {
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            apiRestInterface.getCaptcha().enqueue(new Callback<BaseServiceOutput<CaptchaOutput>>() {
                @Override
                public void onResponse(Call<BaseServiceOutput<CaptchaOutput>> call, Response<BaseServiceOutput<CaptchaOutput>> response) {
                    GFYLogger.info("CallResult", "Succes");
                    // The body is null for a non-2xx HTTP answer and is passed on unchanged.
                    serviceCompletionHandler.onSuccess(response.body());
                }

                @Override
                public void onFailure(Call<BaseServiceOutput<CaptchaOutput>> call, Throwable t) {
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
