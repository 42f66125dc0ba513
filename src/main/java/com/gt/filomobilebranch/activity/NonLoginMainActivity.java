/*
 * Shows one pre-login menu entry, chosen by an index from the launching intent or, after
 * recreation, from saved state. onCreate stores the index as AppContext's selected tab and binds
 * the toolbar views. It then calls changeFragment at once when cached initial values can be used,
 * or only after InitialValuesService returns pre-login values. changeFragment picks a cell list, a
 * specific fragment, an in-app web page or the GFY web fragment for that tab and pushes a LEVEL2
 * header whose back icon returns to the cover page. Back presses use that icon or
 * CellBackListener, which steps depthLevel down and leaves for the cover page at zero.
 */
package com.gt.filomobilebranch.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gt.common.constant.DialogType;
import com.gt.common.exception.ServiceException;
import com.gt.common.intrface.ServiceCompletionHandler;
import com.gt.common.model.BaseServiceOutput;
import com.gt.common.utility.GFYLogger;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.fragment.CellListFragment;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.filomobilebranch.fragment.InAppWebFragment;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.CellOnItemClickListener;
import com.gt.filomobilebranch.utility.FragmentUtil;
import com.gt.filomobilebranch.utility.GAManager;
import com.gt.filomobilebranch.utility.HeaderUtil;
import com.gt.filomobilebranch.utility.HeaderUtility;
import com.gt.service.service.InitialValuesService;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.InitalValues;
import com.gt.service.servicemodel.TabBar;
import com.gt.service.utility.LanguageManager;

public class NonLoginMainActivity extends BaseActivity {
	private int selectedNonLoginMenu;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Set ahead of super.onCreate, so the container id is already in place when the base setup
		// runs.
		containerFragmentId = R.id.nonLoginMainFragmentLayout;
		AppContext.getInstance().setRunningActivity(NonLoginMainActivity.this);

		super.onCreate(savedInstanceState);

		// Saved state wins over the intent, so a recreated screen keeps its entry; with neither,
		// index 0 is used.
		if (savedInstanceState != null) {
			handleOnSavedInstance(savedInstanceState);
		} else {
			selectedNonLoginMenu = getIntent().getIntExtra("selectedNonLoginMenu", 0);
		}
		AppContext.getInstance().setSelectedTabIndex(selectedNonLoginMenu);

		setContentView(R.layout.activity_nonlogin);
		headerToolbar = (Toolbar) findViewById(R.id.headerToolbar);
		setSupportActionBar(headerToolbar);

		toolbarLeftImgVw = (ImageView) findViewById(R.id.toolbarLeftImgVw);
		toolbarHeaderTxtVw = (TextView) findViewById(R.id.toolbarHeaderTxtVw);
		toolbarRightImgVw = findViewById(R.id.toolbarRightImgVw);
		toolbarHeaderImgVw = (ImageView) findViewById(R.id.toolbarHeaderImgVw);
		cellBackListener = new CellBackListener();


