/*
 * Holds the "menuJson" value as raw text; nothing in this class parses it.
 */
package com.gt.service.servicemodel;

import com.google.gson.annotations.SerializedName;

public class InitialValuesOutput {

    @SerializedName("menuJson")
    private String menuJson;

    public String getMenuJson() {
        return menuJson;
    }

    public void setMenuJson(String menuJson) {
        this.menuJson = menuJson;
    }
}
