/*
 * Holds string keys grouped by page: each group opens with an id constant ending in PG_ID,
 * followed by keys for labels, messages or rows on that page. The common and global-table groups
 * hold keys not tied to one screen. Every member is a static final String set to a literal, so the
 * Java compiler copies the value into each class that reads it; after changing one, rebuild those
 * classes too.
 */
package com.gt.common.constant;

public final class CMSKeyConstant {

    /**
     * DEFAULT KEY CODE FOR CMS CONTENT TYPE
     */
    public static final String PAGE_TTL = "page-ttl";
    public static final String HELP = "help";
    public static final String GENERAL_ERROR = "general-error";
    /**
     * The constant name and its value differ here: the value adds a service- prefix, so search by
     * value, not by name.
     */
    public static final String SERVER_UNREACHABLE = "service-server-unreachable";

    /**
     * COMMON PAGE CONSTANTS
     */
    public static final String CMN_PG_ID = "common";
    public static final String CMN_LBL_OK_BTN = "ok-btn";
    public static final String CMN_LBL_CANCEL_BTN = "cancel-btn";
    public static final String CMN_LBL_YES_BTN = "yes-btn";
    public static final String CMN_LBL_NO_BTN = "no-btn";
    public static final String CMN_LBL_CONTINUE_BTN = "continue-btn";
    public static final String CMN_LBL_LOGOUT_BTN = "logout-btn";
    /**
     * Unlike the other button keys, this value has no -btn suffix, so searches for that suffix
     * miss it.
     */
    public static final String CMN_LBL_EXIT_BTN = "exit";
    public static final String CMN_LBL_DOWNLOAD_BTN = "download-btn";
    public static final String CMN_LBL_CLOSE_BTN = "close-btn";
    /**
     * The only message key in the common group; it ends in -msg rather than -btn.
     */
    public static final String CMN_MSG_NO_CONNECTION = "no-connection-msg";

    /**
     * LOGIN PAGE CONSTANTS
     */
    public static final String LOGIN_PG_ID = "login";
    public static final String LOGIN_COUNTRY_CODE_ERROR = "country-code-error";
    public static final String LOGIN_PHONE_ERROR = "phone-error";
    /**
     * The private constructor blocks instances; its place among the login keys has no effect on
     * them.
     */
    private CMSKeyConstant() {
    }

    /**
     * These values equal GAConstants PAGE_VIEW_CORPORATE_LOGIN and PAGE_VIEW_PERSONAL_LOGIN, but
     * each is its own literal, so editing one leaves the other unchanged.
     */
    public static final String LOGIN_MANAGER_LOGIN = "corporate-login";
    public static final String LOGIN_PERSONAL_LOGIN = "personal-login";

    /**
     * COVER PAGE CONSTANTS
     */
    public static final String COVER_PG_ID = "welcome";
    public static final String DURING_DAMAGE_PG_ID = "accident-case";

    public static final String INTRODUCE_FLEET_PG_ID = "introduce-fleet";
    public static final String INTRO_PG_ID = "intro";

    public static final String SUGGESTION_PG_ID = "suggestion";

    /**
     * GLOBAL TABLE CONSTANTS FOR REACHABLE EVERY PAGE
     **/
    public static final String GLOBAL_PG_ID = "global-table";
    /**
     * GAConstants.GLOBAL_TABLE is this group's id plus a trailing hyphen, so "global-table-" +
     * "help-row" gives "global-table-help-row".
     */
    public static final String GLOBAL_VERIFY_DRIVER_OTP = "verify-driver-otp";
    public static final String GLOBAL_VERIFY_MANAGER_OTP = "verify-manager-otp";
    public static final String GLOBAL_LBL_FORGOT_PASS_TITLE = "forgot-pass-page";
    public static final String GLOBAL_MNGR_INFO_PERMIT = "info-permit";
    public static final String GLOBAL_LBL_CAR_DETAIL = "vehicle-details-row";
    public static final String GLOBAL_HELP_ROW = "help-row";
    /**
     * These row keys differ in value from the separate CURRENT_KM_PG_ID and
     * APPROVE_NEW_CURRENT_KM_PG_ID page ids further down.
     */
    public static final String GLOBAL_LBL_CURRENT_KM = "current-km-row";
    public static final String GLOBAL_LBL_CURRENT_KM_APPROVE = "current-km-approve";

    /*

     TABBAR PAGE CONSTANTS

     */
    public static final String TABBAR_PG_ID = "tabbar";


    /*

    KVKK PAGE CONSTANTS

     */
    public static final String KVKK_PG_ID = "kvkk";

    /*

        CONTRACTED SERVICES PAGE CONSTANTS

         */
    public static final String CONTRACTED_SERVICES_PG_ID = "contracted-services";
    /**
     * The detail id uses the singular "service", unlike the list id above, and differs from the
     * GAConstants detail view name.
     */
    public static final String CONTRACTED_SERVICES_DETAIL_PG_ID = "contracted-service-detail";

    /* OTHER VEHICLES PAGE CONSTANTS */
    public static final String OTHER_VEHICLES_PG_ID = "other-vehicles";

    /*

        ABOUT APP PAGE CONSTANTS

     */
    public static final String ABOUT_APP_PG_ID = "about-app";

    /*

        APPROVE NEW CURRENT KM PAGE CONSTANTS

    */
    public static final String APPROVE_NEW_CURRENT_KM_PG_ID = "approve-new-current-km";

    /*

        CURRENT KM PAGE CONSTANTS

         */
    public static final String CURRENT_KM_PG_ID = "current-km";

    /*

    RESPONSIVE PAGES CONSTANTS

     */
    public static final String RESPONSIVE_PAGES_PG_ID = "responsive-pages";

    /*

        PROFILE AND SETTINGS PAGE CONSTANTS

         */
    public static final String PROFILE_SETTINGS_PG_ID = "profile-and-settings";

    /*

        NOTIFICATION PREFERENCES PAGE CONSTANTS

         */
    public static final String NOTIF_SETTINGS_PG_ID = "notification-preferences";

    /*

        NOTIFICATION CENTER PAGE CONSTANTS

         */
    public static final String NOTIF_CENTER_PG_ID = "notification-list";

    /**
     * Sits outside any page block; no other key here carries the android- prefix.
     */
    public static final String SELECT_APP = "android-select-app";
}
