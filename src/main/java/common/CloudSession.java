/*
 * Lets the host app supply the notification for the foreground VPN service.
 */
package common;

import android.app.Notification;

/**
 * Supplied by the host app; gives the notification the VPN service shows while it runs in the
 * foreground.
 */
public interface CloudSession {
    Notification getNotification();
}
