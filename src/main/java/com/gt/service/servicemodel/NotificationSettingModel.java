/*
 * One row of notification categories; only enabled has a setter, so a toggle changes this flag
 * while the id and both names stay as received.
 */
package com.gt.service.servicemodel;

/**
 * A notification category with its name in both languages and whether the user receives it.
 */
public class NotificationSettingModel {

    private long id;
    private String name;
    private String nameEn;
    private boolean enabled;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
