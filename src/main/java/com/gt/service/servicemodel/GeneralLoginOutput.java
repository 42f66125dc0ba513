/*
 * Wraps the Boolean those endpoints answer; because it is boxed, it can also hold null.
 */
package com.gt.service.servicemodel;

/**
 * Result of the logout and send-OTP calls, whose endpoints answer a bare Boolean.
 */
public class GeneralLoginOutput {

    private Boolean success;

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
