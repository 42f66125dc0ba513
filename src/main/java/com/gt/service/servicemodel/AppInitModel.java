/*
 * Carries the app start-up settings as eleven plain fields: update and compatibility flags, two
 * strings and two integer timeouts. It implements Parcelable by hand, so the Parcel constructor
 * and writeToParcel must visit the fields in the same fixed order. CREATOR is the entry point
 * Android uses to rebuild an instance from a Parcel. The public no-argument constructor and the
 * setters let callers fill the object one field at a time. Nothing is validated, so any
 * combination of flags can be stored.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInitModel implements Parcelable {

    private boolean appUpdateOptional;

    private boolean appUpdateMandatory;

    private boolean osUpdateOptional;

    private boolean osUpdateMandatory;

    private boolean osIncompatible;

    /**
     * Kept as a string; nothing in this class parses or compares versions.
     */
    private String currentCmsVersion;

    private boolean cmsUpdateMandatory;

    private boolean sslPinningEnabled;

    /**
     * Stored as received text; nothing here converts it to a time value.
     */
    private String serverTimestamp;

    /**
     * Plain int with no range check; zero or negative values are stored and parcelled as given,
     * and the same holds for progressTimeoutSec.
     */
    private int idleTimeoutInMinutes;

    private int progressTimeoutSec;

    /**
     * Android calls createFromParcel to rebuild an object written by writeToParcel, and calls
     * newArray to allocate arrays of this type; both only delegate.
     */
    public static final Creator<AppInitModel> CREATOR = new Creator<AppInitModel>() {
        @Override
        public AppInitModel createFromParcel(Parcel in) {
            return new AppInitModel(in);
        }

        @Override
        public AppInitModel[] newArray(int size) {
            return new AppInitModel[size];
        }
    };

    public AppInitModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: five booleans, a string,
     * two booleans, a string, then two ints. A Parcel carries no field names, so moving or adding
     * a line on only one side shifts every later read onto the wrong bytes.
     */
    protected AppInitModel(Parcel in) {
        // Each boolean travels as one byte, and any non-zero byte reads back as true, which
        // matches the 1 that writeToParcel writes for true.
        appUpdateOptional = in.readByte() != 0;
        appUpdateMandatory = in.readByte() != 0;
        osUpdateOptional = in.readByte() != 0;
        osUpdateMandatory = in.readByte() != 0;
        osIncompatible = in.readByte() != 0;
        // readString returns null when null was written, so a missing version survives the round
        // trip as null; serverTimestamp behaves the same way.
        currentCmsVersion = in.readString();
        cmsUpdateMandatory = in.readByte() != 0;
        sslPinningEnabled = in.readByte() != 0;
        serverTimestamp = in.readString();
        idleTimeoutInMinutes = in.readInt();
        progressTimeoutSec = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (appUpdateOptional ? 1 : 0));
        dest.writeByte((byte) (appUpdateMandatory ? 1 : 0));
        dest.writeByte((byte) (osUpdateOptional ? 1 : 0));
        dest.writeByte((byte) (osUpdateMandatory ? 1 : 0));
        dest.writeByte((byte) (osIncompatible ? 1 : 0));
        dest.writeString(currentCmsVersion);
        dest.writeByte((byte) (cmsUpdateMandatory ? 1 : 0));
        dest.writeByte((byte) (sslPinningEnabled ? 1 : 0));
        dest.writeString(serverTimestamp);
        dest.writeInt(idleTimeoutInMinutes);
        dest.writeInt(progressTimeoutSec);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAppUpdateOptional() {
        return appUpdateOptional;
    }

    public void setAppUpdateOptional(boolean appUpdateOptional) {
        this.appUpdateOptional = appUpdateOptional;
    }

    public boolean isAppUpdateMandatory() {
        return appUpdateMandatory;
    }

    public void setAppUpdateMandatory(boolean appUpdateMandatory) {
        this.appUpdateMandatory = appUpdateMandatory;
    }

    public boolean isOsUpdateOptional() {
        return osUpdateOptional;
    }

    public void setOsUpdateOptional(boolean osUpdateOptional) {
        this.osUpdateOptional = osUpdateOptional;
    }

    public boolean isOsUpdateMandatory() {
        return osUpdateMandatory;
    }

    public void setOsUpdateMandatory(boolean osUpdateMandatory) {
        this.osUpdateMandatory = osUpdateMandatory;
    }

    public String getCurrentCmsVersion() {
        return currentCmsVersion;
    }

    public void setCurrentCmsVersion(String currentCmsVersion) {
        this.currentCmsVersion = currentCmsVersion;
    }

    public boolean isCmsUpdateMandatory() {
        return cmsUpdateMandatory;
    }

    public void setCmsUpdateMandatory(boolean cmsUpdateMandatory) {
        this.cmsUpdateMandatory = cmsUpdateMandatory;
    }

    public String getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerTimestamp(String serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public int getIdleTimeoutInMinutes() {
        return idleTimeoutInMinutes;
    }

    public void setIdleTimeoutInMinutes(int idleTimeoutInMinutes) {
        this.idleTimeoutInMinutes = idleTimeoutInMinutes;
    }

    public boolean isSslPinningEnabled() {
        return sslPinningEnabled;
    }

    public void setSslPinningEnabled(boolean sslPinningEnabled) {
        this.sslPinningEnabled = sslPinningEnabled;
    }

    public boolean isOsIncompatible() {
        return osIncompatible;
    }

    public void setOsIncompatible(boolean osIncompatible) {
        this.osIncompatible = osIncompatible;
    }

    public int getProgressTimeoutSec() {
        return progressTimeoutSec;
    }

    public void setProgressTimeoutSec(int progressTimeoutSec) {
        this.progressTimeoutSec = progressTimeoutSec;
    }

    /**
     * String fields are wrapped in single quotes so their boundaries show in logs; a null value
     * prints as 'null'.
     */
    @Override
    public String toString() {
        return "AppInitModel{" +
                "appUpdateOptional=" + appUpdateOptional +
                ", appUpdateMandatory=" + appUpdateMandatory +
                ", osUpdateOptional=" + osUpdateOptional +
                ", osUpdateMandatory=" + osUpdateMandatory +
                ", osIncompatible=" + osIncompatible +
                ", currentCmsVersion='" + currentCmsVersion + '\'' +
                ", cmsUpdateMandatory=" + cmsUpdateMandatory +
                ", sslPinningEnabled=" + sslPinningEnabled +
                ", serverTimestamp='" + serverTimestamp + '\'' +
                ", idleTimeoutInMinutes=" + idleTimeoutInMinutes +
                ", progressTimeoutSec=" + progressTimeoutSec +
                '}';
    }
}
