/*
 * Creating this IOException starts the logout through the callback before any throw happens, so
 * each instance causes one logout request; the callback must be non-null.
 */
package com.gt.service.exception;

import com.gt.service.utility.ActivityControlCallBack;

import java.io.IOException;

/**
 * Thrown when the server ends an authenticated session (403 or 327). The activity is told at
 * once through doLogout, which runs the logout on the UI thread.
 */
public class LogoutException extends IOException {

    public LogoutException(ActivityControlCallBack activityControlCallBack) {
        super("Session ended");
        activityControlCallBack.doLogout();
    }
}
