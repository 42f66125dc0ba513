/*
 * Sets up the corporate login screen: it binds its layout's toolbar views into the base activity's
 * fields, runs the shared onCreate, then registers a single cell wrapping a CorporateLoginFragment
 * as the visible cells. It opens that fragment by simulating a LEVEL2 item click at position 0,
 * which is the only cell registered.
 */
package com.gt.filomobilebranch.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.fragment.CorporateLoginFragment;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.Cell;

import java.util.ArrayList;
import java.util.List;

public class CorporateLoginActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Registered first so AppContext points at this activity before any base setup or fragment
		// opening.
		AppContext.getInstance().setRunningActivity(this);
		// Set before any fragment is opened so changeFragment places fragments into
		// mainFrameLayout.
		containerFragmentId = R.id.mainFrameLayout;

		setContentView(R.layout.activity_corporate_login);

		toolbarLeftImgVw = findViewById(R.id.toolbarLeftImgVw);
		toolbarHeaderImgVw = findViewById(R.id.toolbarHeaderImgVw);
		toolbarHeaderTxtVw = findViewById(R.id.toolbarHeaderTxtVw);
		toolbarRightImgVw = findViewById(R.id.toolbarRightImgVw);

		headerToolbar = findViewById(R.id.headerToolbar);
		setSupportActionBar(headerToolbar);

		// Runs after the views are bound, so the base setup and anything it triggers see the
		// toolbar fields filled in.
		super.onCreate(savedInstanceState);

		CorporateLoginFragment corporateLoginFragment = new CorporateLoginFragment();

		List<Cell> cells = new ArrayList<Cell>();

		Cell cellCorporateLoginFragment =
				new Cell("corporate-login", null, null, null, corporateLoginFragment);
		// Sets "login" as the cell's parent text.
		cellCorporateLoginFragment.setParentCellText("login");

		cells.add(cellCorporateLoginFragment);

		AppContext.getInstance().setShowedCells(cells);

		// Position 0 selects the single cell registered just above.
		new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2)
				.onItemClick(null, null, 0, 0L);
	}
}
