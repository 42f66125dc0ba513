package com.gt.common.constant;

/**
 * Request codes, bundle keys and fixed values shared across screens.
 */
public final class Constants {

    // Request Code for location enabling settings
    public static final int REQUEST_CHECK_SETTINGS = 0x1;
    // Request code for open file
    public static final int FILECHOOSER_RESULTCODE = 2;
    // Company page url
    public static final String GARANTI_FILO_PAGE_URL = "fleet-company.example";
    // Tr Locale Name
    public static final String LOCALE_TR_NAME = "TR";
    // En Locale Name
    public static final String LOCALE_EN_NAME = "EN";
    // Page position as String
    public static final String PAGE_POSITION_STR = "page_position";
    // Brand Constants Object to pass fragment by bundle
    public static final String BRAND_BUNDLE = "BRAND_BUNDLE";
    // Type Object to pass fragment by bundle
    public static final String TYPE_BUNDLE = "TYPE_BUNDLE";
    // Cities Object to pass fragment by bundle
    public static final String CITY_BUNDLE = "CITY_BUNDLE";
    public static final String CONTRACTED_SERVICES_BUNDLE = "CONTRACTED_SERVICES_BUNDLE";
    /**
     * Value passed under the contracted services bundle key to select the damage case.
     */
    public static final int CONTRACTED_SERVICES_DAMAGE = 1;

    /**
     * Key for a tab index; the four indexes below run 0 to 3 and must stay in step with the order
     * of the non-login tabs.
     */
    public static final String NON_LOGIN_INDEX_BUNDLE = "NON_LOGIN_INDEX_BUNDLE";
    public static final int NONLOGIN_CONTRACTED_SERVICES_INDEX = 0;
    public static final int NONLOGIN_REACH_US_INDEX = 1;
    public static final int NONLOGIN_DAMAGE_DURING_INDEX = 2;
    public static final int NONLOGIN_MORE_INDEX = 3;
    public static final String APP_CONTEXT_BUNDLE = "APP_CONTEXT_BUNDLE";
    public static final String LAT_LON_BUNDLE = "LAT_LON_BUNDLE";

    /**
     * Path segments for manager and user requests; both start and end with a slash, so callers
     * join them without adding one.
     */
    public static final String URL_MANAGER = "/mngr/";
    public static final String URL_USER = "/user/";

    /**
     * Spelled "PACKGE" in the name; referenced as it stands.
     */
    public static final String PACKGE_NAME = "com.gt.filomobilebranch";

    /**
     * No any objects should be created from this class.
     */
    private Constants() {

    }

}
