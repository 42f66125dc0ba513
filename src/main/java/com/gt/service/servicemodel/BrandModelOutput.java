/*
 * Wraps the list of BrandModel objects read from a response's "data" key and passes that list
 * through a Parcel as one typed list.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandModelOutput implements Parcelable{
    @SerializedName("data")
    private List<BrandModel> models;
    
    public final static Creator<BrandModelOutput> CREATOR = new Creator<BrandModelOutput>() {

        @Override
        public BrandModelOutput createFromParcel(Parcel in) {
            return new BrandModelOutput(in);
        }

        @Override
        public BrandModelOutput[] newArray(int size) {
            return (new BrandModelOutput[size]);
        }

    }
    ;

    /**
     * createTypedArrayList rebuilds each element with BrandModel.CREATOR, pairing with
     * writeTypedList in writeToParcel; a null list written there reads back as null.
     */
    protected BrandModelOutput(Parcel in) {
        models = in.createTypedArrayList(BrandModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeTypedList(models);
    }
    
    public List<BrandModel> getModels() {
        return models;
    }
    
    public void setModels(List<BrandModel> models) {
        this.models = models;
    }
}
