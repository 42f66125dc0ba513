/*
 * Plain pair of locale name and country code, set once in the constructor and never changed
 * afterwards, with no check on either value.
 */
package com.gt.common.model;

/**
 * A supported language: the name ("TR", "EN") picks the CMS content, the country code ("tr",
 * "en") is the lower-case form used in texts and requests.
 */
public class GELocale {

    private String name;
    private String countryCode;

    public GELocale(String name, String countryCode) {
        this.name = name;
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
