/*
 * Request payload that holds the current mileage as a string and a PlateModel, on top of what
 * BaseServiceInput supplies; no conversion or validation happens here.
 */
package com.gt.service.servicemodel;

public class KmRequestModel extends BaseServiceInput {

    private String currentMileage;
    private PlateModel plateModel;

    public String getCurrentMileage() {
        return currentMileage;
    }

    public void setCurrentMileage(String currentMileage) {
        this.currentMileage = currentMileage;
    }

    public PlateModel getPlateModel() {
        return plateModel;
    }

    public void setPlateModel(PlateModel plateModel) {
        this.plateModel = plateModel;
    }
}
