/*
 * Read-only status holder with no setters; an unfilled instance reports code 0 and a null message,
 * which callers do not read as success.
 */
package com.gt.common.model;

/**
 * Status part of a BaseServiceOutput envelope; callers treat status code 200 as success and show
 * the message otherwise.
 */
public class GFServiceStatus {

    private int statusCode;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
