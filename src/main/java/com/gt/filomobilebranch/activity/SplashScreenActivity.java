/*
 * Runs the launch screen. It drops a duplicate launcher instance, flushes or initialises the web
 * cookie store, warns when there is no network, and then hands off on the UI thread to the
 * start-up checks. Start-up goes on even after the no-connection warning. The
 * always-finish-activities check is the one step that stops it, showing a dialog instead of
 * continuing.
 */
package com.gt.filomobilebranch.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.gt.common.constant.DialogType;
import com.gt.common.utility.AppPref;
import com.gt.common.utility.ConnectionControl;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.AppStartUtil;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.utility.AndroidSystemUtils;
import com.gt.service.utility.LanguageManager;

public class SplashScreenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here skips setting the running activity, and every later step, for an instance
		// that has already finished itself.
		if (checkIfAlreadyLoaded()) {
			return;
		}

		AppContext.getInstance().setRunningActivity(this);

		setContentView(R.layout.activity_splashscreen);
		GAManager.getInstance().logPageView("splash");
		// From API 21, CookieManager.flush() writes cookies out itself, while older releases need
		// a CookieSyncManager instance created first.
		if (Build.VERSION.SDK_INT >= 21) {
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager.createInstance(ActivityUtils.getBaseActivity()
					.getAppController().getApplicationContext());
		}
		if (!ConnectionControl.isConnectingToInternet(this)) {
			AppStartUtil.openDialog(LanguageManager.getInstance()
					.getCMSWarningsErrorText("common", "no-connection-msg"),
					DialogType.WARNING);
		}
		applyRootLogic();
	}

	private boolean checkIfAlreadyLoaded() {
		// Finishes only when this is not the task root and the intent is a launcher ACTION_MAIN
		// one. A non-root instance started in any other way stays.
		if (!isTaskRoot()) {
			if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
				if (getIntent().getAction() != null
						&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
					finish();
					return true;
				}
			}
		}
		return false;
	}

	private void checkAndopenCoverActivity() {
		ActivityUtils.getBaseActivity().runOnUiThread(() -> {

			if (AndroidSystemUtils.isAlwaysFinishActivitiesEnabled(ActivityUtils.getBaseActivity().getAppController()
					.getApplicationContext())) {
				AppStartUtil.openDialog(LanguageManager.getInstance()
						.getCMSMessageText("common",
								"always-finish-activities"),
						DialogType.WARNING, LanguageManager.getInstance()
								.getCMSLabelText("common", "ok-btn"),
						true);
			} else {
				// Stored CMS texts are loaded only when both the enCMSTexts and trCMSTexts entries
				// exist. If either is missing, control still goes on to the session check.
				if (AppPref.getInstance().getCMSText(ActivityUtils.getBaseActivity().getAppController()
						.getApplicationContext(), "enCMSTexts") != null
						&& AppPref.getInstance().getCMSText(ActivityUtils.getBaseActivity().getAppController()
								.getApplicationContext(), "trCMSTexts") != null) {
					LanguageManager.getInstance().fillCMSContent(ActivityUtils.getBaseActivity().getAppController()
							.getApplicationContext());
				}

				GFYLogger.info("appinfo", "proceed to control case");
				AppStartUtil.getSessionAndDoControl();
			}
		});
	}

	public void applyRootLogic() {
		AppContext.getInstance().setDeviceRooted(false);
		checkAndopenCoverActivity();
	}
}
