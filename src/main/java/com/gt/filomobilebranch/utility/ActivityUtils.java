/*
 * Static helpers that take the running activity from AppContext and use it to navigate: swapping
 * the content fragment for the selected tab, restarting at the cover screen, moving to another
 * activity or closing the task. Each helper reads the running activity again on every call, so it
 * acts on whichever BaseActivity AppContext reports at that moment and expects one to be
 * registered.
 */
package com.gt.filomobilebranch.utility;

import android.content.Intent;
import android.os.Bundle;

import com.gt.filomobilebranch.activity.BaseActivity;
import com.gt.filomobilebranch.activity.CorporateMainActivity;
import com.gt.filomobilebranch.activity.CoverActivity;
import com.gt.filomobilebranch.activity.MainActivity;
import com.gt.filomobilebranch.fragment.InAppWebFragment;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.TabBar;
import com.gt.service.utility.LanguageManager;

/**
 * Utility class for activities
 *
 */
public class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Gets current activity if it extends BaseActivity or parent of current activity
     *
     * @return BaseActivity
     */
    public static BaseActivity getBaseActivity() {
        // The cast is unchecked, so a running activity that is not a BaseActivity throws
        // ClassCastException here.
        return (BaseActivity) AppContext.getInstance().getRunningActivity();
    }

    /**
     * Gets current activity if it is MainActivity
     *
     * @return MainActivity or null
     */
    public static MainActivity getMainActivity() {
        // getBaseActivity is called twice, so the type check and the returned value each read
        // AppContext separately.
        if (getBaseActivity() instanceof MainActivity) {
            return (MainActivity) getBaseActivity();
        } else {
            return null;
        }
    }

    /**
     * changes the fragment at container for url
     */
    public static void changeFragmentForTabbar() {
        InAppWebFragment fragment;
        // The selected tab index is used directly as a list index; an index outside the tab list
        // throws IndexOutOfBoundsException.
        TabBar seleted = AppContext.getInstance().getAppInitialValues().getTabBarList().get(AppContext.getInstance().getSelectedTabIndex());
        String seletedUrl = seleted.getRelativeUrl();
        // A relative URL reuses the activity's existing web fragment with that path. Otherwise the
        // tab's URL field is a CMS key under global-table, which is translated to an address and
        // loaded in a new InAppWebFragment.
        if (seletedUrl != null) {
            BaseActivity activity = getBaseActivity();
            activity.changeFragment(activity.getGfyWebFragment(), seletedUrl);
        } else {
            fragment = new InAppWebFragment();
            fragment.setUrl(LanguageManager.getInstance().getCMSLabelText("global-table", seleted.getUrl()));
            getBaseActivity().changeFragment(fragment);
        }
    }

    /**
     * Check if activity is right
     *
     * @return true if activity is CorporateMainActivity, otherwise false.
     */
    public static boolean isCorporateMainActivity() {
        return getBaseActivity() instanceof CorporateMainActivity;
    }

    /**
     * Redirects to the CoverActivity
     * @param bundleToGive
     */
    public static void redirectToCoverPage(Bundle bundleToGive) {
        // Shared navigation state is reset (first tab, no open URL, no cached cells, top header
        // level) before the cover screen starts, so it begins from a clean state.
        AppContext.getInstance().setSelectedTabIndex(0);
        AppContext.getInstance().setOpenedUrl(null);
        AppContext.getInstance().setShowedCells(null);

        HeaderUtility.setLevel(HeaderUtility.FragmentLevel.LEVEL0);

        Intent intent = new Intent(ActivityUtils.getBaseActivity(), CoverActivity.class);
        if (bundleToGive != null) {
            intent.putExtras(bundleToGive);
        }
        // The cover activity is started from the current one before that one is finished, which
        // removes it from the back stack.
        ActivityUtils.getBaseActivity().startActivity(intent);
        ActivityUtils.getBaseActivity().finish();
    }

    /**
     * Exits app
     */
    public static void exitApp() {
        // finishAffinity closes this activity and every activity below it in the same task.
        getBaseActivity().finishAffinity();
    }


    /**
     * Starts the given activity and finishes the current one, so pressing back does not return to
     * it.
     */
    public static void redirectToActivity(Class<?> activityClass) {
        Intent intent = new Intent(ActivityUtils.getBaseActivity(), activityClass);
        getBaseActivity().startActivity(intent);
        getBaseActivity().finish();
    }
}
