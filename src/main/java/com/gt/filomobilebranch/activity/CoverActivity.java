/*
 * Drives the entry screen shown before login. onCreate registers a connectivity receiver, may show
 * a security-logout warning, and replaces the session with an empty one. It makes sure pre-login
 * initial values are loaded before wiring the four menu entries, sets every label from CMS text,
 * and enables the emergency call button only for a valid number. The nested listeners each start a
 * login or non-login activity, and onDestroy unregisters the receiver registered here.
 */
package com.gt.filomobilebranch.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.common.constant.DialogType;
import com.gt.common.constant.ValidationResultType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.validator.PhoneNumberValidator;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.filomobilebranch.receiver.NetworkConnectionReceiver;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.NotificationTokenUtil;
import com.gt.filomobilebranch.utility.PhoneClickListener;
import com.gt.service.model.SessionData;
import com.gt.service.service.InitialValuesService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.InitalValues;
import com.gt.service.utility.LanguageManager;

/**
 * Cover screen offering the login options, the pre-login menu entries
 * and the emergency help line.
 *
 */

public class CoverActivity extends BaseActivity {
	private LinearLayout coverMenuItem1;
	private LinearLayout coverMenuItem2;
	private LinearLayout coverMenuItem3;
	private LinearLayout coverMenuItem4;
	/**
	 * Held so onDestroy can unregister the same receiver instance that onCreate registered.
	 */
	private NetworkConnectionReceiver receiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContext.getInstance().setRunningActivity(this);

