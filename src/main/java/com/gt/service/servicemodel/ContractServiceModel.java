/*
 * Carries one contracted service point from a search result to its detail page. writeToParcel and
 * the Parcel constructor must keep the same order, three strings then two doubles, or the
 * coordinates would be read from the wrong bytes.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contracted repair or care point; parcelled so its detail page survives recreation. A latitude
 * or longitude of 0 means the location is unknown.
 */
public class ContractServiceModel implements Parcelable {

    private String title;
    private String address;
    private String phone;
    private double geoLat;
    private double geoLon;

    /**
     * Leaves the strings null and both coordinates 0, which under the class rule reads as an
     * unknown location.
     */
    public ContractServiceModel() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected ContractServiceModel(Parcel in) {
        title = in.readString();
        address = in.readString();
        phone = in.readString();
        geoLat = in.readDouble();
        geoLon = in.readDouble();
    }

    /**
     * Android finds this field by name to recreate the point when it is unparcelled; newArray
     * serves typed arrays.
     */
    public static final Creator<ContractServiceModel> CREATOR = new Creator<ContractServiceModel>() {
        @Override
        public ContractServiceModel createFromParcel(Parcel in) {
            return new ContractServiceModel(in);
        }

        @Override
        public ContractServiceModel[] newArray(int size) {
            return new ContractServiceModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeDouble(geoLat);
        dest.writeDouble(geoLon);
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public double getGeoLat() {
        return geoLat;
    }

    public double getGeoLon() {
        return geoLon;
    }
}
