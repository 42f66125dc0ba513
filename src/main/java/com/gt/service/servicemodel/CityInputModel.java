/*
 * Request body whose only field is the service type; left unset it is 0.
 */
package com.gt.service.servicemodel;

/**
 * Asks for the cities that have contracted points of a service type.
 */
public class CityInputModel {

    private int typeId;

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
