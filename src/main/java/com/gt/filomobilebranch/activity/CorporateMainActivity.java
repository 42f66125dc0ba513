/*
 * Builds the manager main screen: it registers itself as the running activity, inflates the
 * corporate layout and binds the footer grid and toolbar views into inherited fields, then runs
 * the superclass setup and finally marks the session as manager-logged-in.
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

/**
 * Contract main activity.
 *
 */
public class CorporateMainActivity extends MainActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppContext.getInstance().setRunningActivity(this);

        GFYExceptionHandler handler =new GFYExceptionHandler(this);

        // All of these are assigned before super.onCreate, so the superclass setup already sees
        // this layout's container and toolbar views.
        containerFragmentId = R.id.corporateMainFragmentLayout;
        setContentView(R.layout.activity_corporatemain);
       setFooterTabGridVw((GridView) findViewById(R.id.corporateFooterTabGridVw));
		headerToolbar = (Toolbar) findViewById(R.id.headerToolbar);
		setSupportActionBar(headerToolbar);
		toolbarLeftImgVw = ((ImageView)findViewById(R.id.toolbarLeftImgVw));
		toolbarRightImgVw = (findViewById(R.id.toolbarRightImgVw));
		toolbarHeaderTxtVw =((TextView)findViewById(R.id.toolbarHeaderTxtVw));
		toolbarHeaderImgVw =((ImageView)findViewById(R.id.toolbarHeaderImgVw));

        super.onCreate(savedInstanceState);

		AppContext.getInstance().getSessionData().setAuthState(AuthState.MGR_LOGGED_IN);
    }
}
