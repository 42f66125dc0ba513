/*
 * Carries the device values for an app-init request on top of the base service input: a channel
 * key, the OS type, app, OS and CMS version strings, and a nested device data model. The class
 * only holds these values. Its getters and setters do no checks or conversion, and each field
 * stays null until it is set.
 */
package com.gt.service.servicemodel;

public class AppInitInput extends BaseServiceInput {

    private String deviceChannelKey;
    private String deviceOSType;
    private String deviceAppVersion;
    private String deviceOSVersion;
    private String deviceCMSVersion;
    /**
     * The setter stores the reference it is given, so later changes to that DeviceDataModel also
     * show up in this input.
     */
    private DeviceDataModel deviceDataModel;

    public String getDeviceChannelKey() {
        return deviceChannelKey;
    }

    public void setDeviceChannelKey(String deviceChannelKey) {
        this.deviceChannelKey = deviceChannelKey;
    }

    public String getDeviceOSType() {
        return deviceOSType;
    }

    public void setDeviceOSType(String deviceOSType) {
        this.deviceOSType = deviceOSType;
    }

    public String getDeviceAppVersion() {
        return deviceAppVersion;
    }

    public void setDeviceAppVersion(String deviceAppVersion) {
        this.deviceAppVersion = deviceAppVersion;
    }

    public String getDeviceOSVersion() {
        return deviceOSVersion;
    }

    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    public String getDeviceCMSVersion() {
        return deviceCMSVersion;
    }

    public void setDeviceCMSVersion(String deviceCMSVersion) {
        this.deviceCMSVersion = deviceCMSVersion;
    }

    public DeviceDataModel getDeviceDataModel() {
        return deviceDataModel;
    }

    public void setDeviceDataModel(DeviceDataModel deviceDataModel) {
        this.deviceDataModel = deviceDataModel;
    }
}
