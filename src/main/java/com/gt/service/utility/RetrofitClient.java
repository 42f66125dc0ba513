/*
 * Builds and caches a Retrofit client whose OkHttp stack logs calls, adds session cookies and CSRF
 * headers to outgoing requests, and checks responses and stores the session cookies they return.
 * When the context given to getClient implements ActivityControlCallBack, the request interceptor
 * checks connectivity and shows a progress dialog, and the response interceptor dismisses it and
 * turns logout, 5xx and other non-success status codes into exceptions. Session values travel
 * through the AppContext singleton in both directions: received JSESSIONID and XSRF-TOKEN values
 * are written there, and later requests read them back into their headers.
 */
package com.gt.service.utility;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.gt.common.constant.HTTPConstants;
import com.gt.common.utility.AppPref;
import com.gt.common.utility.ConnectionControl;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.SSLUtils;
import com.gt.service.R;
import com.gt.service.exception.DefaultErrorException;
import com.gt.service.exception.LogoutException;
import com.gt.service.exception.NoConnectivityException;
import com.gt.service.exception.ServerErrorException;
import com.gt.service.servicemodel.AppContext;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit api calling utility class and generate instance of
 * Retrofit and implement its HTTP methods.
 */
public final class RetrofitClient
{
    /**
     * key emptry
     */
    public static final String KEY_EMPTY = "empty";
    /**
     * key jsessionId
     */
    public static final String KEY_JSESSION_ID = "jsessionId";
    /**
     * Created once and reused; it is rebuilt when a call passes a different context, taking that
     * call's base URL, and otherwise later arguments are ignored.
     */
    private static Retrofit retrofit = null;

    /**
     * context the current retrofit instance was built with
     */
    private static Context clientContext = null;

    /**
     * logger MEssage
     */
    private static HttpLoggingInterceptor logger =
            new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

    /**
     * private constructor
     */
    private RetrofitClient()
    {
        // default private constructor
    }

    /**
     *
     * @param context activity or fragment context
     * @param baseUrl base url
     * @return retrofit instance
     * @throws KeyManagementException key Management Exception
     * @throws NoSuchAlgorithmException no such Algorithm Exception
     * @throws CertificateException certificate Exception
     */
    public static Retrofit getClient(Context context, String baseUrl)
            throws KeyManagementException, NoSuchAlgorithmException, CertificateException {

        // Contexts are compared by identity, so a new Activity instance, even of the same class,
        // forces a new client.
        if (retrofit == null || clientContext != context)
        {

            OkHttpClient client = getClientBuilder(context).build();
            clientContext = context;
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofit;
    }

    /**
     *
     * @param context activity or fragment Context
     * @return OkHttpClient client
     * @throws CertificateException     ceritificate exception
     * @throws NoSuchAlgorithmException no such algorithm exception
     * @throws KeyManagementException   key Managemnent exception
     */
    private static OkHttpClient.Builder getClientBuilder(Context context) throws
            NoSuchAlgorithmException, KeyManagementException, CertificateException {

        OkHttpClient.Builder client = new OkHttpClient.Builder();

        // OkHttp runs application interceptors in the order added, so a request passes the logger,
        // then AddCookies, then ReceivedCookies; ReceivedCookies is innermost and its response
        // checks and exceptions reach the other two after the network call.
        client.addInterceptor(logger);
        client.addInterceptor(new AddCookiesInterceptor(context)); // VERY VERY IMPORTANT
        client.addInterceptor(new ReceivedCookiesInterceptor(context)); // VERY VERY IMPORTANT

        // [0] is the socket factory, [1] an optional trust manager
        Object[] sslData = SSLUtils.getPinnedSSLSocketFactory(context);

        // The two-argument form is used when a trust manager is supplied; otherwise only the
        // socket factory is passed.
        if (sslData[1] != null)
        {
            client.sslSocketFactory((SSLSocketFactory) sslData[0],
                    (X509TrustManager) sslData[1]);
        } else
        {
            client.sslSocketFactory((SSLSocketFactory) sslData[0]);
        }

        client.connectTimeout(35, TimeUnit.SECONDS);
        client.writeTimeout(35, TimeUnit.SECONDS);
        client.readTimeout(35, TimeUnit.SECONDS);
        return client;
    }

    /**
     * add cookie
     */
    private static class AddCookiesInterceptor implements Interceptor
    {

        /**
         * Checked on every request to decide whether the connectivity check and progress dialog
         * apply.
         */
        private Context context;

        /**
         * AddCookiesInterceptor constructor
         *
         * @param context context
         */
        public AddCookiesInterceptor(Context context)
        {
            super();
            this.context = context;
        }

        /**
         * override intercept function
         *
         * @param chain interceptor Chain
         * @return response is ccalled
         */
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            // Only contexts implementing ActivityControlCallBack get the connectivity check and
            // dialog; any other context just gets the headers.
            if (context instanceof ActivityControlCallBack)
            {
                ActivityControlCallBack actContext = (ActivityControlCallBack) context;

                // connection request check
                if (!ConnectionControl.isConnectingToInternet(context))
                {
                    // Thrown before chain.proceed, so no dialog is shown and no request is sent.
                    throw new NoConnectivityException(actContext);
                }
                Request.Builder builder = chain.request().newBuilder();

                // Headers are added only when session data exists; a stored session id or CSRF
                // token alone, without session data, is not sent.
                if (AppContext.getInstance().getSessionData() != null)
                {
                    getBuilder(builder);
                } else
                {
                    GFYLogger.info(KEY_JSESSION_ID, KEY_EMPTY);
                }

                // Shown right before proceeding; ReceivedCookiesInterceptor dismisses it after the
                // network call.
                actContext.showProggresDialog();
                return chain.proceed(builder.build());
            }

            // Same header handling as above, without the connectivity check or dialog.
            Request.Builder builder = chain.request().newBuilder();
            if (AppContext.getInstance().getSessionData() != null)
            {
                getBuilder(builder);
            } else
            {
                GFYLogger.info(KEY_JSESSION_ID, KEY_EMPTY);
            }

            return chain.proceed(builder.build());
        }
    }


