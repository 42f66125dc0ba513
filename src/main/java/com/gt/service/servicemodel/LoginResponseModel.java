/*
 * A read-only login answer; both fields are null until it is filled, so a caller must check the
 * profile for null before reading from it.
 */
package com.gt.service.servicemodel;

import com.gt.common.model.AuthState;

/**
 * Answer of the login, OTP and info-permit calls, sent without the service envelope; the auth
 * state decides the next screen, the profile is set once the user is known.
 */
public class LoginResponseModel {

    private AuthState authState;
    private UserProfile userProfile;

    public LoginResponseModel() {
    }

    public AuthState getAuthState() {
        return authState;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }
}
