/*
 * Request body that pairs a category id with a true or false preference; both are primitives, so
 * unset values are 0 and false.
 */
package com.gt.service.servicemodel;

public class NotificationSettingUpdateInput {

    private long categoryId;
    private boolean preference;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isPreference() {
        return preference;
    }

    public void setPreference(boolean preference) {
        this.preference = preference;
    }
}
