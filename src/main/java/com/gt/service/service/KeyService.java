/*
 * Downloads two raw keys one after the other, a service channel public key and then a nonce key.
 * Each key is stored both in the AppContext singleton and in AppPref storage. Each key's bytes are
 * re-encoded as Base64 before storing, and the preference value is that Base64 text. The nonce
 * request is sent only from inside the first call's onResponse, so the two requests never overlap.
 * The handler's onSuccess fires once, after the second reply.
 */
package com.gt.service.service;

import android.content.Context;
import android.util.Base64;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.AppPref;
import com.gt.common.utility.GFYLogger;
import com.gt.service.R;
import com.gt.service.intrface.ApiRestInterface;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.SessionOutput;
import com.gt.service.utility.RetrofitApiUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class KeyService {

    private static final String TAG = KeyService.class.getSimpleName();
    /**
     * Reassigned on each getKeys call and read again inside the first callback to send the nonce
     * request.
     */
    private static ApiRestInterface apiRestInterface;

    private KeyService() {

    }

    /**
     * The context is held by both callbacks to write AppPref values, so it must stay usable until
     * both requests finish.
     */
    public static void getKeys(final Context context, final ServiceCompletionHandler<SessionOutput> serviceCompletionHandler) {
        try {
            apiRestInterface = RetrofitApiUtils.getAPIService(context, context.getResources().getString(R.string.baseUrl));
            Call<ResponseBody> call = apiRestInterface.getKey();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // An empty body is turned into an IOException so that it goes through the
                        // same log-only catch as a failed read.
                        if (response.body() == null) {
                            throw new IOException("Empty key response: " + response.code());
                        }
                        byte[] result = response.body().bytes();
                        // NO_WRAP keeps the Base64 output on one line, so the string saved to
                        // preferences has no embedded line breaks.
                        byte[] reEncoded = Base64.encode(result, Base64.NO_WRAP);
                        AppContext.getInstance().setServiceChannelPublicKey(reEncoded);
                        AppPref.getInstance().setServiceKey(context, new String(reEncoded, StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // A read failure is only logged. The previously stored key stays in place,
                        // and the chain still goes on to the nonce request.
                        GFYLogger.error(TAG, e.getMessage(), e);
                    }

                    // Sent after the first reply is handled, whether the public key was stored or
                    // not.
                    apiRestInterface.getNonceKey().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            GFYLogger.info("CallResult", "Success");
                            try {
                                if (response.body() == null) {
                                    throw new IOException("Empty key response: " + response.code());
                                }
                                byte[] result = response.body().bytes();
                                byte[] reEncoded = Base64.encode(result, Base64.NO_WRAP);
                                AppContext.getInstance().setNonceKey(reEncoded);
                                // Mirrors the public-key step: the same Base64 re-encoding is
                                // applied, then the result goes to AppContext and to AppPref under
                                // the nonce slot.
                                AppPref.getInstance().setNonceKey(context, new String(reEncoded, StandardCharsets.UTF_8));
                            } catch (IOException e) {
                                GFYLogger.error(TAG, e.getMessage(), e);
                            }
                            // Called even when the nonce read failed. The output carries no
                            // payload and only signals that both requests got an HTTP reply.
                            BaseServiceOutput<SessionOutput> result = new BaseServiceOutput<>();
                            serviceCompletionHandler.onSuccess(result);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            GFYLogger.error("CallResult", t.getMessage());
                            serviceCompletionHandler.onError(new ServiceException(t));
                        }
                    });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    GFYLogger.error("CallResult", t.getMessage());
                    // If the first request fails, the nonce request is never sent, and this is the
                    // only handler call.
                    serviceCompletionHandler.onError(new ServiceException(t));
                }
            });
        } catch (Exception e) {
            GFYLogger.error("CallResult", e.getMessage());
            serviceCompletionHandler.onError(new ServiceException(e));
        }
    }
}
