/*
 * Holds a city as a display name and an integer id, mapped from the JSON keys "title" and "id",
 * and moves them through a Parcel as one string followed by one int.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CityModel implements Parcelable {

    @SerializedName("title")
    private String cityName;

    @SerializedName("id")
    private int cityPlate;

    public CityModel() {
    }

    public CityModel(String cityName, int cityPlate) {
        this.cityName = cityName;
        this.cityPlate = cityPlate;
    }

    public static final Creator<CityModel> CREATOR = new Creator<CityModel>() {
        @Override
        public CityModel createFromParcel(Parcel in) {
            return new CityModel(in);
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };

    /**
     * Reads the name before the int to mirror writeToParcel; swapping the two reads would misread
     * the Parcel.
     */
    protected CityModel(Parcel in) {
        cityName = in.readString();
        cityPlate = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeInt(cityPlate);
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityPlate() {
        return cityPlate;
    }

    public void setCityPlate(int cityPlate) {
        this.cityPlate = cityPlate;
    }

    /**
     * Returns only the name, so anything that renders the object as text shows the city name
     * alone; it returns null when the name is unset.
     */
    @Override
    public String toString() {
        return cityName;
    }
}