    /**
     * @param builder reuquest builder
     */
    private static void getBuilder(Request.Builder builder)
    {
        // Builds one Cookie header from whichever values are set: both give "JSESSIONID=abc;
        // XSRF-TOKEN=xyz", only the token gives "XSRF-TOKEN=xyz", and neither adds no Cookie
        // header at all.
        String cookies = null;
        if (AppContext.getInstance().getjSessionID() != null)
        {
            cookies = "JSESSIONID=" + AppContext.getInstance().getjSessionID();
        } else
        {
            GFYLogger.info("jsessionId", "empty");
        }

        if (AppContext.getInstance().getCsrfToken() != null)
        {
            if (cookies == null)
            {
                cookies = "XSRF-TOKEN=" + AppContext.getInstance().getCsrfToken();
            } else
            {
                cookies += "; XSRF-TOKEN=" + AppContext.getInstance().getCsrfToken();
            }
            // The CSRF token is also sent in its own X-XSRF-TOKEN header, whether or not a session
            // id exists.
            builder.addHeader("X-XSRF-TOKEN", AppContext.getInstance().getCsrfToken());
        }

        if (cookies != null)
        {
            builder.addHeader("Cookie", cookies);
        }

        // Added whenever this method runs, whatever cookies were found.
        builder.addHeader("X-Requested-With", "XMLHttpRequest");
    }

    /**
     * set cookies
     */
    private static class ReceivedCookiesInterceptor implements Interceptor
    {
        /**
         * Checked on every response to decide whether status checks and cookie storage apply.
         */
        private Context context;

        /**
         * ReceivedCookiesInterceptor constructor
         *
         * @param context context
         */
        public ReceivedCookiesInterceptor(Context context)
        {
            super();
            this.context = context;
        }

        /**
         * override intercept function
         *
         * @param chain interceptor Chain
         * @return response is ccalled
         * @throws IOException error
         */
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Response originalResponse;

            // Without the callback interface the response is returned unchecked and no cookies are
            // stored.
            if (context instanceof ActivityControlCallBack)
            {
                ActivityControlCallBack actContext = (ActivityControlCallBack) context;
                try
                {
                    originalResponse = chain.proceed(chain.request());
                } catch (SSLHandshakeException e)
                {
                    // Handshake failures are rethrown as they are instead of being wrapped in
                    // ServerErrorException.
                    GFYLogger.error("Exception", e.getMessage());
                    throw e;
                } catch (Exception e)
                {
                    // Any other failure, including an IOException from the network, is replaced by
                    // ServerErrorException after the dialog is dismissed.
                    actContext.dismissProggresDialog();
                    GFYLogger.error("Exception", e.getMessage());
                    throw new ServerErrorException(actContext);
                }
                actContext.dismissProggresDialog();

                // Logout applies only to an authenticated session; the same status for an
                // unauthenticated user falls through to the server-error and non-success checks.
                boolean isLogout = (originalResponse.code() == HTTPConstants.STATUS_SECURITY_LOGOUT
                        || originalResponse.code() == HTTPConstants.STATUS_SECURITY_LOGOUT_CONCURRENT_SESSION)
                        && AppContext.getInstance().getSessionData() != null
                        && AppContext.getInstance().getSessionData().isAuthenticated();
                // For example 503 gives ServerErrorException, while 404 skips this and fails the
                // success check below.
                boolean isServerError = originalResponse.code() >= 500
                        && originalResponse.code() < 600;
                if (isLogout)
                {
                    throw new LogoutException(actContext);
                }

                if (isServerError)
                {
                    throw new ServerErrorException(actContext);
                }

                // Every code other than STATUS_SUCCESS fails here, so cookies are stored only from
                // successful responses.
                if (originalResponse.code() != HTTPConstants.STATUS_SUCCESS)
                {
                    throw new DefaultErrorException(actContext);
                }

                setCookieValues(originalResponse, context);
                return originalResponse;
            }
            return chain.proceed(chain.request());
        }

