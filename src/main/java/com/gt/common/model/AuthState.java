/*
 * Authentication flow states in two families, DRI_ and MGR_; only the MGR_ family has MGR_FORGOT_
 * states.
 */
package com.gt.common.model;

public enum AuthState {
    DRI_LOGIN,
    DRI_LOGIN_CAPTCHA,
    DRI_OTP,
    DRI_INFO_PERMIT,
    DRI_LOGGED_IN,
    MGR_LOGIN,
    MGR_LOGIN_CAPTCHA,
    MGR_OTP,
    MGR_INFO_PERMIT,
    MGR_LOGGED_IN,
    MGR_FORGOT,
    MGR_FORGOT_CAPTCHA,
    MGR_FORGOT_OTP,
    MGR_FORGOT_SECRET_Q,
    MGR_FORGOT_PRE_SECRET_Q,
    MGR_FORGOT_SELECT_SECRET_Q,
    MGR_FORGOT_NEW_PASS,
    MGR_FORGOT_NEW_PASS_SUCCESS
}
