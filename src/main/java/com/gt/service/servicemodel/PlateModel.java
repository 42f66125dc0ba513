/*
 * Holds one vehicle's contract and plate data and can be passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle all eleven fields in one fixed
 * order, with the boolean carried as a single byte, and CREATOR links them for the framework. The
 * plate is stored raw, but getPlate, and therefore toString, return it through
 * StringUtils.formatPlate. Validation behaviour comes from BaseValidationBean.
 */
package com.gt.service.servicemodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.gt.common.utility.StringUtils;

public class PlateModel extends BaseValidationBean implements Parcelable {

    int contractId;
    int currentMileage;
    int fleetVehicleId;
    boolean isPoolVehicle;
    int mileage;
    int modelYear;
    String plate;
    int term;
    String vehicleCarLine;
    String vehicleMake;
    String vehicleModel;

    public PlateModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go in the same
     * position in both methods, or every later field is read from the wrong place.
     */
    protected PlateModel(Parcel in) {
        contractId = in.readInt();
        currentMileage = in.readInt();
        fleetVehicleId = in.readInt();
        // Any nonzero byte means true, and writeToParcel only ever writes 1 or 0.
        isPoolVehicle = in.readByte() != 0;
        mileage = in.readInt();
        modelYear = in.readInt();
        plate = in.readString();
        term = in.readInt();
        vehicleCarLine = in.readString();
        vehicleMake = in.readString();
        vehicleModel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contractId);
        dest.writeInt(currentMileage);
        dest.writeInt(fleetVehicleId);
        dest.writeByte((byte) (isPoolVehicle ? 1 : 0));
        dest.writeInt(mileage);
        dest.writeInt(modelYear);
        // Writes the raw field, not the formatted getPlate value, so the unformatted plate
        // survives the round trip.
        dest.writeString(plate);
        dest.writeInt(term);
        dest.writeString(vehicleCarLine);
        dest.writeString(vehicleMake);
        dest.writeString(vehicleModel);
    }

    /**
     * Android looks up this static field by name to rebuild instances. newArray only allocates an
     * array whose slots are all null.
     */
    public static final Creator<PlateModel> CREATOR = new Creator<PlateModel>() {
        @Override
        public PlateModel createFromParcel(Parcel in) {
            return new PlateModel(in);
        }

        @Override
        public PlateModel[] newArray(int size) {
            return new PlateModel[size];
        }
    };

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getCurrentMileage() {
        return currentMileage;
    }

    public void setCurrentMileage(int currentMileage) {
        this.currentMileage = currentMileage;
    }

    public int getFleetVehicleId() {
        return fleetVehicleId;
    }

    public void setFleetVehicleId(int fleetVehicleId) {
        this.fleetVehicleId = fleetVehicleId;
    }

    public boolean getIsPoolVehicle() {
        return isPoolVehicle;
    }

    public void setIsPoolVehicle(boolean poolVehicle) {
        isPoolVehicle = poolVehicle;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getModelYear() {
        return modelYear;
    }

    public void setModelYear(int modelYear) {
        this.modelYear = modelYear;
    }

    /**
     * Returns formatPlate's result rather than the stored value. Passing this result back into
     * setPlate stores the formatted string in place of the raw one.
     */
    public String getPlate() {
        return StringUtils.formatPlate(plate);
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public String getVehicleCarLine() {
        return vehicleCarLine;
    }

    public void setVehicleCarLine(String vehicleCarLine) {
        this.vehicleCarLine = vehicleCarLine;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getPlate();
    }
}