		// Cached values are reused unless they are absent or AppContext flags that the pre-login
		// menu must be reloaded. If the reload fails, only an error dialog appears and no content
		// fragment is shown.
		if (AppContext.getInstance().getAppInitialValues() != null && !AppContext.getInstance().isShouldPreLoginMenuCalled()) {

			changeFragment();
		} else {

			InitialValuesService.getPreLoginInitalValues(ActivityUtils.getBaseActivity(), new ServiceCompletionHandler<InitalValues>() {
				@Override
				public void onSuccess(final BaseServiceOutput<InitalValues> baseServiceOutput) {
					// The flag is cleared before content is shown, so later visits reuse the
					// loaded values.
					AppContext.getInstance().setShouldPreLoginMenuCalled(false);
					changeFragment();

				}

				@Override
				public void onError(final ServiceException serviceException) {
					GTDialog.openDialog(LanguageManager.getInstance().getCMSWarningsErrorText("common", "general-error"), DialogType.ERROR);
				}
			});

		}

	}

	private void changeFragment() {
		// Assumes the selected index lies within the loaded tab list.
		TabBar tabBar = AppContext.getInstance().getAppInitialValues().getTabBarList().get(AppContext.getInstance().getSelectedTabIndex());
		GAManager.getInstance().parseAnaliticsDataAndLog(tabBar.getAnalyticsName());
		boolean isGarantiFiloWebPage = false;
		if (tabBar.getCells() != null) {

			GAManager.getInstance().logPageView("global-table-" + tabBar.getBarName());
			AppContext.getInstance().setShowedCells(tabBar.getCells());
			CellListFragment myFragment = new CellListFragment();
			myFragment.setCellListOnItemClickListener(new CellOnItemClickListener(HeaderUtility.FragmentLevel.LEVEL2));
			myFragment.setShowedCellList(AppContext.getInstance().getShowedCells());
			changeFragment(myFragment);

		} else {
			// Type 0 with a url goes to the base activity's handling for specific fragments.
			// isGarantiFiloWebPage stays false there and in the relative-URL case.
			if (tabBar.getType() == 0 && tabBar.getUrl() != null) {
				ActivityUtils.getBaseActivity().doExtraForSpecificFragments(tabBar.getUrl());
			} else if (tabBar.getRelativeUrl() == null) {
				String webPageUrl = LanguageManager.getInstance().getCMSLabelText("global-table", tabBar.getUrl());
				// Only a CMS URL containing that host text marks the header as a fleet-portal
				// page.
				isGarantiFiloWebPage = webPageUrl.contains("fleet-portal.example");
				InAppWebFragment inAppWebFragment = new InAppWebFragment();
				inAppWebFragment.setUrl(webPageUrl);
				changeFragment(inAppWebFragment);
			} else {
				changeFragment(gfyWebFragment, tabBar.getRelativeUrl());
			}
		}

		// Built after the fragment change on every branch, so the header always sits at LEVEL2
		// with a back icon leading to the cover page.
		HeaderUtility.addHeaderUtil(new HeaderUtil.HeaderUtilBuilder().level(HeaderUtility.FragmentLevel.LEVEL2).analiticsName(null).headerText(LanguageManager.getInstance().getCMSLabelText("global-table", tabBar.getBarName())).garantiFiloWebPage(isGarantiFiloWebPage).shouldComeBack(true).hasHelp(false).leftClickListener(new LoginPageBackListener()).rightClickListener(null).build(), toolbarLeftImgVw,
				toolbarHeaderImgVw, toolbarHeaderTxtVw, toolbarRightImgVw);

	}

	private void handleOnSavedInstance(Bundle savedInstanceState) {
		try {
			if (savedInstanceState.containsKey("NON_LOGIN_INDEX_BUNDLE"))
				selectedNonLoginMenu = savedInstanceState.getInt("NON_LOGIN_INDEX_BUNDLE");
		} catch (Exception ex) {
			GFYLogger.error(Exception.class.getSimpleName(), "non-login selected menu saved instance error");
		}
	}

	@Override
	public void onBackPressed() {
		// When the left icon is visible and depth is above 0, the current header's own listener
		// handles back, such as LoginPageBackListener; otherwise CellBackListener steps back.
		if (toolbarLeftImgVw.getVisibility() == View.VISIBLE
				&& depthLevel > 0) {
			toolbarLeftImgVw.performClick();
		} else {
			cellBackListener.onClick(null);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Same key that handleOnSavedInstance reads back.
		outState.putInt("NON_LOGIN_INDEX_BUNDLE", selectedNonLoginMenu);

		super.onSaveInstanceState(outState);
	}

	public class CellBackListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// For example, depthLevel 1 drops to 0 and leaves for the cover page, while 3 drops to
			// 2 and pops one header entry and one fragment. Values below zero are clamped back to
			// 0.
			depthLevel--;
			if (depthLevel <= 0) {
				depthLevel = 0;
				ActivityUtils.redirectToCoverPage(null);
			} else {

				HeaderUtility.removeAndSetHeader(toolbarLeftImgVw, toolbarHeaderImgVw, toolbarHeaderTxtVw, toolbarRightImgVw);

				FragmentUtil.backFragment(ActivityUtils.getBaseActivity());


				// A revealed cell list gets its cells back: an entered table's cells once,
				// otherwise the selected tab's cells.
				if (FragmentUtil.getTopFragment(ActivityUtils.getBaseActivity()) instanceof CellListFragment) {

					if (inCellWithTable && selectedTable != null) {
						AppContext.getInstance().setShowedCells(selectedTable.getCellList());
						inCellWithTable = false;
					} else {
						selectedTable = null;
						AppContext.getInstance().setShowedCells(AppContext.getInstance().getAppInitialValues().getTabBarList().get(AppContext.getInstance().getSelectedTabIndex()).getCells());
					}
				}
			}

		}
	}

	private class LoginPageBackListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The tab index and header stack are reset before leaving, so nothing from this screen
			// carries over.
			AppContext.getInstance().setSelectedTabIndex(0);
			HeaderUtility.resetHeader();
			ActivityUtils.redirectToCoverPage(null);
		}

	}
}
