/*
 * Shows a session-timeout warning dialog with a one-minute countdown and logs the user out unless
 * they choose to continue. One shared instance holds the dialog, the timer and a popupShown flag,
 * and the flag blocks a second popup while one is open. resetTimerWithPopUp builds a fresh timer
 * and dialog each time. Continuing cancels the timer and reports user activity to the web view.
 * Choosing logout, or the countdown ending on a corporate or personal main activity, ends the
 * session.
 */
package com.gt.filomobilebranch.utility;

import android.os.CountDownTimer;
import android.view.View;

import com.gt.common.constant.DialogType;
import com.gt.filomobilebranch.activity.CorporateMainActivity;
import com.gt.filomobilebranch.activity.PersonalMainActivity;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.service.utility.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class TimeUtils {

	private static TimeUtils instance = null;

	/*
	 * Duration of the user action session
	 */
	public static final int SESSION_DURATION = 30 * 60 * 1000;

	private boolean popupShown;
	/**
	 * Countdown length in milliseconds; the initial message hard-codes "60" seconds to match this
	 * value.
	 */
	private static int millisInPopup = 60*1000;
	private CountDownTimer timer;
	GTDialog alertDialog;

	/*
	 * Method to provide the instance of timer and
	 * create instance if it's null
	 */
	public static TimeUtils getInstance() {
		if (instance == null) {
			synchronized (TimeUtils.class) {
				setInstance();
			}
		}
		return instance;
	}

	//To create instance of TimeUtils if it's null
	public static void setInstance() {
		if (instance == null) {
			instance = new TimeUtils();
		}
	}

	//To initialize timer if popUp displays
	private void initTimer(){
		// Ticks once per second and each tick rewrites the dialog text, so alertDialog must be
		// assigned before timer.start() is called.
		timer = new CountDownTimer(millisInPopup, 1000) {

			public void onTick(long millisUntilFinished) {

				// Despite the name this holds seconds, not minutes: 45000 ms remaining gives "45".
				String minutesLeft = millisUntilFinished / 1000 + "";
				List<String> variables=new ArrayList<>();
				variables.add(minutesLeft);
				String message = LanguageManager.getInstance().getCMSMessageText("common",
                        "session-message-timeout-warning");
				message = LanguageManager.getInstance().replaceCMSVariables(message, variables);
				alertDialog.setMessageText(message);
			}

			public void onFinish() {
				popupShown = false;
				// On any other activity the countdown ending only closes the dialog, without
				// logging out.
				if (ActivityUtils.getBaseActivity() instanceof CorporateMainActivity || ActivityUtils.getBaseActivity() instanceof PersonalMainActivity) {
					endSession();
				} else {

					alertDialog.dismiss();
				}
				}
			};
	}

	//To show the session timeout warning popup with a countdown
	public void resetTimerWithPopUp() {
		if(popupShown){
			return;
		}
		initTimer();
		List<String> variables=new ArrayList<>();
		variables.add("60");
		String msg=LanguageManager.getInstance().getCMSMessageText("common",
         "session-message-timeout-warning");
		msg=LanguageManager.getInstance().replaceCMSVariables(msg, variables);
			alertDialog = new GTDialog(ActivityUtils.getBaseActivity(),
				LanguageManager.getInstance().getCMSLabelText("common", "continue-btn"),
				msg,
				DialogType.WARNING, LanguageManager.getInstance().getCMSLabelText("common",
                    "logout-btn"));
		alertDialog.show();
		// The timer and button listeners are wired only if the dialog actually appeared, so
		// popupShown stays false otherwise and a later call can try again.
		if (alertDialog.isShowing()) {
			popupShown = true;
			timer.start();
			alertDialog.getYesButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupShown = false;
					resetAndStartTimer();
					alertDialog.cancel();
				}
			});
			alertDialog.getNoButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupShown = false;
					timer.cancel();
					endSession();

				}
			});
		}
	}

	//To stop the countdown and report user activity to the webview
	private void resetAndStartTimer() {
		timer.cancel();
		ActivityUtils.getBaseActivity().getGfyWebFragment().evaluateJs(EventBus.getDispatchUrl(
				"USER_ACTIVITY_ACTION", null), null);
	}

	//To end session
	private void endSession() {
		timer.cancel();
		alertDialog.dismiss();
		LoginRouteUtility.doLogout(false);
	}
}
