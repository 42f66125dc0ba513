/*
 * IOException that calls serverErrorAlert during construction, so building one already shows the
 * alert; it carries a fixed message and no cause, and its callback must be non-null.
 */
package com.gt.service.exception;

import com.gt.service.utility.ActivityControlCallBack;

import java.io.IOException;

/**
 * Thrown when the server answers 5xx or the request fails on the way. The activity is told at
 * once through serverErrorAlert, which posts its dialog to the UI thread.
 */
public class ServerErrorException extends IOException {

    public ServerErrorException(ActivityControlCallBack activityControlCallBack) {
        super("Server error");
        activityControlCallBack.serverErrorAlert();
    }
}
