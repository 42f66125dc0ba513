/*
 * Holds the signed-in user's details and lets them pass between Android components as a
 * Parcelable, with its five strings written and read back in one fixed order. Only the full name
 * and the e-mail have setters; the company, country code and phone keep the values the response
 * gave them.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile of the signed-in user as the login response carries it; the name and e-mail can later
 * be changed by the web page.
 */
public class UserProfile implements Parcelable {

    private String fullName;
    private String companyName;
    private String countryCode;
    private String phoneNumber;
    private String userEmailAddress;

    /**
     * Leaves every field null until it is filled.
     */
    public UserProfile() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected UserProfile(Parcel in) {
        fullName = in.readString();
        companyName = in.readString();
        countryCode = in.readString();
        phoneNumber = in.readString();
        userEmailAddress = in.readString();
    }

    /**
     * Android finds this field by name when unparcelling a profile.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing in a different order than the Parcel constructor reads would shift the values on the
     * other side, for example putting the phone number into countryCode.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullName);
        dest.writeString(companyName);
        dest.writeString(countryCode);
        dest.writeString(phoneNumber);
        dest.writeString(userEmailAddress);
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
    }
}
