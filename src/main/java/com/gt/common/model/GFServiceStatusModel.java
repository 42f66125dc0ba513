package com.gt.common.model;

/**
 * Status of a BaseServiceModel response; the same status code and message pair as GFServiceStatus.
 */
public class GFServiceStatusModel extends GFServiceStatus {
}
