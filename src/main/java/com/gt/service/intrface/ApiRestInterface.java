/*
 * Retrofit service interface: RetrofitApiUtils.getAPIService builds the implementation, and each
 * method returns a Call that the service classes enqueue. Most answers come inside the
 * BaseServiceOutput envelope with its status. The login-type calls return LoginResponseModel
 * directly, logout and the OTP sends return a bare Boolean, and the session, key, nonce and
 * permission-page calls return a raw ResponseBody for the caller to read. Several requests come in
 * pairs, where the PreLogin variant takes the same input and returns the same type, and the
 * service classes pick one of the two with SessionData.isAuthenticated.
 */
package com.gt.service.intrface;

import com.gt.common.model.BaseServiceOutput;
import com.gt.service.servicemodel.AppInitInput;
import com.gt.service.servicemodel.AppInitModel;
import com.gt.service.servicemodel.BrandModelInput;
import com.gt.service.servicemodel.BrandModelOutput;
import com.gt.service.servicemodel.CMSContentModel;
import com.gt.service.servicemodel.CaptchaOutput;
import com.gt.service.servicemodel.CityInputModel;
import com.gt.service.servicemodel.CityOutput;
import com.gt.service.servicemodel.ContractServiceOutput;
import com.gt.service.servicemodel.ContractedServiceInput;
import com.gt.service.servicemodel.InfoPermitRequestModel;
import com.gt.service.servicemodel.InitialValuesOutput;
import com.gt.service.servicemodel.KmCheckResponseModel;
import com.gt.service.servicemodel.KmRequestModel;
import com.gt.service.servicemodel.KmUpdateResponseModel;
import com.gt.service.servicemodel.LoginRequestModel;
import com.gt.service.servicemodel.LoginResponseModel;
import com.gt.service.servicemodel.NotificationCenterUpdateInput;
import com.gt.service.servicemodel.NotificationModel;
import com.gt.service.servicemodel.NotificationSettingModel;
import com.gt.service.servicemodel.NotificationSettingUpdateInput;
import com.gt.service.servicemodel.NotificationTokenInput;
import com.gt.service.servicemodel.ReviewAndAdvicesRequestModel;
import com.gt.service.servicemodel.ReviewAndAdvicesResponseModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * REST endpoints of the mobile API; each method maps to "api/" plus its own name, relative to the
 * base URL. Calls without a body are GET, calls with a body are POST.
 */
public interface ApiRestInterface {

    /**
     * The only POST that AppInitService sends; its answer is stored in AppContext only when the
     * status is 200.
     */
    @POST("api/getAppInitInfo")
    Call<BaseServiceOutput<AppInitModel>> getAppInitInfo(@Body AppInitInput input);

    /**
     * lang is sent as a query parameter, for example getCmsContent("tr") requests
     * api/getCmsContent?lang=tr; CmsService calls it with "tr" and then "en".
     */
    @GET("api/getCmsContent")
    Call<BaseServiceOutput<CMSContentModel>> getCmsContent(@Query("lang") String lang);

    /**
     * This call and the next two return an unconverted ResponseBody, so no JSON mapping runs; the
     * caller reads the text and must close the body.
     */
    @GET("api/getSessionId")
    Call<ResponseBody> getSessionId();

    @GET("api/getKey")
    Call<ResponseBody> getKey();

    @GET("api/getNonceKey")
    Call<ResponseBody> getNonceKey();

    /**
     * The captcha answer comes in the status envelope, but CaptchaService hands the body on
     * without checking that status.
     */
    @GET("api/getCaptcha")
    Call<BaseServiceOutput<CaptchaOutput>> getCaptcha();

    /**
     * Same output type as the pre-login variant below; the two calls differ only in endpoint.
     */
    @GET("api/getInitialValues")
    Call<BaseServiceOutput<InitialValuesOutput>> getInitialValues();

    @GET("api/getPreLoginInitialValues")
    Call<BaseServiceOutput<InitialValuesOutput>> getPreLoginInitialValues();

    /**
     * Driver and manager each have a first step and an OTP step that take the same
     * LoginRequestModel; the answer has no BaseServiceOutput envelope, so no serviceStatus is read
     * from it.
     */
    @POST("api/verifyDriver")
    Call<LoginResponseModel> verifyDriver(@Body LoginRequestModel input);

    @POST("api/verifyDriverOtp")
    Call<LoginResponseModel> verifyDriverOtp(@Body LoginRequestModel input);

    @POST("api/verifyManager")
    Call<LoginResponseModel> verifyManager(@Body LoginRequestModel input);

    @POST("api/verifyManagerOtp")
    Call<LoginResponseModel> verifyManagerOtp(@Body LoginRequestModel input);

