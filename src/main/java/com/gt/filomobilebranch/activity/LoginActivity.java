package com.gt.filomobilebranch.activity;

import android.os.Bundle;
import android.view.View;

import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.FragmentUtil;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.service.model.SessionData;
import com.gt.service.servicemodel.AppContext;

/**
 * Login activity that starts a fresh session and handles back navigation
 * by depth level.
 *
 */
public class LoginActivity extends BaseActivity{
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The listener, a fresh session and depth 0 are set before super.onCreate, which runs only
		// after them.
		cellBackListener = new CellBackListener();
		AppContext.getInstance().setSessionData(new SessionData());
		depthLevel = 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed(){
		/*
		 * If depth is greater than zero and toolbarLeftImgVw is visible only then 
		 * pressing device physical back button will simulate click of toolbarLeftImgVw.
		 */
		if(toolbarLeftImgVw.getVisibility() ==View.VISIBLE && depthLevel>0){
			// Back acts like the toolbar back icon only while it is visible and depth is above
			// zero; otherwise the depth is stepped down directly.
			toolbarLeftImgVw.performClick();
		}else{
			cellBackListener.onClick(null);
		}
	}

	public class BackBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HeaderUtility.resetHeader();
			ActivityUtils.redirectToCoverPage(null);
		}
	}

	public class CellBackListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// Depth is clamped at zero; reaching it leaves for the cover page instead of popping a
			// fragment.
			depthLevel --;
			if(depthLevel<=0){
				depthLevel = 0;
				ActivityUtils.redirectToCoverPage(null);
			}else{
				HeaderUtility.removeAndSetHeader(toolbarLeftImgVw, null, toolbarHeaderTxtVw, toolbarRightImgVw);
				FragmentUtil.backFragment(ActivityUtils.getBaseActivity());
			}
		}

	}
}
