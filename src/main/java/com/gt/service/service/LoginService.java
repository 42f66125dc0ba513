/*
 * Runs the login-related requests: driver and manager credential and OTP checks, permit-info
 * submissions and pages, OTP sending, and logout. Each public method builds the Retrofit client
 * into a shared static field and picks an endpoint by matching the int service code against
 * LoginUtils constants. It then enqueues the call with one of three callback builders, chosen by
 * the reply type. Login and permit replies are wrapped as they arrive, the permit page is read as
 * text, and Boolean replies become a GeneralLoginOutput, with false treated as an error.
 */
package com.gt.service.service;

import android.content.Context;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.LoginUtils;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.GeneralLoginOutput;
import com.gt.service.servicemodel.InfoPermitRequestModel;
import com.gt.service.servicemodel.LoginRequestModel;
import com.gt.service.servicemodel.LoginResponseModel;
import com.gt.service.utility.RetrofitApiUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LoginService {

    /**
     * Written by every public method; no callback reads it.
     */
    private static ApiRestInterface apiRestInterface;
    /**
     * Text written to the info log whenever a reply arrives, whatever its status.
     */
    private static final String SUCCES_STR= "Succes";

    private LoginService() {

    }

    public static void doLoginOperation(Context applicationContext, final ServiceCompletionHandler<LoginResponseModel> serviceCompletionHandler,LoginRequestModel loginRequestModel, int service) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            // A code that matches no case falls to the empty default, so nothing is enqueued and
            // the handler is never called.
            switch (service) {
                case LoginUtils.VERIFY_DRIVER:
                    Call<LoginResponseModel> callDriverLogin = apiRestInterface.verifyDriver(loginRequestModel);
                    callDriverLogin.enqueue(getCallBack(serviceCompletionHandler));
                    break;
                // The OTP checks use their own endpoints but the same request model and callback
                // as the credential checks.
                case LoginUtils.VERIFY_DRIVER_OTP:
                    Call<LoginResponseModel> callDriverLoginOTP = apiRestInterface.verifyDriverOtp(loginRequestModel);
                    callDriverLoginOTP.enqueue(getCallBack(serviceCompletionHandler));
                    break;
                case LoginUtils.VERIFY_MANAGER:
                    Call<LoginResponseModel> callManagerLogin = apiRestInterface.verifyManager(loginRequestModel);
                    callManagerLogin.enqueue(getCallBack(serviceCompletionHandler));
                    break;
                case LoginUtils.VERIFY_MANAGER_OTP:
                    Call<LoginResponseModel> callManagerLoginOTP = apiRestInterface.verifyManagerOtp(loginRequestModel);
                    callManagerLoginOTP.enqueue(getCallBack(serviceCompletionHandler));
                    break;
                default:
            }

        }
        catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * Only the DRI_PERMIT_INFO and MGR_PERMIT_INFO codes send a request, and the reply goes
     * through the same callback as the login checks. Any other code sends nothing and never calls
     * the handler.
     */
    public static void doInfoPermitOperation(Context applicationContext, final ServiceCompletionHandler<LoginResponseModel> serviceCompletionHandler,InfoPermitRequestModel loginRequestModel, int service) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            switch (service) {
                case LoginUtils.DRI_PERMIT_INFO:
                    Call<LoginResponseModel> callManagerLogin = apiRestInterface.permitInfoDriver(loginRequestModel);
                    callManagerLogin.enqueue(getCallBack(serviceCompletionHandler));
                    break;
                case LoginUtils.MGR_PERMIT_INFO:
                    Call<LoginResponseModel> callManagerLoginOTP = apiRestInterface.permitInfoManager(loginRequestModel);
                    callManagerLoginOTP.enqueue(getCallBack(serviceCompletionHandler));
                    break;
                default:
            }
        }
        catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }
    /**
     * Fetches the permit page as raw text with no request body. Each of the two codes maps to its
     * own role's page, and any other code does nothing.
     */
    public static void getInfoPermitPage(Context applicationContext, final ServiceCompletionHandler<String> serviceCompletionHandler, int service) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            switch (service) {
                case LoginUtils.MGR_PERMIT_INFO:
                    Call<ResponseBody> callManagerLoginOTP = apiRestInterface.permitInfoManagerPage();
                    callManagerLoginOTP.enqueue(getCallBackForPermitInfoPage(serviceCompletionHandler));
                    break;
                case LoginUtils.DRI_PERMIT_INFO:
                    Call<ResponseBody> callDriverLoginOTP = apiRestInterface.permitInfoDriverPage();
                    callDriverLoginOTP.enqueue(getCallBackForPermitInfoPage(serviceCompletionHandler));
                    break;
                default:
            }
        }
        catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * Produces a BaseServiceOutput holding the whole body text as its response.
     */
    private static Callback<ResponseBody> getCallBackForPermitInfoPage(final ServiceCompletionHandler<String> serviceCompletionHandler) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                GFYLogger.info("CallResult", SUCCES_STR);
                try {
                    BaseServiceOutput<String> output = new BaseServiceOutput<>();
                    // string() reads the entire body into memory. A null body from a non-2xx reply
                    // throws NullPointerException here, which the catch turns into onError.
                    output.setResponse(response.body().string());
                    serviceCompletionHandler.onSuccess(output);
                } catch (Exception e) {
                    GFYLogger.error("Exception", e.getMessage());
                    ServiceException ex = new ServiceException(e);
                    serviceCompletionHandler.onError(ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                GFYLogger.error("CallResult", t.getMessage());
                // Only the message is kept in the ServiceException, not the Throwable.
                serviceCompletionHandler.onError(new ServiceException(t.getMessage()));
            }
        };
    }
    /**
     * These endpoints return the model directly rather than inside the wrapper, so it is wrapped
     * here to fit the handler's signature.
     */
    private static Callback<LoginResponseModel> getCallBack(final ServiceCompletionHandler<LoginResponseModel> serviceCompletionHandler) {
        return new Callback<LoginResponseModel>() {
            @Override
            public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                GFYLogger.info("CallResult", SUCCES_STR);
                try {
                    BaseServiceOutput<LoginResponseModel> result = new BaseServiceOutput<>();
                    // The body is passed on even when null, so a non-2xx reply still reaches
                    // onSuccess, carrying a null response.
                    result.setResponse(response.body());
                    serviceCompletionHandler.onSuccess(result);
                } catch (Exception e) {
                    GFYLogger.error("Exception", e.getMessage());
                    ServiceException ex = new ServiceException(e);
                    serviceCompletionHandler.onError(ex);
                }
            }

            @Override
            public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                GFYLogger.error("CallResult", t.getMessage());
                serviceCompletionHandler.onError(new ServiceException(t.getMessage()));
            }
        };
    }

    /**
     * Logout sends no request body and reuses the Boolean callback, so a false reply is reported
     * as an error.
     */
    public static void logout(Context applicationContext, final ServiceCompletionHandler<GeneralLoginOutput> serviceCompletionHandler) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            Call<Boolean> callLogout = apiRestInterface.handleLogout();
            callLogout.enqueue(getCallBackForGeneral(serviceCompletionHandler));
        } catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * Only the two OTP codes send anything. VERIFY_DRIVER, VERIFY_MANAGER and any other code fall
     * to the default and leave the handler uncalled.
     */
    public static void sendOtp(Context applicationContext, final ServiceCompletionHandler<GeneralLoginOutput> serviceCompletionHandler, LoginRequestModel loginRequestModel, int service) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(applicationContext, applicationContext.getResources().getString(R.string.baseUrl));
            switch (service) {
                case LoginUtils.VERIFY_DRIVER_OTP:
                    Call<Boolean> callDriverLogin = apiRestInterface.sendDriverOtp(loginRequestModel);
                    callDriverLogin.enqueue(getCallBackForGeneral(serviceCompletionHandler));
                    break;
                case LoginUtils.VERIFY_MANAGER_OTP:
                    Call<Boolean> callManagerLogin = apiRestInterface.sendManagerOtp(loginRequestModel);
                    callManagerLogin.enqueue(getCallBackForGeneral(serviceCompletionHandler));
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }

    /**
     * Turns a bare Boolean reply into a GeneralLoginOutput and routes it by value.
     */
    private static Callback<Boolean> getCallBackForGeneral(final ServiceCompletionHandler<GeneralLoginOutput> serviceCompletionHandler) {
        return new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                GFYLogger.info("CallResult", SUCCES_STR);
                try {
                    // Null when the reply is not 2xx or the body is empty.
                    Boolean result = response.body();
                    BaseServiceOutput<GeneralLoginOutput> output = new BaseServiceOutput<>();
                    GeneralLoginOutput loginOutput = new GeneralLoginOutput();
                    // The flag is copied into the output before the check, so the error paths
                    // still carry no output, since only onSuccess receives it.
                    loginOutput.setSuccess(result);
                    output.setResponse(loginOutput);
                    // Unboxing a null result throws NullPointerException, which the catch reports
                    // through onError. A false reply ends in onError with "return not success",
                    // and only true reaches onSuccess.
                    if (result) {
                        serviceCompletionHandler.onSuccess(output);
                    } else {
                        GFYLogger.error("Login", "return not success");
                        ServiceException ex = new ServiceException("return not success");
                        serviceCompletionHandler.onError(ex);
                    }
                }
                catch (Exception e){
                    GFYLogger.error("Exception", e.getMessage());
                    ServiceException ex = new ServiceException(e);
                    serviceCompletionHandler.onError(ex);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                GFYLogger.error("CallResult", t.getMessage());
                // As in the other callbacks here, the failure is reduced to its message.
                serviceCompletionHandler.onError(new ServiceException(t.getMessage()));
            }
        };
    }
}
