/*
 * Names the five kinds of dialog a caller can pick.
 */
package com.gt.common.constant;

public enum DialogType {
    WARNING,
    INFO,
    ERROR,
    POPUP,
    SUCCESS

}
