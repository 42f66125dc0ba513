/*
 * Opens the personal-themed main screen. It fills the container, footer grid and toolbar fields,
 * runs the inherited main-screen setup, and then records in the shared session that the user is
 * logged in.
 */
package com.gt.filomobilebranch.activity;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gt.common.model.AuthState;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.GFYExceptionHandler;
import com.gt.service.servicemodel.AppContext;

public class PersonalMainActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		containerFragmentId = R.id.personalMainFragmentLayout;
		AppContext.getInstance().setRunningActivity(this);
		
		// Only the constructor's effect matters here, because the instance is not kept.
		new GFYExceptionHandler(this);
		
		setTheme(R.style.personalTheme);
		setContentView(R.layout.activity_personalmain);
		setFooterTabGridVw((GridView) findViewById(R.id.personalFooterTabGridVw));
		
		headerToolbar = (Toolbar) findViewById(R.id.headerToolbar);
		headerToolbar.setBackgroundColor(getResources().getColor(R.color.colorPersonalTab));
		setSupportActionBar(headerToolbar);
		toolbarLeftImgVw = (ImageView) findViewById(R.id.toolbarLeftImgVw);
		toolbarRightImgVw = findViewById(R.id.toolbarRightImgVw);
		toolbarHeaderTxtVw = (TextView) findViewById(R.id.toolbarHeaderTxtVw);
		toolbarHeaderImgVw = (ImageView) findViewById(R.id.toolbarHeaderImgVw);
		
		super.onCreate(savedInstanceState);
		// The auth state is written only after super.onCreate returns, so the inherited setup runs
		// before the session is marked DRI_LOGGED_IN.
		AppContext.getInstance().getSessionData()
				.setAuthState(AuthState.DRI_LOGGED_IN);
	}

}
