package com.gt.service.service;

import android.content.Context;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.ReviewAndAdvicesRequestModel;
import com.gt.service.servicemodel.ReviewAndAdvicesResponseModel;
import com.gt.service.utility.RetrofitApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helper that posts a review-and-advices request and passes the parsed service output to
 * the caller.
 */
public final class ReviewAndAdvicesService {

    private ReviewAndAdvicesService() {
    }

    /**
     * This service sends the given review and advices request to the GT Mobile API platform and notifies the
     * Activity with the service output.
     *
     * @param context                  Application context is used for retrieving the services endpoint URL.
     * @param serviceCompletionHandler A callbacks which is used for assigning / notifying the Activity component.
     *                                 One of this callbacks : {@link ServiceCompletionHandler#onSuccess(Object)
     *                                 ServiceCompletionHandler#onSuccess}
     *                                 {@link ServiceCompletionHandler#onError(ServiceException)
     *                                 ServiceCompletionHandler#onError}
     * @param reviewAndAdvicesInput    ApiRequest Input which are used for API request
     */

    public static void createReviewAndAdvices(Context context,
                                              final ServiceCompletionHandler<ReviewAndAdvicesResponseModel> serviceCompletionHandler, ReviewAndAdvicesRequestModel reviewAndAdvicesInput) {
        // Exceptions thrown while building or enqueuing the request, as well as failures after
        // enqueue, reach onError.
        try {
            ApiRestInterface apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            apiRestInterface.createReviewAndAdvicesFor(reviewAndAdvicesInput).enqueue(new Callback<BaseServiceOutput<ReviewAndAdvicesResponseModel>>() {
                @Override
                public void onResponse(Call<BaseServiceOutput<ReviewAndAdvicesResponseModel>> call, Response<BaseServiceOutput<ReviewAndAdvicesResponseModel>> response) {
                    GFYLogger.info("CallResult", "Succes");
                    // Null when the status is not 2xx or the body is empty; the handler must allow
                    // for a null output.
                    BaseServiceOutput<ReviewAndAdvicesResponseModel> serviceOutput = response.body();
                    serviceCompletionHandler.onSuccess(serviceOutput);
                }

                // Transport failures are logged and reported to the handler through onError.
                @Override
                public void onFailure(Call<BaseServiceOutput<ReviewAndAdvicesResponseModel>> call, Throwable t) {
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
