package com.gt.service.servicemodel;

/**
 * Base for request bodies sent to the API; it adds no fields of its own.
 */
public class BaseServiceInput {
}
