/*
 * Has one constant, so every non-null value of this type is NO_ERROR.
 */
package com.prinevia.zdetection.api.v1.enums;

/**
 * Error reported together with a detection state change.
 */
public enum ZErrorState
{
    NO_ERROR
}
