/*
 * Extends the status-carrying base response with two FormResponseModel lists, one for information
 * entries and one for errors; either list stays null if it is never set.
 */
package com.gt.service.servicemodel;

import java.util.List;

public class FleetFormResponseModel extends BaseServiceModel {

    private List<FormResponseModel> infoList;

    private List<FormResponseModel> errorList;

    public List<FormResponseModel> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<FormResponseModel> infoList) {
        this.infoList = infoList;
    }

    public List<FormResponseModel> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<FormResponseModel> errorList) {
        this.errorList = errorList;
    }
}
