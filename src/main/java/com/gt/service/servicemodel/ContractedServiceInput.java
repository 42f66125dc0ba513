/*
 * Request body for the point list; brandId and cityId are each 0 when their setter is not called.
 */
package com.gt.service.servicemodel;

/**
 * Asks for the contracted points of a car make in a city.
 */
public class ContractedServiceInput {

    private int brandId;
    private int cityId;

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
