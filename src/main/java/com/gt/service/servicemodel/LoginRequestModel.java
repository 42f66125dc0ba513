/*
 * A write-only request body with setters and no getters; no setter checks or converts its value,
 * so each string goes into the body exactly as passed, null included.
 */
package com.gt.service.servicemodel;

/**
 * Body of the login, OTP and send-OTP calls; the login form fills only the fields its step needs
 * and the rest stay null. The manager password and the OTP arrive already RSA-encrypted.
 */
public class LoginRequestModel {

    /**
     * A primitive, so it is false unless setManager(true) is called; unlike the strings, it can
     * never be left unset as null.
     */
    private boolean manager;
    private String identityNumber;
    private String managerPassword;
    private String countryCode;
    private String cellPhone;
    /**
     * Held as a String, so the already encrypted form is stored unchanged.
     */
    private String otp;
    private String plate;
    private String captchaId;
    private String captchaAnswer;

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public void setManagerPassword(String managerPassword) {
        this.managerPassword = managerPassword;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setCaptchaAnswer(String captchaAnswer) {
        this.captchaAnswer = captchaAnswer;
    }
}
