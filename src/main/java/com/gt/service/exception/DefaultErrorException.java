/*
 * An IOException whose constructor calls the activity callback itself, so merely creating it
 * raises the alert even if it is never thrown; the callback must not be null.
 */
package com.gt.service.exception;

import com.gt.service.utility.ActivityControlCallBack;

import java.io.IOException;

/**
 * Thrown for any answer other than 200 that is neither a logout nor a server error. The
 * activity is told at once through defaultErrorAlert, which posts its dialog to the UI thread.
 */
public class DefaultErrorException extends IOException {

    public DefaultErrorException(ActivityControlCallBack activityControlCallBack) {
        super("Unexpected response");
        activityControlCallBack.defaultErrorAlert();
    }
}
