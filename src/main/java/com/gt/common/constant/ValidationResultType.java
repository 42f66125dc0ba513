/*
 * Separates missing input from input that was rejected or accepted.
 */
package com.gt.common.constant;

public enum ValidationResultType {
    NO_INPUT,
    INVALID,
    VALID

}
