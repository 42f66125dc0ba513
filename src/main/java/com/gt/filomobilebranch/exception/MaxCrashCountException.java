/*
 * Unchecked exception that carries only a message.
 */
package com.gt.filomobilebranch.exception;

public class MaxCrashCountException extends RuntimeException {

    public MaxCrashCountException(String message) {
        super(message);
    }
}
