/*
 * Adds nothing to FleetFormResponseModel and reuses its status, info and error lists.
 */
package com.gt.service.servicemodel;

public class KmCheckResponseModel extends FleetFormResponseModel{

}
