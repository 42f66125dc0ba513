/*
 * Carries the values sent with a notification-token service call: the token, the device and app
 * details, authLevel, businessNum, applicationId, deviceStatus, a flag for updating the login
 * date, and encryptionKey. It extends BaseServiceInput, so it also holds whatever that base class
 * adds. Every field is reached only through a plain getter and setter, with no checks and no
 * derived values. A field that is never set keeps the Java default: 0 for the int and long, false
 * for the boolean and null for each String.
 */
package com.gt.service.servicemodel;

public class NotificationTokenInput extends BaseServiceInput {
    private String token;
    private String deviceOsType;
    private String appVersion;
    private String deviceVersion;
    /**
     * Plain int with no range check, so an unset level reads as 0.
     */
    private int authLevel;
    private String businessNum;
    private long applicationId;
    private String deviceModel;
    private String deviceStatus;
    /**
     * The getter uses the is prefix because this field is a boolean.
     */
    private boolean updateLoginDate;
    private String encryptionKey;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceOsType() {
        return deviceOsType;
    }

    public void setDeviceOsType(String deviceOsType) {
        this.deviceOsType = deviceOsType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public int getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
    }

    public String getBusinessNum() {
        return businessNum;
    }

    public void setBusinessNum(String businessNum) {
        this.businessNum = businessNum;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public boolean isUpdateLoginDate() {
        return updateLoginDate;
    }

    public void setUpdateLoginDate(boolean updateLoginDate) {
        this.updateLoginDate = updateLoginDate;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }
}
