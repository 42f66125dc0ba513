/*
 * Holds the string values for page-view names, event categories, actions and labels, and the
 * about-company link labels. Page-view names are lowercase ids, hyphenated or run together, while
 * categories and labels are title-case phrases. Two members are fragments rather than whole
 * values: GLOBAL_TABLE ends in a hyphen and GA_BACK_SUFFIX starts with a space.
 */
package com.gt.common.constant;

/**
 * Not declared final, but the private constructor below keeps other classes from creating
 * instances.
 */
public class GAConstants {
    /**
     * Silences an IDE spell-check inspection on this one declaration; javac ignores the unknown
     * name.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String GLOBAL_TABLE = "global-table-";
    /**
     * Several page-view names equal CMSKeyConstant page ids, such as "welcome" and "current-km",
     * but others differ, such as "contractedservices" against "contracted-services", so the two
     * sets cannot be swapped.
     */
    public static final String PAGE_VIEW_SPLASH = "splash";
    // Welcome
    public static final String PAGE_VIEW_WELCOME = "welcome";
    // Personal Login
    public static final String PAGE_VIEW_PERSONAL_LOGIN = "personal-login";
    // Corporate Login
    public static final String PAGE_VIEW_CORPORATE_LOGIN = "corporate-login";
    // Profile Settings
    public static final String PAGE_VIEW_PROFILE = "profile-settings";
    // Cover Page
    public static final String PAGE_VIEW_COVER = "cover-page";
    // Contracted Services
    public static final String PAGE_VIEW_CONTRACTED_SERVICES = "contractedservices";
    // Contracted Services Detail
    public static final String PAGE_VIEW_CONTRACTED_SERVICES_DETAIL = "contractedservices-detail";
    // Video
    public static final String PAGE_VIEW_VIDEO = "video";
    // Update Km
    public static final String PAGE_VIEW_UPDATE_KM = "current-km";
    // Update Km Approve
    public static final String PAGE_VIEW_UPDATE_KM_APPROVE = "current-km-approve";
    // Corporate Kvkk
    public static final String PAGE_VIEW_CORPORATE_KVKK = "kvkk-corporate";
    // Personal Kvkk
    public static final String PAGE_VIEW_PERSONAL_KVKK = "kvkk-personal";
    // Help
    public static final String PAGE_VIEW_HELP = "helpline";
    // Sms Corporate
    public static final String PAGE_VIEW_CORPORATE_OTP = "sms-corporate";
    // Sms Personal
    public static final String PAGE_VIEW_PERSONAL_OTP = "sms-personal";
    // Suggestion
    public static final String PAGE_VIEW_SUGGESTION = "reviewandadvices";
    // During Damage
    public static final String PAGE_VIEW_DURING_DAMAGE = "incaseofclaims";
    // Introduce Fleet
    public static final String PAGE_VIEW_INTRODUCE_FLEET = "introduce-fleet";
    // Other Vehicles
    public static final String PAGE_VIEW_OTHER_VEHICLES = "other-vehicles";
    // About App
    public static final String PAGE_VIEW_ABOUT_APP = "about-app";
    // About company
    public static final String ABOUT_GARANTI_FILO = "About Fleet Company";
    // Twitter
    public static final String ABOUT_GARANTI_FILO_TWITTER = "About Fleet Company Twitter";
    // YouTube
    public static final String ABOUT_GARANTI_FILO_YOUTUBE = "About Fleet Company Youtube";
    // InstaGram
    public static final String ABOUT_GARANTI_FILO_INSTAGRAM = "About Fleet Company Instagram";
    // LinkedIn
    public static final String ABOUT_GARANTI_FILO_LINKEDIN = "About Fleet Company Linkedin";
    // Facebook
    public static final String ABOUT_GARANTI_FILO_FACEBOOK = "About Fleet Company Facebook";
    /**
     * Category, action and label strings start here; they are readable phrases rather than ids.
     */
    public static final String CATEGORY_NAVIGATION_HEADER = "Navigation Header";
    public static final String NAVIGATION_LABEL_HEADER_EXPAND = "User Menu Click";
    public static final String EVENT_TYPE_INTERACTION = "Interaction";
    /**
     * EVENT_TYPE_LOGOUT and USER_MENU_LOGOUT differ: "Log out" versus "Log out pop up".
     */
    public static final String EVENT_TYPE_LOGOUT = "Log out";
    public static final String CATEGORY_COVER_PAGE = "Cover Page";
    public static final String CATEGORY_USER_MENU = "Header User Menu";
    public static final String USER_MENU_VIEW_SETTINGS = "View Settings";
    public static final String USER_MENU_PASS_VIEW_PERMISSION = "Pass View Permission";
    public static final String USER_MENU_LOGOUT = "Log out pop up";
    /**
     * The ok and cancel labels extend USER_MENU_LOGOUT by one word each, written out in full
     * rather than built from it.
     */
    public static final String USER_MENU_LOGOUT_OK = "Log out pop up ok";
    public static final String USER_MENU_LOGOUT_CANCEL = "Log out pop up cancel";
    public static final String USER_MENU_VIEW_PERSONAL_INFO = "View Personal Information";
    public static final String USER_MENU_VIEW_COMPANY_INFO = "View Firm Information";
    public static final String USER_MENU_CHANGE_PSSWRD = "Change Password";
    public static final String COVER_PG_LABEL_HELP_LINE = "Cover Page Helpline";
    /**
     * Corporate labels begin with "Contract Login" and personal ones with "Driver Login"; the INFO
     * variants add " SMS" or " Login".
     */
    public static final String COVER_PG_LABEL_CORPORATE_INFO_SMS_CLICK = "Contract Login SMS";
    public static final String COVER_PG_LABEL_CORPORATE_INFO_LOGIN_CLICK = "Contract Login Login";
    public static final String COVER_PG_LABEL_CORPORATE_LOGIN_CLICK = "Contract Login";
    public static final String COVER_PG_LABEL_PERSONAL_INFO_SMS_CLICK = "Driver Login SMS";
    public static final String COVER_PG_LABEL_PERSONAL_INFO_LOGIN_CLICK = "Driver Login Login";
    public static final String COVER_PG_LABEL_DRIVER_LOGIN_CLICK = "Driver Login";
    /**
     * Starts with a space, so appending it to a label such as "Cover Page" gives "Cover Page
     * Back".
     */
    public static final String GA_BACK_SUFFIX = " Back";
    public static final String GA_DIMENSION = "dimension";


    /**
     * The only constructor, and private, so no instance can be made outside this class.
     */
    private GAConstants() {

    }
}