    /**
     * Permission consent is sent with InfoPermitRequestModel, and the answer reuses
     * LoginResponseModel, the same type as the verify calls.
     */
    @POST("api/permitInfoDriver")
    Call<LoginResponseModel> permitInfoDriver(@Body InfoPermitRequestModel input);

    @POST("api/permitInfoManager")
    Call<LoginResponseModel> permitInfoManager(@Body InfoPermitRequestModel input);

    /**
     * The permission page for each user kind comes back as raw body content and is not mapped to a
     * model.
     */
    @GET("api/permitInfoDriverPage")
    Call<ResponseBody> permitInfoDriverPage();

    @GET("api/permitInfoManagerPage")
    Call<ResponseBody> permitInfoManagerPage();

    /**
     * The answer is a bare Boolean with no status envelope, unlike the enveloped Boolean of the
     * update calls.
     */
    @GET("api/handleLogout")
    Call<Boolean> handleLogout();

    /**
     * Takes the same LoginRequestModel as the verify calls, but the answer is only a Boolean.
     */
    @POST("api/sendDriverOtp")
    Call<Boolean> sendDriverOtp(@Body LoginRequestModel input);

    @POST("api/sendManagerOtp")
    Call<Boolean> sendManagerOtp(@Body LoginRequestModel input);

    /**
     * CitiesService sends this call when the session is authenticated and the PreLogin twin below
     * otherwise; both take the same input.
     */
    @POST("api/getCityModels")
    Call<BaseServiceOutput<CityOutput>> getCityModels(@Body CityInputModel input);

    @POST("api/getCityModelsPreLogin")
    Call<BaseServiceOutput<CityOutput>> getCityModelsPreLogin(@Body CityInputModel input);

    /**
     * BrandsService chooses between this call and its PreLogin twin in the same way as
     * CitiesService.
     */
    @POST("api/getBrandModels")
    Call<BaseServiceOutput<BrandModelOutput>> getBrandModels(@Body BrandModelInput input);

    @POST("api/getBrandModelsPreLogin")
    Call<BaseServiceOutput<BrandModelOutput>> getBrandModelsPreLogin(@Body BrandModelInput input);

    /**
     * The repair and care lists share ContractedServiceInput and ContractServiceOutput, and each
     * has a PreLogin twin with an identical signature.
     */
    @POST("api/getCarRepairs")
    Call<BaseServiceOutput<ContractServiceOutput>> getCarRepairs(@Body ContractedServiceInput input);

    @POST("api/getCarRepairsPreLogin")
    Call<BaseServiceOutput<ContractServiceOutput>> getCarRepairsPreLogin(@Body ContractedServiceInput input);

    @POST("api/getCarCares")
    Call<BaseServiceOutput<ContractServiceOutput>> getCarCares(@Body ContractedServiceInput input);

    @POST("api/getCarCaresPreLogin")
    Call<BaseServiceOutput<ContractServiceOutput>> getCarCaresPreLogin(@Body ContractedServiceInput input);

    /**
     * For list payloads the envelope's response is itself a List, for example
     * BaseServiceOutput<List<NotificationModel>>.
     */
    @GET("api/listNotifications")
    Call<BaseServiceOutput<List<NotificationModel>>> listNotifications();

    /**
     * The update calls answer with an enveloped Boolean, so their status code can be checked.
     */
    @POST("api/updateNotificationStatus")
    Call<BaseServiceOutput<Boolean>> updateNotificationStatus(@Body NotificationCenterUpdateInput input);

    @GET("api/listNotificationSettings")
    Call<BaseServiceOutput<List<NotificationSettingModel>>> listNotificationSettings();

    @POST("api/updateNotificationSetting")
    Call<BaseServiceOutput<Boolean>> updateNotificationSetting(@Body NotificationSettingUpdateInput input);

    /**
     * Both token calls take the same NotificationTokenInput; the caller decides which of the two
     * to send.
     */
    @POST("api/sendTokenBeforeLogin")
    Call<BaseServiceOutput<Boolean>> sendTokenBeforeLogin(@Body NotificationTokenInput input);

    @POST("api/sendTokenAfterLogin")
    Call<BaseServiceOutput<Boolean>> sendTokenAfterLogin(@Body NotificationTokenInput input);

    /**
     * Sends a ReviewAndAdvicesRequestModel and gets its result back in the usual status envelope.
     */
    @POST("api/createReviewAndAdvicesFor")
    Call<BaseServiceOutput<ReviewAndAdvicesResponseModel>> createReviewAndAdvicesFor(@Body ReviewAndAdvicesRequestModel input);

    /**
     * checkKm and updateKm take the same KmRequestModel but return different response types.
     */
    @POST("api/checkKm")
    Call<BaseServiceOutput<KmCheckResponseModel>> checkKm(@Body KmRequestModel input);

    @POST("api/updateKm")
    Call<BaseServiceOutput<KmUpdateResponseModel>> updateKm(@Body KmRequestModel input);
}
