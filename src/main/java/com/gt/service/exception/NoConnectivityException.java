/*
 * IOException that triggers the connection alert from inside its constructor, so the alert appears
 * when the instance is built, not when it is caught; a null callback fails there.
 */
package com.gt.service.exception;

import com.gt.service.utility.ActivityControlCallBack;

import java.io.IOException;

/**
 * Thrown before a request is sent when the device has no connection. The activity is told at
 * once through giveConnectionAlert, which posts its dialog to the UI thread.
 */
public class NoConnectivityException extends IOException {

    public NoConnectivityException(ActivityControlCallBack activityControlCallBack) {
        super("No connectivity");
        activityControlCallBack.giveConnectionAlert();
    }
}
