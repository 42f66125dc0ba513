/*
 * Base class for service responses that carry a GFServiceStatusModel; FleetFormResponseModel and
 * its subclasses inherit this status field.
 */
package com.gt.service.servicemodel;

import com.gt.common.model.GFServiceStatusModel;

public class BaseServiceModel {

    private GFServiceStatusModel serviceStatus;

    public GFServiceStatusModel getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(GFServiceStatusModel serviceStatus) {
        this.serviceStatus = serviceStatus;
    }
}