		super.onCreate(savedInstanceState);
		// Listens for connectivity changes for as long as this activity lives; the matching
		// unregister is in onDestroy.
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new NetworkConnectionReceiver();
		registerReceiver(receiver, intentFilter);
		GAManager.getInstance().logPageView("cover-page");
		setContentView(R.layout.activity_cover);
		TextView welcomeTxtVw = (TextView) findViewById(R.id.coverWelcomeTxtVw);
		TextView loginTxtVw = (TextView) findViewById(R.id.coverLoginTextVw);
		Button corporateLoginBtn = (Button) findViewById(R.id.coverCorporateLoginBtn);
		Button personalLoginBtn = (Button) findViewById(R.id.coverPersonalLoginBtn);
		TextView menuItemTxtVw1 = (TextView) findViewById(R.id.coverMenuItemTxtVw1);
		TextView menuItemTxtVw2 = (TextView) findViewById(R.id.coverMenuItemTxtVw2);
		TextView menuItemTxtVw3 = (TextView) findViewById(R.id.coverMenuItemTxtVw3);
		TextView menuItemTxtVw4 = (TextView) findViewById(R.id.coverMenuItemTxtVw4);
		coverMenuItem1 = (LinearLayout) findViewById(R.id.coverMenuItem1);
		coverMenuItem2 = (LinearLayout) findViewById(R.id.coverMenuItem2);
		coverMenuItem3 = (LinearLayout) findViewById(R.id.coverMenuItem3);
		coverMenuItem4 = (LinearLayout) findViewById(R.id.coverMenuItem4);
		Intent intent =  getIntent();
		// Callers that ended a session for security reasons pass this extra; without it the flag
		// defaults to false and no dialog is shown.
		if (intent.getBooleanExtra("showSecurityLogoutWarning", false)){
			// The warning is skipped when the activity is already finishing.
			if(!isFinishing()){
				final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(), LanguageManager.getInstance().getCMSLabelText("common", "ok-btn") , LanguageManager.getInstance().getCMSMessageText("common", "msg8"),  DialogType.WARNING, null);
				dialog.show();
				// The OK button handler is attached only if the dialog actually opened, and it
				// just dismisses the dialog.
				if (dialog.isShowing()) {
					dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		}
		// Every visit to the cover screen starts from a blank session, discarding whatever state
		// the previous session held.
		AppContext.getInstance().setSessionData(new SessionData());
		// Initial values are fetched when none are cached or a refresh was requested; the menu
		// entries get click listeners only after that fetch succeeds, so after an error they stay
		// inert.
		if(AppContext.getInstance().getAppInitialValues()==null || AppContext.getInstance().isShouldPreLoginMenuCalled()){
			InitialValuesService.getPreLoginInitalValues(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<InitalValues>() {

				@Override
				public void onSuccess(BaseServiceOutput<InitalValues> input) {
					// Clearing the flag means the next cover visit reuses the loaded values
					// instead of fetching again.
					AppContext.getInstance().setShouldPreLoginMenuCalled(false);
					// The index does not follow layout order: entries 1 to 4 open menus 0, 2, 1
					// and 3, so the second entry (accident case) sends 2 and the third (contact
					// us) sends 1.
					coverMenuItem1.setOnClickListener(new NonLoginActivityListener(0));
					coverMenuItem2.setOnClickListener(new NonLoginActivityListener(2));
					coverMenuItem3.setOnClickListener(new NonLoginActivityListener(1));
					coverMenuItem4.setOnClickListener(new NonLoginActivityListener(3));
				}

				@Override
				public void onError(ServiceException exception) {
					GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error") , DialogType.ERROR);
				}
			});
		}else{
			// Same mapping as the success branch, applied at once because the values are already
			// cached.
			coverMenuItem1.setOnClickListener(new NonLoginActivityListener(0));
			coverMenuItem2.setOnClickListener(new NonLoginActivityListener(2));
			coverMenuItem3.setOnClickListener(new NonLoginActivityListener(1));
			coverMenuItem4.setOnClickListener(new NonLoginActivityListener(3));
		}
		Button emergencyHelpCallBtn = (Button) findViewById(R.id.coverMenuEmergencyHelpCallBtn);
		personalLoginBtn.setOnClickListener(new UserLoginBtnListener());
		corporateLoginBtn.setOnClickListener(new CorporateLoginBtnListener());
		welcomeTxtVw.setText(LanguageManager.getInstance().getCMSLabelText("welcome", "welcome"));
		loginTxtVw.setText(LanguageManager.getInstance().getCMSLabelText("welcome", "please-login"));
		corporateLoginBtn.setText(LanguageManager.getInstance().getCMSLabelText("welcome", "manager-button"));
		personalLoginBtn.setText(LanguageManager.getInstance().getCMSLabelText("welcome", "user-button"));
		menuItemTxtVw1.setText(LanguageManager.getInstance().getCMSLabelText("welcome", "contracted-service-button"));
		menuItemTxtVw2.setText(LanguageManager.getInstance().getCMSLabelText("welcome", "accident-case-button"));
		menuItemTxtVw3.setText(LanguageManager.getInstance().getCMSLabelText("welcome", "contact-us-button"));
		menuItemTxtVw4.setText(LanguageManager.getInstance().getCMSLabelText("welcome", "more-button"));

		emergencyHelpCallBtn.setText(LanguageManager.getInstance().getCMSLabelText("welcome", "emergency-button"));
		// The emergency number comes from CMS text; it is checked against an 11-digit and a
		// 7-digit pattern, and the button is clickable only if either validator reports VALID.
		String mobilePhone = LanguageManager.getInstance().getCMSLabelText("welcome", "emergency-phone-number");
		PhoneNumberValidator phoneNumberValidate = new PhoneNumberValidator("[0-9]{11}");
		PhoneNumberValidator phoneNumberValidate2 = new PhoneNumberValidator("[0-9]{7}");
		boolean isvalid = phoneNumberValidate.validate(mobilePhone).getValidationResultType() == ValidationResultType.VALID
				|| phoneNumberValidate2.validate(mobilePhone).getValidationResultType() == ValidationResultType.VALID;
		if(isvalid){
			String coverPgDrvHelpline = GAManager.getFormattedAnaliticsName("Cover Page","Interaction","Cover Page Helpline");
			// Spaces are stripped only here, from the number passed to the call listener; the
			// validation above ran on the unmodified text.
			emergencyHelpCallBtn.setOnClickListener(new PhoneClickListener(mobilePhone.replaceAll(" ", ""),this,coverPgDrvHelpline));
		}
		// Sends the notification token to the backend each time the cover screen is created.
		NotificationTokenUtil.getInstance().sendTokenToBackend(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering keeps a second pass through here from
		// unregistering the same receiver again.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onBackPressed(){
		// Back from the cover screen exits the app instead of returning to an earlier activity.
		ActivityUtils.exitApp();
	}

	/**
	 * Opens the corporate login screen.
	 */
	private class CorporateLoginBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			GAManager.getInstance().log("Cover Page", "Interaction", "Contract Login",null);
			Intent intent = new Intent(CoverActivity.this,CorporateLoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the personal login screen.
	 */
	private class UserLoginBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			GAManager.getInstance().log("Cover Page", "Interaction", "Driver Login",null);
			Intent intent = new Intent(CoverActivity.this,PersonalLoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the non-login main screen with the selected menu entry.
	 */
	private class NonLoginActivityListener implements View.OnClickListener {
		/** The selected non login menu. */
		private int selectedNonLoginMenu;

		/**
		 * Instantiates a new non login activity listener.
		 *
		 * @param selectedNonLoginMenu the selected non login menu
		 */
		NonLoginActivityListener(int selectedNonLoginMenu){
			this.selectedNonLoginMenu = selectedNonLoginMenu;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CoverActivity.this,NonLoginMainActivity.class);
			// NonLoginMainActivity receives the menu index under the "selectedNonLoginMenu" extra
			// key.
			intent.putExtra("selectedNonLoginMenu", selectedNonLoginMenu);
			startActivity(intent);
		}
	}
}
