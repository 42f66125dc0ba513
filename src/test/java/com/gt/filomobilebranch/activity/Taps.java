/*
 * Static helpers that the logged-in screen tests share to act as a user on MainActivity and to
 * read, through Robolectric shadows, what the app hands to its web view and to other apps. Each
 * tap ends with Phone.run(800) so the screen change it causes has happened before the caller
 * asserts. web, portal and lastScript all reach the same WebView inside the BaseActivity's web
 * fragment. started consumes the next recorded started intent, and installHandler registers an
 * outside activity so that such intents resolve.
 */
package com.gt.filomobilebranch.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.JSInterface;

import org.robolectric.RuntimeEnvironment;

import phone.Phone;

/**
 * What a user taps on the logged-in screens (footer tabs, menu cells, header icons), and what the
 * web view and the phone around the app see.
 */
public final class Taps {

    private Taps() {
    }

    /** Taps the footer tab at this position. */
    public static void tab(Activity main, int position) {
        GridView footer = ((MainActivity) main).getFooterTabGridVw();
        // The position is passed as the id too, so the footer's listener gets the same value for
        // both.
        footer.performItemClick(footer.getChildAt(position), position, position);
        Phone.run(800);
    }

    /** Taps the row of the shown cell list whose text is this. */
    public static void cell(Activity main, String text) {
        ListView list = main.findViewById(R.id.cellList);
        // Only rows laid out as children are searched, so a cell scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                Phone.run(800);
                return;
            }
        }
        // The message lists the texts the list did show, to tell what was there instead.
        throw new AssertionError("no cell " + text + " in " + Phone.texts(list));
    }

    /** Taps the header's bell. */
    public static void bell(Activity main) {
        ((ViewGroup) main.findViewById(R.id.toolbarRightImgVw)).getChildAt(0).performClick();
        Phone.run(800);
    }

    /** The bell's badge text, or null when the badge is hidden. */
    public static String badge(Activity main) {
        ViewGroup bell = main.findViewById(R.id.toolbarRightImgVw);
        // Child 0 of the bell group is the icon that bell taps and child 1 the badge; a visible
        // badge's first text is its count.
        return bell.getChildAt(1).getVisibility() == ViewGroup.VISIBLE ? Phone.texts(bell.getChildAt(1)).get(0) : null;
    }

    /** The portal's web view. */
    public static WebView web(Activity main) {
        // Reached through the running web fragment's view, so it holds only while that fragment is
        // shown.
        return ((BaseActivity) main).getGfyWebFragment().getWebFragmentView().findViewById(R.id.webview);
    }

    /** The bridge the portal page calls as window.android (the page itself runs on the backend's side). */
    public static JSInterface portal(Activity main) {
        // Looked up by the name "android" under which the app registered the bridge on the
        // WebView.
        return (JSInterface) shadowOf(web(main)).getJavascriptInterface("android");
    }

    /** The script the app last ran in the portal page. */
    public static String lastScript(Activity main) {
        return shadowOf(web(main)).getLastEvaluatedJavascript();
    }

    /** The activity intent the app last started, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Puts on the phone an app that handles intents like this one (a dialer, a maps app). */
    public static void installHandler(Intent intent) {
        // A ResolveInfo pointing at an activity outside the app lets the package manager resolve
        // matching intents; the component is also added so the activity exists on the phone.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "phone.apps";
        info.activityInfo.name = "phone.apps.Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName("phone.apps", "phone.apps.Handler"));
    }
}
