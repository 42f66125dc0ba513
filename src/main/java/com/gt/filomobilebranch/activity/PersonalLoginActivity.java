/*
 * Opens the personal-themed login screen. It binds the toolbar views and colours the toolbar, runs
 * the inherited login setup, and then shows a personal login fragment by routing it through the
 * shared cell-navigation listener, the same path a tapped menu cell takes.
 */
package com.gt.filomobilebranch.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.fragment.PersonalLoginFragment;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;

import java.util.ArrayList;
import java.util.List;

public class PersonalLoginActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The container id, running activity and toolbar fields are all assigned before
		// super.onCreate, so they are already set when the inherited setup runs.
		containerFragmentId = R.id.mainFrameLayout;
		AppContext.getInstance().setRunningActivity(this);
		setTheme(R.style.personalTheme);
		setContentView(R.layout.activity_personal_login);
		toolbarLeftImgVw = (ImageView) findViewById(R.id.toolbarLeftImgVw);
		toolbarHeaderImgVw = (ImageView) findViewById(R.id.toolbarHeaderImgVw);
		toolbarHeaderTxtVw = (TextView) findViewById(R.id.toolbarHeaderTxtVw);
		toolbarRightImgVw = findViewById(R.id.toolbarRightImgVw);
		headerToolbar = (Toolbar) findViewById(R.id.headerToolbar);
		headerToolbar.setBackgroundColor(getResources().getColor(R.color.colorPersonalTab));
		setSupportActionBar(headerToolbar);
		
		super.onCreate(savedInstanceState);
		PersonalLoginFragment personalLoginFragment = new PersonalLoginFragment();
		List<Cell> cells = new ArrayList<Cell>();
		Cell cellParam = new Cell("personal-login", null, null, null,
				personalLoginFragment);
		cellParam.setParentCellText("login");
		cells.add(cellParam);
		AppContext.getInstance().setShowedCells(cells);
		CellOnItemClickListener cellOnItemClickListener = new CellOnItemClickListener(
				HeaderUtility.FragmentLevel.LEVEL2);
		// Called directly with null views and position 0, which is the index of the only cell
		// stored in the shown-cells list just above.
		cellOnItemClickListener.onItemClick(null, null, 0, 0);
	}

}
