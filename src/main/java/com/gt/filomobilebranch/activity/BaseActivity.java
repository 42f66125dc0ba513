/*
 * Common base for the app's activities: it picks the theme, keeps the AppContext singleton across
 * process recreation, and swaps fragments into a container while tracking the running fragment and
 * a depth counter. It routes activity and permission results to map, phone and web-view helpers.
 * It also implements the ActivityControlCallBack hooks (connection, server and general errors,
 * logout, progress spinner), which post dialogs to the UI thread of the activity returned by
 * ActivityUtils.getBaseActivity(). Touch handling reports user activity to the web fragment while
 * the session is authenticated. Subclasses must set containerFragmentId before opening fragments,
 * and must set mapUtils and phoneClickListener before the location and phone flows run.
 */
package com.gt.filomobilebranch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.gt.common.constant.Constants;
import com.gt.common.constant.DialogType;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.PermissionUtils;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.application.AppController;
import com.gt.filomobilebranch.fragment.ContractedServiceFragment;
import com.gt.filomobilebranch.fragment.GFYWebFragment;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.filomobilebranch.fragment.InAppWebFragment;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.AppStartUtil;
import com.gt.filomobilebranch.utility.EventBus;
import com.gt.filomobilebranch.utility.FragmentUtil;
import com.gt.filomobilebranch.utility.GFYExceptionHandler;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.filomobilebranch.utility.LogoutClickListener;
import com.gt.filomobilebranch.utility.MapUtils;
import com.gt.filomobilebranch.utility.MenuUtil;
import com.gt.filomobilebranch.utility.PhoneClickListener;
import com.gt.filomobilebranch.view.TransparentProgressDialog;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.SubTable;
import com.gt.service.utility.ActivityControlCallBack;
import com.gt.service.utility.AndroidSystemUtils;
import com.gt.service.utility.LanguageManager;

