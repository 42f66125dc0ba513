/*
 * Adds nothing to FleetFormResponseModel and only gives that response its own type.
 */
package com.gt.service.servicemodel;

public class ReviewAndAdvicesResponseModel extends FleetFormResponseModel {
}
