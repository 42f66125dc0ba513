/*
 * Holds one car make for the contracted services search and lets it travel between Android
 * components as a Parcelable. CREATOR rebuilds a make through the Parcel constructor, which reads
 * the two fields back in the order writeToParcel wrote them.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Car make entry of the contracted services search; id -1 is the "select" placeholder.
 */
public class BrandModel implements Parcelable {

    private String brandName;

    private int brandId;

    public BrandModel(String brandName, int brandId) {
        this.brandName = brandName;
        this.brandId = brandId;
    }

    /**
     * Android looks this field up by name when unparcelling; newArray lets typed arrays of makes
     * be restored as well.
     */
    public static final Creator<BrandModel> CREATOR = new Creator<BrandModel>() {
        @Override
        public BrandModel createFromParcel(Parcel in) {
            return new BrandModel(in);
        }

        @Override
        public BrandModel[] newArray(int size) {
            return new BrandModel[size];
        }
    };

    /**
     * Name before id, matching writeToParcel.
     */
    protected BrandModel(Parcel in) {
        brandName = in.readString();
        brandId = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptor is written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandName);
        dest.writeInt(brandId);
    }

    public String getBrandName() {
        return brandName;
    }

    public int getBrandId() {
        return brandId;
    }

    /**
     * Returns only the name, so the spinner shows the make.
     */
    @Override
    public String toString() {
        return brandName;
    }
}
