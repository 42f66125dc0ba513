/*
 * Checked exception with two constructors: the message-only one leaves getCause null, while the
 * cause-only one takes its message from the cause's toString.
 */
package com.gt.common.exception;

/**
 * Single error type handed to ServiceCompletionHandler.onError; it wraps either a message or the
 * failure that caused it, so the root cause stays reachable.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
