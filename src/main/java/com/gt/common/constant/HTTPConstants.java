/*
 * Holds HTTP header and cookie names, content-type and encoding values, method codes, status codes
 * and a request timeout as shared constants.
 */
package com.gt.common.constant;

public final class HTTPConstants {


    public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HTTP_HEADER_CONTENT_LEN = "Content-Length";
    public static final String HTTP_HEADER_DEVICE_ID = "deviceID";
    public static final String HTTP_HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String HTTP_ACCEPT_ENCODING_GZIP = "gzip";
    public static final String HTTP_HEADER_USER_AGENT = "User-Agent";
    public static final String HTTP_HEADER_CSRF_TOKEN = "XSRF-TOKEN";
    public static final String HTTP_HEADER_XCSRF_TOKEN = "X-XSRF-TOKEN";

    /**
     * Same text as COOKIE_NAME_JSESSIONID but a separate literal; editing one does not change the
     * other.
     */
    public static final String HTTP_HEADER_JSESSIONID = "JSESSIONID";

    public static final String HTTP_HEADER_CHALLENGE = "loginChallenge";


    public static final String HTTP_CONTENT_TYPE_JSON = "application/json; charset=utf-8";


    public static final String AJAX_REQUEST_HEADER_KEY = "X-Requested-With";
    public static final String COOKIE_EXPIRE_PERIOD_SESSION = "Session";

    public static final String COOKIE_NAME_JSESSIONID = "JSESSIONID";


    public static final String COOKIE_STORAGE_SECURE_IND = "Secure";
    public static final String COOKIE_SET_COOKIE = "Set-Cookie";
    public static final String COOKIE = "Cookie";
    // HTTP type(method)
    public static final int HTTP_METHOD_GET = 0;
    /**
     * Method codes are plain ints, 0 for GET and 1 for POST, not HTTP method strings.
     */
    public static final int HTTP_METHOD_POST = 1;
    //HTTP response code
    public static final int STATUS_SECURITY_LOGOUT = 403;
    // Security error code for logout on a concurrent session
    public static final int STATUS_SECURITY_LOGOUT_CONCURRENT_SESSION = 327;
    /**
     * 327 above is not a registered HTTP status, so its meaning comes only from the server sending
     * it; 403, 200 and 500 are standard codes.
     */
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_INTERNAL_ERROR = 500;
    /**
     * Paired with AJAX_REQUEST_HEADER_KEY above, giving the header X-Requested-With:
     * XMLHttpRequest.
     */
    public static final String AJAX_REQUEST_HEADER_VALUE = "XMLHttpRequest";
    // Timeout duration for http requests
    public static final int TIMEOUT_HTTP_REQ = 30;

    // No instance is allowed
    private HTTPConstants() {
    }
}
