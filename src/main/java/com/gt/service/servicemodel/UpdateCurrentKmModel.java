/*
 * Pairs a PlateModel with a new mileage held as a String, unlike PlateModel's int mileage fields.
 * Nothing here parses or checks that text.
 */
package com.gt.service.servicemodel;

public class UpdateCurrentKmModel {
    PlateModel plateModel;
    String currentMileage;

    public PlateModel getPlateModel() {
        return plateModel;
    }

    public void setPlateModel(PlateModel plateModel) {
        this.plateModel = plateModel;
    }

    public String getCurrentMileage() {
        return currentMileage;
    }

    public void setCurrentMileage(String currentMileage) {
        this.currentMileage = currentMileage;
    }
}
