/*
 * Immutable set of header settings for a screen: left and right click listeners, header text,
 * fragment level, two flags, four int values, a web-page flag and an analytics name. Its
 * constructor takes a HeaderUtilBuilder, whose chained setters fill in the values and whose build
 * call copies them into a new HeaderUtil.
 */
package com.gt.filomobilebranch.utility;

import android.view.View;

public class HeaderUtil {
    private final View.OnClickListener leftClickListener;
    private final View.OnClickListener rightClickListener;
    private final String headerText;
    /**
     * Null when level was never set on the builder.
     */
    private final HeaderUtility.FragmentLevel level;
    /**
     * Both this flag and hasHelp default to false when not set.
     */
    private final boolean shouldComeBack;
    private final boolean hasHelp;
    /**
     * Plain ints, which stay 0 when the builder never set them.
     */
    private final int left;
    private final int right;
    private final int title;
    private final int logo;
    /**
     * Set by the builder method garantiFiloWebPage, whose name differs from the field.
     */
    private final boolean isGarantiFiloWebPage;
    /**
     * Stored as given, or null when never set.
     */
    private final String analiticsName;

    /**
     * Copies every builder field once, so later changes to the builder do not alter an object
     * already built; the listeners remain shared references.
     */
    public HeaderUtil(HeaderUtilBuilder builder) {
        this.leftClickListener = builder.leftClickListener;
        this.rightClickListener = builder.rightClickListener;
        this.headerText = builder.headerText;
        this.level = builder.level;
        this.shouldComeBack = builder.shouldComeBack;
        this.hasHelp = builder.hasHelp;
        this.left = builder.left;
        this.right = builder.right;
        this.title = builder.title;
        this.logo = builder.logo;
        this.isGarantiFiloWebPage = builder.isGarantiFiloWebPage;
        this.analiticsName = builder.analiticsName;
    }

    public View.OnClickListener getLeftClickListener() {
        return leftClickListener;
    }

    public View.OnClickListener getRightClickListener() {
        return rightClickListener;
    }

    public String getHeaderText() {
        return headerText;
    }

    public HeaderUtility.FragmentLevel getLevel() {
        return level;
    }

    public boolean isShouldComeBack() {
        return shouldComeBack;
    }

    public boolean isHasHelp() {
        return hasHelp;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTitle() {
        return title;
    }

    public int getLogo() {
        return logo;
    }

    public boolean isGarantiFiloWebPage() {
        return isGarantiFiloWebPage;
    }

    public String getAnaliticsName() {
        return analiticsName;
    }

    /**
     * Mutable builder: each setter returns this so calls can chain, and unset fields keep Java
     * defaults (null, false, 0). One builder can build several HeaderUtil objects.
     */
    public static class HeaderUtilBuilder {
        private View.OnClickListener leftClickListener;
        private View.OnClickListener rightClickListener;
        private String headerText;
        private HeaderUtility.FragmentLevel level;
        private boolean shouldComeBack;
        private boolean hasHelp;
        private int left;
        private int right;
        private int title;
        private int logo;
        private boolean isGarantiFiloWebPage;
        private String analiticsName;

        public HeaderUtilBuilder leftClickListener(View.OnClickListener leftClickListener) {
            this.leftClickListener = leftClickListener;
            return this;
        }

        public HeaderUtilBuilder rightClickListener(View.OnClickListener rightClickListener) {
            this.rightClickListener = rightClickListener;
            return this;
        }

        public HeaderUtilBuilder headerText(String headerText) {
            this.headerText = headerText;
            return this;
        }

        public HeaderUtilBuilder level(HeaderUtility.FragmentLevel level) {
            this.level = level;
            return this;
        }

        public HeaderUtilBuilder shouldComeBack(boolean shouldComeBack) {
            this.shouldComeBack = shouldComeBack;
            return this;
        }

        public HeaderUtilBuilder hasHelp(boolean hasHelp) {
            this.hasHelp = hasHelp;
            return this;
        }

        public HeaderUtilBuilder garantiFiloWebPage(boolean isGarantiFiloWebPage) {
            this.isGarantiFiloWebPage = isGarantiFiloWebPage;
            return this;
        }

        public HeaderUtilBuilder left(int left) {
            this.left = left;
            return this;
        }

        public HeaderUtilBuilder right(int right) {
            this.right = right;
            return this;
        }

        public HeaderUtilBuilder title(int title) {
            this.title = title;
            return this;
        }

        public HeaderUtilBuilder logo(int logo) {
            this.logo = logo;
            return this;
        }

        public HeaderUtilBuilder analiticsName(String analiticsName) {
            this.analiticsName = analiticsName;
            return this;
        }

        /**
         * Each call returns a new HeaderUtil holding the builder's current values.
         */
        public HeaderUtil build() {
            return new HeaderUtil(this);
        }
    }
}
