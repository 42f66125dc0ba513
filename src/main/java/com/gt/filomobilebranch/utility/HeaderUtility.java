/*
 * Keeps a static stack of header settings, one per opened screen, and paints the top entry onto
 * the left icon, logo, title and right icon views. addHeaderUtil derives each view's visibility
 * from the level and flags, pushes the result and redraws. removeAndSetHeader logs a "Back"
 * analytics event for the top entry, pops it and redraws from the new top. Redrawing records the
 * top entry's level in the shared static field before applying visibilities, title text and icons.
 * The stack and level are static, so every caller sees and changes the same state.
 */
package com.gt.filomobilebranch.utility;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.filomobilebranch.R;
import com.gt.service.servicemodel.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Header ekranında bulunan etkilesimlerin duzenlenmesi
 */
public final class HeaderUtility {

    /**
     * Set from the top entry on each redraw; setLevel overwrites it without touching the stack,
     * and resetHeader leaves it unchanged.
     */
    private static FragmentLevel level;
    /**
     * The last element is the header currently shown; getAllHeaderUtilData hands out this same
     * list, not a copy.
     */
    private static final List<HeaderUtil> allHeaderUtilData = new ArrayList<>();

    private HeaderUtility() {
    }

    public enum FragmentLevel {
        LEVEL0,
        LEVEL1,
        LEVEL2
    }

