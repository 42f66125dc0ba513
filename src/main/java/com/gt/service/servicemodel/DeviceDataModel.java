/*
 * Gathers a snapshot of device facts as strings: a root flag, IP address, language and locale,
 * device identifier, phone model and a verify-apps indicator. The static getDeviceDataModel builds
 * and fills a fresh instance on each call by querying AppContext, DeviceInfoUtil, LanguageManager
 * and AndroidSystemUtils. Callers can change any value afterwards through the setters.
 */
package com.gt.service.servicemodel;

import android.content.Context;

import com.gt.common.utility.DeviceInfoUtil;
import com.gt.service.utility.AndroidSystemUtils;
import com.gt.service.utility.LanguageManager;

public class DeviceDataModel {

    private String isRootedOrJailbroken;

    private String ipAddress;

    private String languageAndLocale;

    private String uniqueDeviceIdentifier;

    private String phoneModel;
    
    private String verifyAplCheckedInd;

    /**
     * Each call reads the current values again, so two calls can return different data if the
     * device state or the selected language changes in between.
     */
    public static DeviceDataModel getDeviceDataModel(Context context){
        DeviceDataModel deviceDataModel = new DeviceDataModel();
        // The root state is stored as the letter "E" when AppContext reports a rooted device and
        // as "H" otherwise.
        if(AppContext.getInstance().isDeviceRooted()){
            deviceDataModel.setIsRootedOrJailbroken("E");
        }else{
            deviceDataModel.setIsRootedOrJailbroken("H");
        }

        deviceDataModel.setUniqueDeviceIdentifier(DeviceInfoUtil.getUniqueIdentifier(context));
        deviceDataModel.setIpAddress(DeviceInfoUtil.getIPAddress(true));
        // Joins the name of the locale selected in LanguageManager and the device locale with a
        // hyphen, giving a value of the form selected-device.
        deviceDataModel.setLanguageAndLocale(LanguageManager.getInstance().getSelectedLocale().getName()
                + "-" + DeviceInfoUtil.getDeviceLocale(context));
        deviceDataModel.setPhoneModel(DeviceInfoUtil.getPhoneModel());
        // String.valueOf turns the check result into its text form, for example "true" or "false"
        // for a boolean.
        deviceDataModel.setVerifyAplCheckedInd(String.valueOf(AndroidSystemUtils.isVerifyAppsChecked(context)));
        return deviceDataModel;
    }

    public String getIsRootedOrJailbroken() {
        return isRootedOrJailbroken;
    }

    public void setIsRootedOrJailbroken(String isRootedOrJailbroken) {
        this.isRootedOrJailbroken = isRootedOrJailbroken;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLanguageAndLocale() {
        return languageAndLocale;
    }

    public void setLanguageAndLocale(String languageAndLocale) {
        this.languageAndLocale = languageAndLocale;
    }

    public String getUniqueDeviceIdentifier() {
        return uniqueDeviceIdentifier;
    }

    public void setUniqueDeviceIdentifier(String uniqueDeviceIdentifier) {
        this.uniqueDeviceIdentifier = uniqueDeviceIdentifier;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

	public String getVerifyAplCheckedInd() {
		return verifyAplCheckedInd;
	}

	public void setVerifyAplCheckedInd(String verifyAplCheckedInd) {
		this.verifyAplCheckedInd = verifyAplCheckedInd;
	}
}
