/*
 * A plain mutable holder for one displayed push: each setter stores its value unchecked, and each
 * getter returns it unchanged.
 */
package com.gt.service.servicemodel;

/**
 * A received push as it is shown: title, text, the raw payload JSON and the id it is posted
 * under.
 */
public class NotificationPushModel {

    private int id;
    private String title;
    private String text;
    /**
     * Stays the raw JSON string; nothing here parses it.
     */
    private String payload;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
