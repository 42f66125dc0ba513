/*
 * Receives status changes as a message string plus a detail code string.
 */
package com.prinevia.zdd;

public interface ZDDStatusCallback {
    void onStatusChange(String message, String detailCode);
}
