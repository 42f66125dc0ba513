package com.gt.service.servicemodel;

/**
 * Base for models whose fields are checked by the form validators; it adds no fields of its own.
 */
public class BaseValidationBean {
}
