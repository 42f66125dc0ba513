/*
 * Request body for the make list; cityId stays 0 when setCityId is never called.
 */
package com.gt.service.servicemodel;

/**
 * Asks for the car makes served for a service type, in a city when one is chosen.
 */
public class BrandModelInput {

    private int typeId;
    private int cityId;

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