    /**
     * Forces the view VISIBLE, which overrides any visibility applied to it just before.
     */
    public static void changeHeaderImageIcon(ImageView imageView, int drawableId, View.OnClickListener listener) {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(ResourceUtil.getDrawable(drawableId));
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * Expects a ViewGroup whose child 0 is the icon ImageView and child 1 the badge TextView; any
     * other view, or fewer than two children, is left untouched. Only the notification icon gets a
     * badge, filled asynchronously from the notification count.
     */
    private static void changeHeaderRightIcon(View v, int drawableId, View.OnClickListener listener) {
        if (v instanceof ViewGroup) {
            ViewGroup flowLayout = (ViewGroup) v;
            if (flowLayout.getChildCount() >= 2) {
                ImageView imageView = (ImageView) flowLayout.getChildAt(0);
                TextView badgeView = (TextView) flowLayout.getChildAt(1);
                imageView.setImageDrawable(ResourceUtil.getDrawable(drawableId));
                imageView.setOnClickListener(listener);

                Activity activity = AppContext.getInstance().getRunningActivity();

                // With no running activity the count cannot be fetched, so the else branch hides
                // the badge.
                if (drawableId == R.drawable.bildirim && activity != null) {
                    NotificationCenterUtil.getInstance().fetchCount(activity, new ServiceCompletionHandler<Integer>() {
                        @Override
                        public void onSuccess(final BaseServiceOutput<Integer> output) {
                            if (badgeView == null) return;

                            // A missing response leaves the badge as it was.
                            if (output != null && output.getResponse() != null) {
                                int count = output.getResponse();
                                // A count of 3 shows "3"; zero or a negative count hides the
                                // badge.
                                if (count > 0) {
                                    badgeView.setText(String.valueOf(count));
                                    badgeView.setVisibility(View.VISIBLE);
                                } else {
                                    badgeView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onError(final ServiceException exception) {
                            if (badgeView == null) return;
                            badgeView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Icon steps run in order, so later ones win: LEVEL0 puts the user icon left and the
     * notification icon right, LEVEL2 or shouldComeBack replaces the left icon with the back
     * arrow, hasHelp replaces the right icon with the help icon.
     */
    private static void setHeaderComponentVisibility(ImageView left, ImageView logo, TextView title, View right,
                                                     HeaderUtil header) {
        if (left != null) left.setVisibility(header.getLeft());
        if (right != null) right.setVisibility(header.getRight());
        if (title != null) {
            title.setVisibility(header.getTitle());
            if (header.getHeaderText() != null) {
                title.setText(header.getHeaderText());
            } else {
                // Clears the text so the previous screen's title does not remain.
                title.setText("");
            }
        }

        if (logo != null) {
            logo.setImageDrawable(ResourceUtil.getDrawable(R.drawable.headerlogo));
            logo.setVisibility(header.getLogo());
        }

        if (header.getLevel() == FragmentLevel.LEVEL0) {
            changeHeaderImageIcon(left, R.drawable.kullanici, header.getLeftClickListener());
            if (right != null)
                changeHeaderRightIcon(right, R.drawable.bildirim, header.getRightClickListener());
        }
        if (header.getLevel() == FragmentLevel.LEVEL2 || header.isShouldComeBack()) {
            changeHeaderImageIcon(left, R.drawable.geriok, header.getLeftClickListener());
        }
        if (header.isHasHelp()) {
            changeHeaderRightIcon(right, R.drawable.yardimbeyaz, header.getRightClickListener());
        }
        if (header.isGarantiFiloWebPage()) {
            // The logo is forced visible and clicking it runs the right click listener.
            changeHeaderImageIcon(logo, R.drawable.headerlogo, header.getRightClickListener());
        }
    }

    /**
     * On an empty stack, getHeader(-1) yields a default header and removeHeader(-1) does nothing,
     * so this draws the default header.
     */
    public static void removeAndSetHeader(ImageView left, ImageView logo, TextView title, View right) {
        HeaderUtil currentHeaderUtility = getHeader(allHeaderUtilData.size() - 1);
        if (currentHeaderUtility.getAnaliticsName() != null && !currentHeaderUtility.getAnaliticsName().isEmpty()) {
            GAManager.getInstance().parseAnaliticsDataAndLog(currentHeaderUtility.getAnaliticsName() + " Back");
        }
        // The pop must come before prepareHeader so the redraw uses the previous screen's entry.
        HeaderUtility.removeHeader(allHeaderUtilData.size() - 1);
        prepareHeader(left, logo, title, right);
    }

    public static void addHeaderUtil(HeaderUtil util, ImageView left, ImageView logo, TextView title, View right) {
        addHeader(getHeaderUtilByLevel(util));
        prepareHeader(left, logo, title, right);
    }

    private static void prepareHeader(ImageView left, ImageView logo, TextView title, View right) {
        HeaderUtil currentHeaderUtility = getHeader(allHeaderUtilData.size() - 1);
        level = currentHeaderUtility.getLevel();
        setHeaderComponentVisibility(left, logo, title, right, currentHeaderUtility);
    }

    /**
     * Base table: LEVEL0 hides only the title, LEVEL1 shows only the title, LEVEL2 shows left and
     * title; a null level keeps all four visible. Flags then override it: for example, LEVEL1 with
     * hasHelp shows the title and right icon, and the left icon and logo stay invisible.
     */
    private static HeaderUtil getHeaderUtilByLevel(HeaderUtil header) {
        int left = View.VISIBLE;
        int right = View.VISIBLE;
        int title = View.VISIBLE;
        int logo = View.VISIBLE;

        if (header.getLevel() == FragmentLevel.LEVEL0) {
            title = View.INVISIBLE;
        } else if (header.getLevel() == FragmentLevel.LEVEL1) {
            left = View.INVISIBLE;
            title = View.VISIBLE;
            right = View.INVISIBLE;
            logo = View.INVISIBLE;
        } else if (header.getLevel() == FragmentLevel.LEVEL2) {
            logo = View.INVISIBLE;
            title = View.VISIBLE;
            right = View.INVISIBLE;
        }

        if (header.isShouldComeBack()) {
            left = View.VISIBLE;
        }
        if (header.isHasHelp()) {
            right = View.VISIBLE;
        }
        // A web page header always shows the logo instead of the title, whatever the level.
        if (header.isGarantiFiloWebPage()) {
            logo = View.VISIBLE;
            title = View.INVISIBLE;
        }

        // Copies every field into a new object, so the caller's instance is not itself pushed.
        return new HeaderUtil.HeaderUtilBuilder()
                .leftClickListener(header.getLeftClickListener())
                .rightClickListener(header.getRightClickListener())
                .headerText(header.getHeaderText())
                .level(header.getLevel())
                .shouldComeBack(header.isShouldComeBack())
                .hasHelp(header.isHasHelp())
                .left(left)
                .logo(logo)
                .title(title)
                .right(right)
                .garantiFiloWebPage(header.isGarantiFiloWebPage())
                .analiticsName(header.getAnaliticsName())
                .build();
    }

    public static HeaderUtil getHeader(int index) {
        HeaderUtil header = null;
        // An out-of-range or negative index yields a fresh default header instead of throwing, so
        // callers can read the top of an empty stack.
        if (allHeaderUtilData.size() > index && index >= 0) {
            header = allHeaderUtilData.get(index);
        }

        if (header == null) {
            return new HeaderUtil.HeaderUtilBuilder().build();
        }

        return header;
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public static void removeHeader(int index) {
        if (allHeaderUtilData.size() > index && index >= 0) {
            allHeaderUtilData.remove(index);
        }
    }

    private static void addHeader(HeaderUtil header) {
        allHeaderUtilData.add(header);
    }

    public static void resetHeader() {
        allHeaderUtilData.clear();
    }

    public static List<HeaderUtil> getAllHeaderUtilData() {
        return allHeaderUtilData;
    }

    public static FragmentLevel getLevel() {
        return level;
    }

    public static void setLevel(FragmentLevel level) {
        HeaderUtility.level = level;
    }
}