        /**
         *
         * @param originalResponse original response
         * @param context          activity or fragment context
         */
        private void setCookieValues(Response originalResponse, Context context)
        {

            // Only Set-Cookie headers naming JSESSIONID or XSRF-TOKEN contribute; other cookies
            // are ignored.
            if (!originalResponse.headers("Set-Cookie").isEmpty())
            {
                String cookieValue = getCookieInput(context, originalResponse.headers("Set-Cookie"));
                if (cookieValue != null)
                {
                    // On API 21 and later the cookie store is flushed before writing; older
                    // versions create the CookieSyncManager instead.
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        CookieManager.getInstance().flush();
                    } else
                    {
                        CookieSyncManager.createInstance(context);
                    }
                    // The combined value goes into the WebView cookie store under the baseUrl
                    // string resource, not the request's URL.
                    CookieManager.getInstance().setCookie(context.getResources().getString(R.string.baseUrl),
                            cookieValue);
                }
            }
        }

        /**
         *
         * @param context    activity or fragment context
         * @param cookieList list of cookies
         * @return cookie
         */
        private String getCookieInput(Context context, List<String> cookieList)
        {
            String cookieValue = null;
            boolean isJsessionId = false;
            boolean isCsrfToken = false;
            // Headers are scanned in order until both names have been seen; a repeat before that
            // is appended too, so two JSESSIONID headers before any XSRF-TOKEN give "JSESSIONID=a;
            // JSESSIONID=b".
            for (String header : cookieList)
            {
                // JSESSIONID is tested first, so a header containing both names counts as a
                // session cookie.
                if (header.contains("JSESSIONID"))
                {
                    isJsessionId = true;

                    cookieValue = getJSessionId(context, cookieValue, header);
                } else if (header.contains("XSRF-TOKEN"))
                {
                    isCsrfToken = true;
                    cookieValue = getCsrfToken(cookieValue, header);
                }

                if (isJsessionId == true && isCsrfToken == true)
                {
                    break;
                }
            }
            return cookieValue;
        }

        /**
         *
         * @param cookieValue input cookie value
         * @param header      header cookies
         * @return cookieValue
         */
        private String getCsrfToken(String cookieValue, String header)
        {
            // Takes the text between the first '=' and the next ';', so "XSRF-TOKEN=t1; Path=/"
            // gives "t1"; a header with no '=' throws ArrayIndexOutOfBoundsException.
            String csrfToken = header.split("=")[1].split(";")[0];
            AppContext.getInstance().setCsrfToken(csrfToken);

            if (cookieValue == null)
            {
                cookieValue = "XSRF-TOKEN=" + csrfToken;
            } else
            {
                cookieValue += "; XSRF-TOKEN=" + csrfToken;
            }
            return cookieValue;
        }

        /**
         *
         * @param context     activity or fragment context
         * @param cookieValue input cookie value
         * @param header      header cookies
         * @return cookieValue
         */
        private String getJSessionId(final Context context, String cookieValue, String header)
        {
            String sessionId = header.split("=")[1].split(";")[0];

            // The refresh time, in epoch milliseconds, is saved only when the received id differs
            // from the stored one, so a repeated id does not reset it.
            if (!sessionId.equals(AppContext.getInstance().getjSessionID()))
            {
                Calendar calendar = Calendar.getInstance();
                AppPref.getInstance().setSessionRefreshTime(context.getApplicationContext(),
                        calendar.getTime().getTime());
            }
            AppContext.getInstance().setjSessionID(sessionId);

            if (cookieValue == null)
            {
                cookieValue = "JSESSIONID=" + sessionId;
            } else
            {
                cookieValue += "; JSESSIONID=" + sessionId;

            }
            // Logs only that a session id arrived, not its value.
            GFYLogger.info("cookieValue", "JSESSIONID received");
            return cookieValue;
        }
    }
}
