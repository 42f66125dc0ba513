package com.gt.service.utility;

import android.content.Context;

import com.gt.service.intrface.ApiRestInterface;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Retrofit api calling utility class and generate instance of
 * Retrofit and implement its HTTP methods.
 */
public final class RetrofitApiUtils
{

    /**
     * default private constructor
     */
    private RetrofitApiUtils()
    {
        // default private constructor
    }

    /**
     * @param context fragment or activity context
     * @param baseUrl base url
     * @return api service interface
     * @throws CertificateException     certificate exception
     * @throws NoSuchAlgorithmException NoSuchAlgorithm exception
     * @throws KeyManagementException   key Management exception
     */
    public static ApiRestInterface getAPIService(Context context, String baseUrl)
            throws CertificateException, NoSuchAlgorithmException, KeyManagementException
    {
        // Builds a new service proxy on every call, but the underlying Retrofit instance is
        // shared.
        return RetrofitClient.getClient(context, baseUrl).create(ApiRestInterface.class);
    }
}
