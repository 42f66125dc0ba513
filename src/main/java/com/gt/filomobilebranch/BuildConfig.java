package com.gt.filomobilebranch;

public final class BuildConfig {
    public static final boolean DEBUG;
    public static final String APPLICATION_ID = "com.gt.filomobilebranch";
    public static final String FLAVOR = "prd";
    public static final String VERSION_NAME = "4.1";
    public static final String BUILD_TYPE = "release";

    public static final boolean USE_DEXGUARD;

    static {
    	DEBUG = Boolean.parseBoolean("false");
        USE_DEXGUARD = Boolean.parseBoolean("true");
    }

    public static final int VERSION_CODE = 41;
}
