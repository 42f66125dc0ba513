/*
 * Holds the two user-type strings, "User" and "Admin", as shared constants; never instantiated.
 */
package com.gt.common.constant;

public final class AppConstant {

    public static final String USERTYPE_USER = "User";
    public static final String USERTYPE_ADMIN = "Admin";

    /**
     * private constructor to prevent initialization
     */
    private AppConstant() {
    }
}
