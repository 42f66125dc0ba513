/*
 * Two counters start at zero and change only through callers; logout goes straight to
 * Zcloud.logout and keeps no local bookkeeping.
 */
package com.prinevia.zdetection.internal;

import com.prinevia.zips.Zcloud;

/**
 * The cloud login; the caller resets the counters after a logout.
 */
public class LoginHandler {
    public int loginAttempts = 0;
    public long lastLoginTime = 0L;

    /**
     * Ends the native cloud session.
     */
    public void logout() {
        Zcloud.logout();
    }
}
