/*
 * Plain holder for one notification: a numeric id, a delivery time as text, and a title and long
 * text, each with a separate En-suffixed variant. It also holds a payload string and two int
 * status codes. Getters return fields as stored, with no fallback between the variants.
 */
package com.gt.service.servicemodel;

public class NotificationModel {

    /**
     * Primitive long, so an unset id reads as 0 rather than null; the int status fields behave the
     * same way.
     */
    private long id;

    private String deliveryTime;

    private String title;

    private String longText;

    private String titleEn;

    private String longTextEn;

    /**
     * Kept as an opaque string; nothing in this class parses it.
     */
    private String payload;

    private int engagementStatus;

    private int transitStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLongTextEn() {
        return longTextEn;
    }

    public void setLongTextEn(String longTextEn) {
        this.longTextEn = longTextEn;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getTransitStatus() {
        return transitStatus;
    }

    public void setTransitStatus(int transitStatus) {
        this.transitStatus = transitStatus;
    }

    public int getEngagementStatus() {
        return engagementStatus;
    }

    public void setEngagementStatus(int engagementStatus) {
        this.engagementStatus = engagementStatus;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
