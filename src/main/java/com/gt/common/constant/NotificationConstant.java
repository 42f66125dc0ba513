package com.gt.common.constant;

/**
 * Notification status codes, from 0 when generated up to 3 when deleted.
 */
public class NotificationConstant {
    // Generated.
    public static final int NOTIF_STATUS_SENT = 0;
    // Delivered (Sent to User Device).
    public static final int NOTIF_STATUS_DELIVERED = 1;
    // User Clicked.
    public static final int NOTIF_STATUS_SEEN = 2;
    // Deleted.
    public static final int NOTIF_STATUS_DELETED = 3;

    /**
     * Only constants here, so no instances are created.
     */
    private NotificationConstant() {
    }

}
