package com.gt.common.constant;

/**
 * Names of the build flavors, plus the current flavor held in one static field.
 */
public final class FlavorConstant {
    /**
     * Develop constant for Flavor
     */
    public static final String DVL = "dvl";
    /**
     * Loc constant for Flavor
     */
    public static final String LOC = "loc";
    /**
     * Prd constant for Flavor
     */
    public static final String PRD = "prd";
    /**
     * Qa constant for Flavor
     */
    public static final String QA = "qa";
    /**
     * Tst constant for Flavor
     */
    public static final String TST = "tst";
    /**
     * Null until setBuildFlavor is called; readers that run earlier get null.
     */
    private static String buildFlavor;

    /**
     * Gets build flavor.
     *
     * @return the build flavor
     */
    public static String getBuildFlavor() {
        // Returns whatever was last set, which need not be one of the constants above.
        return buildFlavor;
    }

    /**
     * Sets build flavor.
     *
     * @param buildFlavor the build flavor
     */
    public static void setBuildFlavor(String buildFlavor) {
        // Replaces the flavor for the whole process; there is no check against the known values.
        FlavorConstant.buildFlavor = buildFlavor;
    }

    private FlavorConstant() {
    }
}
