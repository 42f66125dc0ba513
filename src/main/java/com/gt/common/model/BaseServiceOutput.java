/*
 * Pairs a typed response with a GFServiceStatus. The no-argument constructor leaves both null
 * until the setters fill them, and ServiceCompletionHandler.onSuccess receives this wrapper.
 */
package com.gt.common.model;

public class BaseServiceOutput<T> {

    T response;
    GFServiceStatus serviceStatus;

    public BaseServiceOutput() {

    }

    public GFServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(GFServiceStatus serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

}