public class BaseActivity extends ActivityControlCallBack implements
		View.OnTouchListener {

	protected View.OnClickListener cellBackListener;
	protected TransparentProgressDialog progressDialog;
	/**
	 * Layout id of the container that FragmentUtil.openNewFragment fills in changeFragment;
	 * subclasses assign it in their onCreate.
	 */
	protected int containerFragmentId;
	protected ImageView toolbarLeftImgVw;
	protected TextView toolbarHeaderTxtVw;
	protected ImageView toolbarHeaderImgVw;
	protected View toolbarRightImgVw;
	protected TextView toolbarRightImgAuxVw;
	protected boolean inCellWithTable;
	protected SubTable selectedTable;
	protected GFYWebFragment gfyWebFragment;
	/**
	 * Reset to 0 in onCreate and increased by one for each fragment opened through FragmentUtil in
	 * changeFragment; an in-place web route change does not increase it.
	 */
	protected int depthLevel;
	/**
	 * Last fragment passed to changeFragment; file-chooser results are routed by its type, and
	 * changeFragment uses it to decide whether a web route can be reused.
	 */
	protected Fragment runningFragment;
	private Fragment prevRunningFragment;
	private MapUtils mapUtils;
	private PhoneClickListener phoneClickListener;
	protected Toolbar headerToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setTheme runs before super.onCreate so the chosen style is in place for what
		// super.onCreate sets up; the two personal activities get personalTheme and all others
		// AppTheme.
		if (this instanceof PersonalLoginActivity || this instanceof PersonalMainActivity) {
			setTheme(R.style.personalTheme);
		}
		else {
			setTheme(R.style.AppTheme);
		}

		depthLevel = 0;
		gfyWebFragment = new GFYWebFragment();
		resetHeader();
		progressDialog = new TransparentProgressDialog(this,
				R.drawable.spinner);
		// Restores the AppContext singleton from the bundle written in onSaveInstanceState, before
		// super.onCreate runs; any failure is only logged, so a bad bundle does not stop the
		// activity from starting.
		if (savedInstanceState != null) {
			try {
				if (savedInstanceState.containsKey("APP_CONTEXT_BUNDLE")) {
					AppContext appContext = savedInstanceState
							.getParcelable("APP_CONTEXT_BUNDLE");
					if (appContext != null)
						AppContext.getInstance().setInstanceValues(appContext);
				}

			} catch (Exception e) {
				GFYLogger.error("Exception", "app context saved instance error");
			}
		}
		super.onCreate(savedInstanceState);

		// The splash screen is the only activity that does not construct a GFYExceptionHandler.
		if (!(this instanceof SplashScreenActivity)) {
			new GFYExceptionHandler(this);
		}
	}

	public static void resetHeader() {
		HeaderUtility.resetHeader();
	}

	/**
	 * A location-settings result re-runs the map permission check only on RESULT_OK, and mapUtils
	 * must already be set. A file-chooser result goes to the web view of the running fragment when
	 * it is a GFYWebFragment or an InAppWebFragment; otherwise the result is not handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode,
				intent);

		if (requestCode == Constants.REQUEST_CHECK_SETTINGS) {
			//request was made for enabling gps
			if (resultCode == Activity.RESULT_OK) {
				//user clicked ok button
				mapUtils.checkPermissionAndGetLocation();
			}
		} else if (requestCode == Constants.FILECHOOSER_RESULTCODE) {
			// request was made for file upload

			if (this.runningFragment instanceof GFYWebFragment) {
				((GFYWebFragment) this.runningFragment).getWebViewUtil().
						handleResultUploadMessages(resultCode, intent);
			}
			else if (this.runningFragment instanceof InAppWebFragment) {
				((InAppWebFragment) this.runningFragment).getWebViewUtil().
						handleResultUploadMessages(resultCode, intent);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Acts only on this app's request code and only on the first permission and its result;
		// the empty arrays of an interrupted request are ignored.
		if (requestCode == PermissionUtils.getReqCode() && permissions.length > 0 && grantResults.length > 0) {
			switch (permissions[0]) {
				case Manifest.permission.CALL_PHONE:
					handlePermissionResultForPhone(grantResults[0]);
					break;
				case Manifest.permission.ACCESS_FINE_LOCATION:
					handlePermissionResultForMap(grantResults[0]);
					break;
				case Manifest.permission.CAMERA:
					// Camera results reopen the image chooser on the held gfyWebFragment, not on
					// runningFragment.
					getGfyWebFragment().getWebViewUtil().getChromeClient().openImageChooser();
					break;
			}
		}
	}

	/**
	 * A denial shows the warning only from API 23 on and only when
	 * shouldShowRequestPermissionRationale returns false; below API 23 a denial is silent.
	 */
	private void handlePermissionResultForPhone(int resultCode) {
		if (resultCode == PackageManager.PERMISSION_GRANTED) {
			startPhoneCallIntent();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE))
				GTDialog.openDialog(LanguageManager.getInstance().getCMSMessageText("common", "phone-never-ask-msg"), DialogType.WARNING);
		}
	}

	private void handlePermissionResultForMap(int resultCode) {
		if (resultCode == PackageManager.PERMISSION_GRANTED) {
			mapUtils.getLocation();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
				GTDialog.openDialog(LanguageManager.getInstance().getCMSMessageText("common", "location-never-ask-msg"), DialogType.WARNING);
		}
	}

	/**
	 * Asks for confirmation before leaving the app to call the number held by phoneClickListener.
	 * Click handlers are attached only if the dialog actually showed, and the cancel button is
	 * guarded because it may be null.
	 */
	public void startPhoneCallIntent() {
		final GTDialog dialog = new GTDialog(ActivityUtils.getBaseActivity(),
				LanguageManager.getInstance().getCMSLabelText("common", "continue-btn"),
				LanguageManager.getInstance().getCMSMessageText("common", "call-exit-message"),
				DialogType.WARNING,
				LanguageManager.getInstance().getCMSLabelText("common", "cancel-btn"));
		dialog.show();
		if (dialog.isShowing()) {
			dialog.getYesButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL);

					// without call permission, dial is used
					if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED) {
						// Without CALL_PHONE the intent becomes ACTION_DIAL, which opens the
						// dialer with the number filled in instead of placing the call.
						intent.setAction(Intent.ACTION_DIAL);
					}
					intent.setData(Uri.parse("tel:" + phoneClickListener.getPhoneNumber()));
					// Starts the intent only if some activity can handle the tel: URI, which
					// avoids ActivityNotFoundException on devices with no dialer.
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					}
				}
			});
			if (dialog.getNoButton() != null)
				dialog.getNoButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		}
	}

	public MapUtils getMapUtils() {
		return mapUtils;
	}

	public void setMapUtils(MapUtils mapUtils) {
		this.mapUtils = mapUtils;
	}

	public PhoneClickListener getPhoneClickListener() {
	    return phoneClickListener;
    }

    public void setPhoneClickListener(PhoneClickListener phoneClickListener) {
	    this.phoneClickListener = phoneClickListener;
    }

	/**
	 * ContractedServiceFragment is handed to MenuUtil instead of being opened directly; every
	 * other fragment from MenuUtil.getFragment goes through changeFragment.
	 */
	public void doExtraForSpecificFragments(String fragmentKey) {
		Fragment fragment = MenuUtil.getFragment(fragmentKey);

		if (fragment instanceof ContractedServiceFragment) {
			MenuUtil.doExtraForContractedServiceFragment((ContractedServiceFragment) fragment);
		} else {
			this.changeFragment(fragment);
		}
	}

	public void changeFragment(Fragment fragment) {
		this.changeFragment(fragment, null);
	}

	/**
	 * Opening web content while a web fragment is already running with a view only changes the
	 * route, and depthLevel stays the same. Any other case, such as a list fragment followed by a
	 * GFYWebFragment, increases depthLevel by one and opens a new fragment. The url goes to the
	 * held gfyWebFragment, not to the passed fragment. runningFragment is updated in both
	 * branches.
	 */
	public void changeFragment(Fragment fragment, String url) {

		boolean webView = fragment instanceof GFYWebFragment;
		boolean webFragmentActive = (this.gfyWebFragment != null
				&& this.gfyWebFragment.getWebFragmentView() != null);
		boolean isPrevFragWebView = this.runningFragment instanceof GFYWebFragment;

		if (webView && webFragmentActive && isPrevFragWebView) {

			this.gfyWebFragment.changeRoute(url);
		} else {
			depthLevel++;
			if (fragment instanceof GFYWebFragment && this.gfyWebFragment != null)
				this.gfyWebFragment.setUrl(url);
			FragmentUtil.openNewFragment(
					ActivityUtils.getBaseActivity(),
					fragment,
					containerFragmentId);

		}
		this.runningFragment = fragment;
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread. CoverActivity uses the plain
	 * openDialog; other activities pass the activity and the "ok-btn" key to
	 * openDialogWithActivity.
	 */
	@Override
	public void giveConnectionAlert() {
	    if (!(ActivityUtils.getBaseActivity() instanceof CoverActivity)) {
            ActivityUtils.getBaseActivity().runOnUiThread(
                    () -> GTDialog.openDialogWithActivity(
                            LanguageManager.getInstance().getCMSWarningsErrorText("common", "no-connection-msg"),
                            DialogType.WARNING,
                            "ok-btn",
                            ActivityUtils.getBaseActivity()));
        }
	    else {
            ActivityUtils.getBaseActivity().runOnUiThread(
                    () -> GTDialog.openDialog(
                            LanguageManager.getInstance().getCMSWarningsErrorText("common", "no-connection-msg"),
                            DialogType.WARNING));
        }
	}

	@Override
	public void doLogout() {

		ActivityUtils.getBaseActivity().runOnUiThread(() -> {

			new LogoutClickListener().logout(true);

		});
	}

	@Override
	public void serverErrorAlert() {
		ActivityUtils.getBaseActivity().runOnUiThread(
				GTDialog::openMessageExitApp);
	}

	/**
	 * The splash screen never shows the spinner; the actual show runs on the UI thread in
	 * showTransparentDialog.
	 */
	@Override
	public void showProggresDialog() {

		if (!(ActivityUtils.getBaseActivity() instanceof SplashScreenActivity)) {

			ActivityUtils.getBaseActivity().runOnUiThread(
					this::showTransparentDialog);
		}
	}

	@Override
	public void dismissProggresDialog() {
		ActivityUtils.getBaseActivity().runOnUiThread(
				this::dismissTransparentDialog);
	}

	@Override
	public void defaultErrorAlert() {
		ActivityUtils.getBaseActivity().runOnUiThread(
				() -> GTDialog.openDialog(
						LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"),
						DialogType.ERROR));
	}

	/**
	 * The view supplies the window token; HIDE_NOT_ALWAYS leaves the keyboard up if the user
	 * opened it explicitly.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Hides the keyboard, then, for an authenticated session, dispatches USER_ACTIVITY_ACTION into
	 * the current base activity's web fragment. It returns false so the touch is not consumed and
	 * the view's own handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		this.hideKeyboard(v);

		if (AppContext.getInstance().getSessionData().isAuthenticated()) {
			ActivityUtils
					.getBaseActivity()
					.getGfyWebFragment()
					.evaluateJs(
							EventBus.getDispatchUrl("USER_ACTIVITY_ACTION", null), null);
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// super dispatches the event normally first; its return value is discarded and false is
		// returned.
		super.dispatchTouchEvent(ev);

		// Only ACTION_DOWN counts, so one user-activity event is sent per gesture, and only while
		// MainActivity is the base activity and every link of the session chain is non-null.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& AppContext.getInstance() != null
				&& AppContext.getInstance().getSessionData() != null
				&& AppContext.getInstance().getSessionData().isAuthenticated()
				&& ActivityUtils.getBaseActivity() instanceof MainActivity) {

				gfyWebFragment
					.evaluateJs(EventBus.getDispatchUrl("USER_ACTIVITY_ACTION", null), null);
		}
		return false;
	}

	public int getContainerFragmentId() {
		return containerFragmentId;
	}

	public void setContainerFragmentId(int containerFragmentId) {
		this.containerFragmentId = containerFragmentId;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On each resume, while the device reports the always-finish-activities setting, a warning
		// is shown again. MainActivity gets a single-button dialog whose OK dismisses it and calls
		// logout(false, true); other activities use AppStartUtil.openDialog.
		if (!(this instanceof SplashScreenActivity))
		{
			boolean alwaysFinishActivitiesOn = AndroidSystemUtils.isAlwaysFinishActivitiesEnabled(
					ActivityUtils.getBaseActivity().getAppController().getApplicationContext());
			if (alwaysFinishActivitiesOn) {
				if (!(this instanceof MainActivity))
					AppStartUtil.openDialog(LanguageManager.getInstance().getCMSMessageText("common", "always-finish-activities"),
							DialogType.WARNING, LanguageManager.getInstance().getCMSLabelText("common", "ok-btn"), true);
				else {
					final GTDialog gtDialog = new GTDialog(ActivityUtils.getBaseActivity(),
							LanguageManager.getInstance().getCMSLabelText("common", "ok-btn"),
							LanguageManager.getInstance().getCMSMessageText("common", "always-finish-activities"),
							DialogType.WARNING, null);
							gtDialog.show();

					if (gtDialog.isShowing()) {
						gtDialog.getYesButton().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gtDialog.dismiss();
								new LogoutClickListener().logout(false, true);
							}
						});
					}
				}
			}
		}


	}

	public TransparentProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(TransparentProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public GFYWebFragment getGfyWebFragment() {
		return gfyWebFragment;
	}

	public void setGfyWebFragment(GFYWebFragment gfyWebFragment) {
		this.gfyWebFragment = gfyWebFragment;
	}

	public int getDepthLevel() {
		return depthLevel;
	}

	public void setDepthLevel(int depthLevel) {
		this.depthLevel = depthLevel;
	}

	public Fragment getRunningFragment() {
		return runningFragment;
	}

	public void setRunningFragment(Fragment runningFragment) {
		this.runningFragment = runningFragment;
	}

	public ImageView getToolbarLeftImgVw() {
		return toolbarLeftImgVw;
	}

	public void setToolbarLeftImgVw(ImageView toolbarLeftImgVw) {
		this.toolbarLeftImgVw = toolbarLeftImgVw;
	}

	public View getToolbarRightImgVw() {
		return toolbarRightImgVw;
	}

	public void setToolbarRightImgVw(View toolbarRightImgVw) {
		this.toolbarRightImgVw = toolbarRightImgVw;
	}

	public TextView getToolbarRightImgAuxVw() {
		return toolbarRightImgAuxVw;
	}

	public void setToolbarRightImgAuxVw(TextView toolbarRightImgAuxVw) {
		this.toolbarRightImgAuxVw = toolbarRightImgAuxVw;
	}

	public TextView getToolbarHeaderTxtVw() {
		return toolbarHeaderTxtVw;
	}

	public void setToolbarHeaderTxtVw(TextView toolbarHeaderTxtVw) {
		this.toolbarHeaderTxtVw = toolbarHeaderTxtVw;
	}

	public ImageView getToolbarHeaderImgVw() {
		return toolbarHeaderImgVw;
	}

	public void setToolbarHeaderImgVw(ImageView toolbarHeaderImgVw) {
		this.toolbarHeaderImgVw = toolbarHeaderImgVw;
	}

	public SubTable getSelectedTable() {
		return selectedTable;
	}

	public void setSelectedTable(SubTable selectedTable) {
		this.selectedTable = selectedTable;
	}

	public boolean isInCellWithTable() {
		return inCellWithTable;
	}

	public void setInCellWithTable(boolean inCellWithTable) {
		this.inCellWithTable = inCellWithTable;
	}

	public View.OnClickListener getCellBackListener() {
		return cellBackListener;
	}

	public void setCellBackListener(View.OnClickListener cellBackListener) {
		this.cellBackListener = cellBackListener;
	}

	public Toolbar getHeaderToolbar() {
		return headerToolbar;
	}

	public void setHeaderToolbar(Toolbar headerToolbar) {
		this.headerToolbar = headerToolbar;
	}

	/**
	 * Casts the application context, so it throws ClassCastException if the application class is
	 * not AppController.
	 */
	public AppController getAppController() {
		return ((AppController)getApplicationContext());
	}

	public Fragment getPrevRunningFragment() {
		return prevRunningFragment;
	}

	public void setPrevRunningFragment(Fragment prevRunningFragment) {
		this.prevRunningFragment = prevRunningFragment;
	}

	/**
	 * Acts on the progressDialog of the current base activity, which may not be this instance. A
	 * finishing activity is skipped, and the isShowing check makes repeated calls harmless.
	 */
	public void showTransparentDialog() {
		if (!ActivityUtils.getBaseActivity().isFinishing())

			if (!ActivityUtils.getBaseActivity().progressDialog.isShowing()) {
				ActivityUtils.getBaseActivity().progressDialog.show();
			}
	}

	/**
	 * Mirrors showTransparentDialog: it dismisses only when that activity is not finishing and its
	 * dialog is showing, so extra dismiss calls do nothing.
	 */
	public void dismissTransparentDialog() {
		if (!ActivityUtils.getBaseActivity().isFinishing())
			if (ActivityUtils.getBaseActivity().progressDialog.isShowing()) {
				ActivityUtils.getBaseActivity().progressDialog.dismiss();
			}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the whole AppContext singleton under the key onCreate reads back, before super
		// saves the rest of the state.
		outState.putParcelable("APP_CONTEXT_BUNDLE", AppContext.getInstance());
		super.onSaveInstanceState(outState);
	}
}
