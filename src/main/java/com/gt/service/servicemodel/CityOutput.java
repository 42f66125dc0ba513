/*
 * Wraps the list of CityModel entries found under a response's "data" key and carries it through a
 * Parcel as a typed list.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityOutput implements Parcelable {
    @SerializedName("data")
    private List<CityModel> cityModels;

    public static final Creator<CityOutput> CREATOR = new Creator<CityOutput>() {
        @Override
        public CityOutput createFromParcel(Parcel in) {
            return new CityOutput(in);
        }

        @Override
        public CityOutput[] newArray(int size) {
            return new CityOutput[size];
        }
    };

    /**
     * Each element is rebuilt with CityModel.CREATOR, pairing with writeTypedList in
     * writeToParcel; a list written as null comes back as null.
     */
    protected CityOutput(Parcel in) {
        cityModels = in.createTypedArrayList(CityModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(cityModels);
    }

    public List<CityModel> getCityModels() {
        return cityModels;
    }

    public void setCityModels(List<CityModel> cityModels) {
        this.cityModels = cityModels;
    }
}
