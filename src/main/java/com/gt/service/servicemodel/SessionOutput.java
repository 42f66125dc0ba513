package com.gt.service.servicemodel;

/**
 * Marker interface to input services response
 */
public interface SessionOutput {

}
