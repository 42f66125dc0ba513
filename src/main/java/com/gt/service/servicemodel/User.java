/*
 * Carries the user type between components as a Parcelable. writeToParcel writes the single
 * string, and CREATOR reads it straight back into the public constructor, so the class needs no
 * Parcel constructor.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of user a request is made for, "User" or "Admin" (see AppConstant); kept in the
 * session data.
 */
public class User implements Parcelable {

    private String userType;

    public User(String userType) {
        this.userType = userType;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in.readString());
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, because no file descriptor is parcelled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userType);
    }
}
