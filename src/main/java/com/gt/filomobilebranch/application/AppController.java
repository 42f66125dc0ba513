/*
 * Registers itself with AppContext at startup, records the device IP address as a Crashlytics
 * custom key, sets the build flavor and loads the offline CMS content. It also keeps a flag for
 * whether a pop-up is showing. It forwards JavaScript calls, with URLs built by EventBus, to the
 * web fragment of the current base activity.
 */
package com.gt.filomobilebranch.application;

import android.webkit.ValueCallback;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gt.common.constant.FlavorConstant;
import com.gt.common.utility.DeviceInfoUtil;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.EventBus;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.utility.LanguageManager;

public class AppController extends MultiDexApplication {

    private boolean isShowingAnyPopUp;

    @Override
    public void onCreate() {

        super.onCreate();
        AppContext.getInstance().setAppContContext(this);
        String ipAddress = DeviceInfoUtil.getIPAddress(true);
        FirebaseCrashlytics.getInstance().setCustomKey("IPAddress", ipAddress);

        setFlavor();

        LanguageManager.getInstance().fillOfflineCMSContent(getApplicationContext());
    }

    public static void setFlavor() {
        // Static, so it can be called without an application instance; each call sets the flavor
        // to "prd".
        FlavorConstant.setBuildFlavor("prd");
    }

    public boolean isShowingAnyPopUp() {
        return this.isShowingAnyPopUp;
    }

    /**
     * showPopUp and dismissPopUp only toggle the flag; nothing here shows or hides a view.
     */
    public void showPopUp() {
        this.isShowingAnyPopUp = true;
    }

    public void dismissPopUp() {
        this.isShowingAnyPopUp = false;
    }

    public void subscribeCallBack(String cat, String subcat, String action) {
        // Each category is subscribed once. The JavaScript call runs only if AppContext has no
        // record for cat, and the record is set only after the call is issued. With no web
        // fragment nothing is marked, so a later call tries again.
        if (!AppContext.getInstance().checkIfSubscribedCallBack(cat)) {
            if (ActivityUtils.getBaseActivity().getGfyWebFragment() != null) {
                ActivityUtils.getBaseActivity().getGfyWebFragment().evaluateJs(EventBus.getSelectUrl(cat, subcat, action), null);
                AppContext.getInstance().setJsCallbackValue(cat, true);
            }
        }
    }

    /**
     * Same as the three-argument form, with no callback for the JavaScript result.
     */
    public void dispatcEvent(String eventStr, String paramStr) {
        dispatcEvent(eventStr, paramStr, null);
    }

    public void dispatcEvent(String eventStr, String paramStr, ValueCallback<String> callback) {
        // Without a web fragment the event is dropped silently.
        if (ActivityUtils.getBaseActivity().getGfyWebFragment() != null) {
            String url = EventBus.getDispatchUrl(eventStr, paramStr);
            ActivityUtils.getBaseActivity().getGfyWebFragment().evaluateJs(url, callback);
        }
    }
}
